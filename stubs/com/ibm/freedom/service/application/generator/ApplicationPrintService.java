// Stand-in for the forms platform (not its real code): prints applications.
package com.ibm.freedom.service.application.generator;

import com.ibm.form.nitro.endpoints.EndpointService;
import com.ibm.form.nitro.service.compiler.ApplicationCompilerService;

public class ApplicationPrintService {

	public void setCompilerService(ApplicationCompilerService pCompilerService) {
	}

	public void setEndpointService(EndpointService pEndpointService) {
	}
}
