// Stand-in for the forms platform (not its real code): the reminder settings; keeps its listeners.
package com.ibm.form.nitro.service.config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemindersSettings implements IRemindersSettings {
	private final List<IReminderSettingsListener> mListeners = new CopyOnWriteArrayList<IReminderSettingsListener>();

	@Override
	public void addListener(IReminderSettingsListener pListener) {
		mListeners.add(pListener);
	}
}
