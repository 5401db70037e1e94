// Stand-in for the forms platform (not its real code): data-store model interface IActiveNotify.
package com.ibm.form.nitro.datastore.model;

public interface IActiveNotify {
	void setId(String pUuid);
	void setAppId(String pUid);
	void setEmailTo(String pString);
	void setEmailSubject(String pString);
	void setEmailContent(String pString);
	String getId();
	String getAppId();
	String getEmailTo();
	String getEmailSubject();
	String getEmailContent();
}
