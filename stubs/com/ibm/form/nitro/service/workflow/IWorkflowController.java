// Stand-in for the forms platform (not its real code): moves records through an application's workflow.
package com.ibm.form.nitro.service.workflow;

public interface IWorkflowController {
}
