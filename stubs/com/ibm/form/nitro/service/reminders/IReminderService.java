// Stand-in for the forms platform (not its real code): the reminder service: computes record reminders and runs background reminder work.
package com.ibm.form.nitro.service.reminders;

import java.util.Map;

import com.ibm.form.nitro.datastore.model.IReminderRef;
import com.ibm.form.nitro.service.data.IBusinessObjectHandler;

public interface IReminderService {
	void addListener(IReminderServiceListener pListener);

	void start();

	void stop();

	boolean isCurrentServerAllowedToRunBackgroundTasks();

	IReminderRef getUpdatedReminderRef(IReminderRef pCurrentRef, IBusinessObjectHandler pBoHandler, Map<String, Object> pBo,
			ReminderScenario pScenario);
}
