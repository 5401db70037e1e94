// Stand-in for the forms platform (not its real code): the org service "tasks".
package com.ibm.form.nitro.endpoints.tasks;

import com.ibm.form.nitro.service.tasks.ITasksService;

public class TasksEntryPoint {

	public void setTasksService(ITasksService pTasksService) {
	}
}
