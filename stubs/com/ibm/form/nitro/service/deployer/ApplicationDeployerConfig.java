// Stand-in for the forms platform (not its real code): settings of the application deployer.
package com.ibm.form.nitro.service.deployer;

import com.ibm.form.nitro.service.freedomconfig.FreedomConfig;
import com.ibm.form.nitro.util.FakeComponentContext;

public class ApplicationDeployerConfig {

	public void activate(FakeComponentContext pContext) {
	}

	public void setFreedomConfig(FreedomConfig pFreedomConfig) {
	}
}
