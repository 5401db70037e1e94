// Stand-in for the forms platform (not its real code): data-store model interface IAppDependency.
package com.ibm.form.nitro.datastore.model;

public interface IAppDependency {
	void setAppId(String pAppId);
	void setOrgId(String pOrgId);
	void setAppVersion(int pAppVersion);
	void setEndpoint(String pKey);
	void setEndpointVersion(String pValue);
	String getEndpoint();
	String getEndpointVersion();
	String getOrgId();
	String getAppId();
	int getAppVersion();
}
