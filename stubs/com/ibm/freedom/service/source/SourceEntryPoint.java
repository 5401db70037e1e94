// Stand-in for the forms platform (not its real code): the application source REST resource.
package com.ibm.freedom.service.source;

import com.ibm.form.builder.service.events.IEventEmitter;
import com.ibm.form.nitro.service.upgrade.ApplicationUpgrader;
import com.ibm.freedom.service.application.ApplicationService;

public class SourceEntryPoint {

	public void setApplicationService(ApplicationService pApplicationService) {
	}

	public void setApplicationUpgrader(ApplicationUpgrader pApplicationUpgrader) {
	}

	public void setEventEmitter(IEventEmitter pEventEmitter) {
	}
}
