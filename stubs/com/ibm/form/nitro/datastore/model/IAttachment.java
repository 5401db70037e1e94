// Stand-in for the forms platform (not its real code): data-store model interface IAttachment.
package com.ibm.form.nitro.datastore.model;

import java.sql.Timestamp;

public interface IAttachment {
	String getId();
	void setId(String pId);
	Timestamp getCreationTime();
	void setCreationTime(Timestamp pCreationTime);
	String getApplicationId();
	void setApplicationId(String pApplicationId);
	String getFormId();
	void setFormId(String pFormId);
	String getItemId();
	void setItemId(String itemId);
	short getInUse();
	void setInUse(short pInUse);
	byte[] getContent();
	void setContent(byte[] pContent);
	String getFileName();
	void setFileName(String pFileName);
	String getContentType();
	void setContentType(String pContentType);
	String getUuid();
	void setUuid(String pUuid);
	boolean isOnFileSystem();
	String getFileSystemPath();
}
