// Stand-in for the forms platform (not its real code): data-store model interface ILocalStorage.
package com.ibm.form.nitro.datastore.model;

import java.sql.Timestamp;

public interface ILocalStorage {
	long getId();
	void setId(long pId);
	String getFileId();
	void setFileId(String pFileId);
	String getApplicationId();
	void setApplicationId(String pApplicationId);
	String getFileName();
	void setFileName(String pFileName);
	byte[] getContent();
	void setContent(byte[] pContent);
	String getContentType();
	void setContentType(String pContentType);
	String getAuthorName();
	void setAuthorName(String pAuthorName);
	Timestamp getCreationTime();
	void setCreationTime(Timestamp pCreationTime);
}
