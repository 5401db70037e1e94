// Stand-in for the forms platform (not its real code): makes the workflow controllers of applications.
package com.ibm.freedom.service.workflow;

import com.ibm.form.nitro.service.model.IApplicationSourceService;

public interface IWorkflowControllerFactory {
	void setApplicationSourceService(IApplicationSourceService pApplicationSourceService);

	IApplicationSourceService getApplicationSourceService();
}
