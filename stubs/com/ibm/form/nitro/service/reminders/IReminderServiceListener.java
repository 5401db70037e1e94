// Stand-in for the forms platform (not its real code): told when the reminder service is ready.
package com.ibm.form.nitro.service.reminders;

public interface IReminderServiceListener {
	void initialized();
}
