// Stand-in for the forms platform (not its real code): data-store model interface IRecordUserRoleData.
package com.ibm.form.nitro.datastore.model;

import java.util.Iterator;

public interface IRecordUserRoleData {
	void getRecordUserRoles(String pAppID, String pFormID, IRoleSelectContext pContext);
	Iterator<IUser> getUsersinRecordDynRole(String pAppID, String pFormID, String pRoleID, String pRecordID);
	int createRecordUserRole(IRecordUserRole pRoleRec);
	int deleteRecordUserRole(IRecordUserRole pRole);
}
