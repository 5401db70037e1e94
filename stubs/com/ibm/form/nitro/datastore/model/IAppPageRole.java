// Stand-in for the forms platform (not its real code): data-store model interface IAppPageRole.
package com.ibm.form.nitro.datastore.model;

public interface IAppPageRole {
	Boolean getDisplayPerm();
	void setDisplayPerm(Boolean pAllowDisplay);
	String getOrgId();
	String getRoleId();
	String getAppPageId();
	String getAppId();
}
