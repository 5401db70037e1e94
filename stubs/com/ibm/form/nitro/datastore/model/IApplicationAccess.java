// Stand-in for the forms platform (not its real code): data-store model interface IApplicationAccess.
package com.ibm.form.nitro.datastore.model;

import java.sql.Timestamp;

public interface IApplicationAccess {
	String getContent();
	void setUuid(String pUuid);
	void setApplicationUid(String pAppUid);
	void setAuthorEmail(String pString);
	void setAuthorName(String pString);
	void setAuthorUri(String pString);
	void setTitle(String pString);
	void setUpdated(Timestamp pTimestamp);
	void setAppAccess(String pString);
	void setContent(String pContent);
	String getAuthorEmail();
	String getApplicationUid();
	String getAppAccess();
	String getSolutionName();
	String getAuthorName();
	String getTitle();
	String getUuid();
	void setId(long pLong);
	void setSolutionName(String pString);
	Timestamp getUpdated();
	String getAuthorUri();
	long getId();
}
