// Stand-in for the forms platform (not its real code): data-store model interface IUserData.
package com.ibm.form.nitro.datastore.model;

import java.util.Iterator;
import java.util.List;

public interface IUserData {
	int countAllUsers(String pOrgId);
	List<IUser> getDesignUsersByAppId(String pOrgId, String pAppId);
	IUser getUser(String pUserId);
	List<IUser> getUsersByLoginId(String pOrgId, String pLoginId);
	IUser getUserByLoginId(String pOrgId, String pLoginId);
	IUser getUserByOnlyLoginId(String pLoginId);
	void updateUser(IUser pDbUser);
	void createUser(IUser pDbUser);
	Iterator<IUser> getUsersByRoleId(String pOrgId, String pAppId, String pRoleId);
	void addUserToRole(String pOrgId, String pUserId, String pAppId, String pId);
	void removeUserFromRole(String pOrgId, String pUserId, String pAppId, String pId);
	Iterator<IUser> getDynamicUsers(String pOrgId, String pAppId, String pFormId, String pId, String pRecordId);
	IMember getMemberByExternalId(String pMemberId);
}
