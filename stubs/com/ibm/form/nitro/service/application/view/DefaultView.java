// Stand-in for the forms platform (not its real code): the default view of an application's records and its per-user preferences.
package com.ibm.form.nitro.service.application.view;

import com.ibm.form.nitro.service.freedomconfig.FreedomConfig;

public class DefaultView implements IApplicationView {

	public DefaultView(FreedomConfig pFreedomConfig) {
	}

	/** Removes the stored view preferences of an application. */
	public void deleteAllPreferences(String pAppId) {
	}
}
