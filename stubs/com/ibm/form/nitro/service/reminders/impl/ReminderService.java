// Stand-in for the forms platform (not its real code): the reminder service; its start tells the listeners it is ready.
package com.ibm.form.nitro.service.reminders.impl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import com.ibm.form.nitro.datastore.model.IDataStoreFactory;
import com.ibm.form.nitro.datastore.model.IReminderRef;
import com.ibm.form.nitro.service.IReminderAppRefreshQueue;
import com.ibm.form.nitro.service.config.IReminderSettingsListener;
import com.ibm.form.nitro.service.config.IRemindersSettings;
import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.data.IBusinessObjectHandler;
import com.ibm.form.nitro.service.model.IApplicationSourceService;
import com.ibm.form.nitro.service.reminders.IReminderService;
import com.ibm.form.nitro.service.reminders.IReminderServiceListener;
import com.ibm.form.nitro.service.reminders.ReminderScenario;
import com.ibm.freedom.service.ApplicationLocator;

public class ReminderService implements IReminderService, IReminderSettingsListener {
	private final List<IReminderServiceListener> mListeners = new CopyOnWriteArrayList<IReminderServiceListener>();
	private volatile boolean mStarted;

	@Override
	public void addListener(IReminderServiceListener pListener) {
		if (pListener != null) {
			mListeners.add(pListener);
		}
	}

	/** Marks the service started and tells every listener it is initialized. No reminder work of its own is scheduled. */
	@Override
	public void start() {
		mStarted = true;
		for (IReminderServiceListener listener : mListeners) {
			listener.initialized();
		}
	}

	@Override
	public void stop() {
		mStarted = false;
	}

	/** A single server runs everything, so this server runs the background tasks once the service has started. */
	@Override
	public boolean isCurrentServerAllowedToRunBackgroundTasks() {
		return mStarted;
	}

	/** The platform's reminder rules are not rebuilt: the record keeps the reminder reference it has. */
	@Override
	public IReminderRef getUpdatedReminderRef(IReminderRef pCurrentRef, IBusinessObjectHandler pBoHandler, Map<String, Object> pBo,
			ReminderScenario pScenario) {
		return pCurrentRef;
	}

	public void setApplicationSourceService(IApplicationSourceService pApplicationSourceService) {
	}

	public void setDataStoreFactory(IDataStoreFactory pDataStoreFactory) {
	}

	public void setApplicationLocator(ApplicationLocator pApplicationLocator) {
	}

	public void setConfig(NitroConfig pConfig) {
	}

	public void setSettings(IRemindersSettings pSettings) {
	}

	public void setReminderAppRefreshQueue(IReminderAppRefreshQueue pQueue) {
	}

	public void setServerNameSupplier(Supplier<String> pServerNameSupplier) {
	}
}
