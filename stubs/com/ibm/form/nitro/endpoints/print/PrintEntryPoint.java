// Stand-in for the forms platform (not its real code): the service "print".
package com.ibm.form.nitro.endpoints.print;

import com.ibm.freedom.service.ApplicationLocator;

public class PrintEntryPoint {

	public void setApplicationHandlerLocator(ApplicationLocator pLocator) {
	}
}
