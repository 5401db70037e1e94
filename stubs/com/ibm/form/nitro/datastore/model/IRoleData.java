// Stand-in for the forms platform (not its real code): data-store model interface IRoleData.
package com.ibm.form.nitro.datastore.model;

import java.util.Iterator;

public interface IRoleData {
	Iterator<IRole> getDesignRolesByApp(String pOrgId, String pUuid);
	void deleteRoleByApplicationId(String pOrgId, String pApplicationId);
	void createRole(IRole pRole);
	void updateRole(IRole pDbRole);
	IRole getRoleById(String pOrgId, String pAppId, String pRoleId);
	void deleteRoleById(String pOrgId, String pAppId, String pRoleId);
	Iterator<IRole> getUserStaticRolesByApp(String pOrgId, String pAppId, String pUserId);
	Iterator<IRole> getUserDynamicRolesByRecord(String pOrgId, String pAppId, String pFormId, String pUserId, String pRecordId);
	Iterator<IRole> getInstanceCreatorRolesByApp(String pOrgId, String pAppId);
	Iterator<IRole> getAllAuthenticateRolesByApp(String pOrgId, String pAppId);
	Iterator<IRole> getAnonymousRolesByApp(String pOrgId, String pAppId);
	Iterator<IRole> getRolesByApp(String pOrgId, String pAppId);
	Iterator<IRole> getStaticRolesByApp(String pOrgId, String pAppId);
	Iterator<IRole> getOpenRolesByApp(String pOrgId, String pAppId);
}
