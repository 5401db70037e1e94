/*
 * Keeps no page roles: update and create return without effect. Every lookup hands back a new
 * DAppPageRole, whose getters all throw, whatever ids are passed.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IAppPageRole;
import com.ibm.form.nitro.datastore.model.IAppPageRoleData;

public class DAppPageRoleData implements IAppPageRoleData {

	@Override
	public void updateAppPageRole(IAppPageRole pAppPageRole) {
		// do nothing
	}

	@Override
	public void createAppPageRole(IAppPageRole pAppPageRole) {
		// do nothing
	}

	@Override
	public IAppPageRole getAppPageRole(String pOrgUid, String pAppUid, String pAppPageUid, String pRoleUid) {
		return new DAppPageRole();
	}


}
