// Stand-in for the forms platform (not its real code): the tasks of the current user.
package com.ibm.form.nitro.service.tasks;

public interface ITasksService {
}
