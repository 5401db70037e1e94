// Stand-in for the forms platform (not its real code): the reminder settings and their listeners.
package com.ibm.form.nitro.service.config;

public interface IRemindersSettings {
	void addListener(IReminderSettingsListener pListener);
}
