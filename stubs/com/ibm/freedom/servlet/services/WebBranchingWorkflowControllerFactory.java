// Stand-in for the forms platform (not its real code): the web workflow controller factory.
package com.ibm.freedom.servlet.services;

import com.ibm.form.nitro.service.model.IApplicationSourceService;
import com.ibm.freedom.service.workflow.IWorkflowControllerFactory;

public class WebBranchingWorkflowControllerFactory implements IWorkflowControllerFactory {
	private IApplicationSourceService mApplicationSourceService;

	@Override
	public void setApplicationSourceService(IApplicationSourceService pApplicationSourceService) {
		mApplicationSourceService = pApplicationSourceService;
	}

	@Override
	public IApplicationSourceService getApplicationSourceService() {
		return mApplicationSourceService;
	}
}
