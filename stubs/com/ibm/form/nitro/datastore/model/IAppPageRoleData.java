// Stand-in for the forms platform (not its real code): data-store model interface IAppPageRoleData.
package com.ibm.form.nitro.datastore.model;

public interface IAppPageRoleData {
	void updateAppPageRole(IAppPageRole pAppPageRole);
	void createAppPageRole(IAppPageRole pAppPageRole);
	IAppPageRole getAppPageRole(String pOrgUid, String pAppUid, String pAppPageUid, String pRoleUid);
}
