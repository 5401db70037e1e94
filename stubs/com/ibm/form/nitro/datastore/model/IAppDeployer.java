// Stand-in for the forms platform (not its real code): data-store model interface IAppDeployer.
package com.ibm.form.nitro.datastore.model;

public interface IAppDeployer {
	String getAppId();
	void setAppId(String pAppID);
	void setOperation(String pOperation);
	String getOperation();
}
