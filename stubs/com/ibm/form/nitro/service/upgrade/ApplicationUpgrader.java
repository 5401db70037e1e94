// Stand-in for the forms platform (not its real code): brings stored applications up to the current version.
package com.ibm.form.nitro.service.upgrade;

import com.ibm.form.nitro.service.compiler.ApplicationCompilerService;
import com.ibm.form.nitro.service.dependency.ApplicationDependencyService;
import com.ibm.form.nitro.service.deployer.ApplicationDeployerConfig;
import com.ibm.form.nitro.service.deployer.ApplicationDeployerService;
import com.ibm.form.nitro.service.model.IRootModel;
import com.ibm.form.nitro.service.source.ISourceParser;

public class ApplicationUpgrader {
	public boolean mAllAppsAreUpToDate;

	public void setApplicationDependencyService(ApplicationDependencyService pApplicationDependencyService) {
	}

	public void setCompilerService(ApplicationCompilerService pCompilerService) {
	}

	public void setDeployerConfig(ApplicationDeployerConfig pDeployerConfig) {
	}

	public void setDeployerService(ApplicationDeployerService pDeployerService) {
	}

	public void setParser(ISourceParser pParser) {
	}

	public void setRootModel(IRootModel pRootModel) {
	}
}
