/*
 * Implements an app dependency that keeps nothing. All five setters discard their argument, the
 * four String getters return null and getAppVersion returns -1, so nothing set is ever read back.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IAppDependency;

public class DAppDependency implements IAppDependency {

	@Override
	public void setAppId(String pAppId) {
	}

	@Override
	public void setOrgId(String pOrgId) {
	}

	@Override
	public void setAppVersion(int pAppVersion) {
	}

	@Override
	public void setEndpoint(String pKey) {
	}

	@Override
	public void setEndpointVersion(String pValue) {
	}

	@Override
	public String getEndpoint() {
		return null;
	}

	@Override
	public String getEndpointVersion() {
		return null;
	}

	@Override
	public String getOrgId() {
		return null;
	}

	@Override
	public String getAppId() {
		return null;
	}

	@Override
	public int getAppVersion() {
		return -1;
	}

}
