// Stand-in for the forms platform (not its real code): data-store model interface IOrgData.
package com.ibm.form.nitro.datastore.model;

import java.util.Iterator;

public interface IOrgData {
	IOrg getOrgByExtId(String pExtId);
	Iterator<IOrg> getOrgs();
	IOrg getOrgByValue(String pOrgValue);
	IOrg getOrg(String pOrgId);
	int updateOrg(IOrg pDbOrg);
	int createOrg(IOrg pDbOrg);
	Iterator<IOrg> findOrgsByUserLoginId(String pUserLoginId);
	Iterator<IOrg> findOrgsByGroupExtId(String pGroupExtId);
	Iterator<IOrg> findOrgsByAppUid(String pAppUid);
}
