// Stand-in for the forms platform (not its real code): why a record's reminders are being recomputed.
package com.ibm.form.nitro.service.reminders;

public enum ReminderScenario {
	NEW, UPDATE, REFRESH, REDEPLOY
}
