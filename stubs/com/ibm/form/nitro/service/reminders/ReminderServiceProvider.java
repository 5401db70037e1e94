// Stand-in for the forms platform (not its real code): publishes the default reminder service.
package com.ibm.form.nitro.service.reminders;

import com.ibm.form.nitro.util.FakeComponentContext;

public class ReminderServiceProvider {
	private static volatile IReminderService sDefaultReminderService;

	private IReminderService mReminderService;

	public static IReminderService getDefaultReminderService() {
		return sDefaultReminderService;
	}

	public void setReminderService(IReminderService pReminderService) {
		mReminderService = pReminderService;
	}

	public void activate(FakeComponentContext pContext) {
		sDefaultReminderService = mReminderService;
	}
}
