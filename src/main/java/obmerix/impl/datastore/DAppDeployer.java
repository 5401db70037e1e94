package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IAppDeployer;

/**
 * A IAppDeployer implementation to track the set operation between the time the
 * set is called and the getter
 */
public class DAppDeployer implements IAppDeployer {
	
	/**
	 * Package-visible fields that start from the constructor arguments. DAppDeployerData rewrites
	 * the operation when it creates or deletes a deployer.
	 */
	String appId = null;
	String operation = null;

	public DAppDeployer (String pAppID, String pOperation){
		appId = pAppID;
		operation = pOperation;
	}
	
	@Override
	public String getAppId() {
		return appId;
	}

	@Override
	public void setAppId(String pAppID) {
		appId = pAppID;
	}


	@Override
	public void setOperation(String pOperation) {
		operation = pOperation;
	}
	
	@Override
	public String getOperation() {
		return operation;
	}



}
