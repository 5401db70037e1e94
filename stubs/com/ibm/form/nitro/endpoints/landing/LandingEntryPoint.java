// Stand-in for the forms platform (not its real code): the root REST resource of the landing page.
package com.ibm.form.nitro.endpoints.landing;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.deployer.ApplicationDeployerConfig;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.freedom.service.ApplicationLocator;

public class LandingEntryPoint {

	public void setAppLocator(ApplicationLocator pAppLocator) {
	}

	public void setDeployerConfig(ApplicationDeployerConfig pDeployerConfig) {
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setRootModel(RootModelImpl pRootModel) {
	}
}
