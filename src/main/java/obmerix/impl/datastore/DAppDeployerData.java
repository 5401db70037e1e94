package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IAppDeployer;
import com.ibm.form.nitro.datastore.model.IAppDeployerData;

/**
 * Keeps the deployer state in the app builder item "$VoltCompileDeploy". A value of "c" marks a
 * pending compile and deploy, and removing the item clears it.
 */
public class DAppDeployerData implements IAppDeployerData {

	@Override
	public int deleteAppDeployer(IAppDeployer pAppDeployer) {
		// A null deployer throws NullPointerException here before anything is changed.
		String appId = pAppDeployer.getAppId();
		
		//delete the deployer
		DAppUtils.replaceAppBuilderItemValue(appId, "$VoltCompileDeploy", null);
		
		// set the operation to deleted
		pAppDeployer.setOperation(null);
		
		return 1;
	}

	@Override
	public int countAppDeployerWithUR(String pAppId, String pOperationCompileDeploy) {
		
		// Returns 1 only when the item equals "c"; the operation argument is not consulted. The
		// result is always 0 or 1, never a true count.
		String compileDeploy = DAppUtils.getAppBuilderItemValueString(pAppId, "$VoltCompileDeploy");

		if ("c".equals(compileDeploy))
		{ 
			return 1;	
		}
		
		return 0;
	}

	@Override
	public int createAppDeployer(IAppDeployer pAppDeployer) {
		
		//set the compile deploy internal flag
		DAppUtils.replaceAppBuilderItemValue(pAppDeployer.getAppId(), "$VoltCompileDeploy", "c");
		
		//set the operation to full compile and deploy
		pAppDeployer.setOperation("c");
		
		return 1;
	}
	
}
