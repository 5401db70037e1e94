// Stand-in for the forms platform (not its real code): service invocation for the runtime servlets; keeps what it was given.
package com.ibm.form.nitro.service.services.executor;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.services.impl.ServicesService;

public class FreedomServiceInvocationService {
	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setServicesService(ServicesService pServicesService) {
	}
}
