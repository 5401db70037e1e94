// Stand-in for the forms platform (not its real code): the tasks of the current user.
package com.ibm.form.nitro.service.tasks.impl;

import com.ibm.form.nitro.service.tasks.ITasksService;

public class TasksService implements ITasksService {
}
