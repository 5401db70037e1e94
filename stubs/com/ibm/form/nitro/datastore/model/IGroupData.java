// Stand-in for the forms platform (not its real code): data-store model interface IGroupData.
package com.ibm.form.nitro.datastore.model;

import java.util.Iterator;
import java.util.List;

public interface IGroupData {
	List<IGroup> getDesignGroupsByAppID(String pOrgId, String pAppId);
	IGroup getGroupById(String pOrgId, String pGroupId);
	IGroup getGroupByExternalId(String pOrgId, String pExternalGroupId);
	Iterator<IGroup> getGroupsByRoleId(String pOrgId, String pAppId, String pRoleId);
	IGroup getGroupByName(String pOrgId, String pRealmGroupName);
	int updateGroup(IGroup pExistingRealmGroup);
	Iterator<IGroup> getReducedGroupsByUserId(String pSelfOrgId, String pLoginId);
	IGroup getGroupByExternalIdAndType(String pOrgId, String pExtGroupId, int pGroupType);
	IGroup getGroupByOnlyExternalId(String pExtGroupId);
	int createGroup(IGroup pExistingGroup);
	Iterator<IGroup> getAllGroups();
	IGroup getGroupByExternalIdExclusive(String pOrgId, String pGroupId);
	void addGroupToRole(String pOrgId, String pGroupId, String pAppId, String pId);
	void removeGroupFromRole(String pOrgId, String pGroupId, String pAppId, String pId);
	Iterator<IGroup> getDynamicGroups(String pOrgId, String pAppId, String pFormId, String pId, String pRecordId);
}
