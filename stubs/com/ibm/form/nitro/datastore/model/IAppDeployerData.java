// Stand-in for the forms platform (not its real code): data-store model interface IAppDeployerData.
package com.ibm.form.nitro.datastore.model;

public interface IAppDeployerData {
	int deleteAppDeployer(IAppDeployer pAppDeployer);
	int countAppDeployerWithUR(String pAppId, String pOperationCompileDeploy);
	int createAppDeployer(IAppDeployer pAppDeployer);
}
