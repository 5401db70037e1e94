package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IOrg;
import com.ibm.form.nitro.datastore.model.IOrgData;

import java.util.Iterator;

import org.apache.commons.lang.NotImplementedException;

/**
 * Serves a single fixed org for every lookup by id or value; every other org operation throws
 * NotImplementedException.
 */
public class DOrgData implements IOrgData {

	private static final IOrg DEFAULT_ORG;

	static {
		// Built once when the class loads, so every getOrg and getOrgByValue call returns this
		// same instance and a setter called on it is seen by all callers.
		DEFAULT_ORG = new DOrg();
		DEFAULT_ORG.setOrgId("1");
		DEFAULT_ORG.setOrgValue("org");
	}
	
	public DOrgData() {
	}

	public IOrg getOrgByExtId(String pExtId) {
	  	throw new NotImplementedException();
	}
	
	public Iterator<IOrg> getOrgs() {
	  	throw new NotImplementedException();
	}
	
	/***************************************************************** 
	 * Fetch org objects by org value.
	 * @param pOrgValue the org value
	 * @return the default org, whatever the given org value
	 */
	public IOrg getOrgByValue(String pOrgValue) {
		return DEFAULT_ORG;
	}

	/***************************************************************** 
	 * Fetch org objects by org id.
	 * @param pOrgId the org id
	 * @return the default org, whatever the given org id
	 */
	public IOrg getOrg(String pOrgId) {
		return DEFAULT_ORG;
	}
	
	public int updateOrg( IOrg pDbOrg ) {
	  	throw new NotImplementedException();
	}

	public int createOrg( IOrg pDbOrg ) {
	  	throw new NotImplementedException();
	}
	
	public Iterator<IOrg> findOrgsByUserLoginId(String pUserLoginId) {
	  	throw new NotImplementedException();
	}

	public Iterator<IOrg> findOrgsByGroupExtId(String pGroupExtId) {
	  	throw new NotImplementedException();
	}

	public Iterator<IOrg> findOrgsByAppUid(String pAppUid) {
	  	throw new NotImplementedException();
	}
	
}
