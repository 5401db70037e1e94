// Stand-in for the forms platform (not its real code): the service "status".
package com.ibm.form.nitro.endpoints.status;

import com.ibm.freedom.service.ApplicationLocator;

public class StatusEntryPoint {

	public void setApplicationHandlerLocator(ApplicationLocator pLocator) {
	}
}
