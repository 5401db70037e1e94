/*
 * Implements a page role that holds no data. setDisplayPerm discards its value, while each getter,
 * getDisplayPerm included, throws the com.ibm.commons NotImplementedException rather than the
 * commons-lang one used by DActiveNotify and DAppLimited.
 */
package obmerix.impl.datastore;

import com.ibm.commons.util.NotImplementedException;
import com.ibm.form.nitro.datastore.model.IAppPageRole;

public class DAppPageRole implements IAppPageRole {

	@Override
	public Boolean getDisplayPerm() {
		throw new NotImplementedException();
	}

	@Override
	public void setDisplayPerm(Boolean pAllowDisplay) {
		// ignored
	}

	@Override
	public String getOrgId() {
		throw new NotImplementedException();
	}

	@Override
	public String getRoleId() {
		throw new NotImplementedException();
	}


	@Override
	public String getAppPageId() {
		throw new NotImplementedException();
	}

	@Override
	public String getAppId() {
		throw new NotImplementedException();
	}

}
