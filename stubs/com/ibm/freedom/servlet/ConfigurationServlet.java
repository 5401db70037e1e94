// Stand-in for the forms platform (not its real code): the runtime configuration servlet.
package com.ibm.freedom.servlet;

import com.ibm.form.nitro.service.freedomconfig.FreedomConfig;
import com.ibm.form.nitro.service.services.executor.FreedomServiceInvocationService;
import com.ibm.freedom.service.ApplicationLocator;
import com.ibm.freedom.service.storage.TemporaryStorageServiceConfig;

public class ConfigurationServlet {

	public void setApplicationHandlerLocator(ApplicationLocator pLocator) {
	}

	public void setFreedomConfig(FreedomConfig pFreedomConfig) {
	}

	public void setTemporaryStorageServiceConfig(TemporaryStorageServiceConfig pConfig) {
	}

	public void setFreedomServiceInvocationService(FreedomServiceInvocationService pService) {
	}
}
