// Stand-in for the forms platform (not its real code): the org service "notifications".
package com.ibm.form.nitro.endpoints.notifications;

import com.ibm.form.nitro.service.config.NitroConfig;

public class NotificationsEntryPoint {

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}
}
