// Stand-in for the forms platform (not its real code): data-store model interface IRecordGroupRoleData.
package com.ibm.form.nitro.datastore.model;

import java.util.Iterator;

public interface IRecordGroupRoleData {
	void getRecordGroupRoles(String pAppID, String pFormID, IRoleSelectContext pContext);
	Iterator<IGroup> getGroupsinRecordDynRole(String pAppID, String pFormID, String pRoleID, String pRecordID);
	int createRecordGroupRole(IRecordGroupRole pRoleRec);
	int deleteRecordGroupRole(IRecordGroupRole pRole);
}
