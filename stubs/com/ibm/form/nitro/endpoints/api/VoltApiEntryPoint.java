// Stand-in for the forms platform (not its real code): the root REST resource of the public API.
package com.ibm.form.nitro.endpoints.api;

import com.ibm.form.nitro.endpoints.EndpointService;
import com.ibm.form.nitro.service.config.NitroConfig;

public class VoltApiEntryPoint {

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setEndpointService(EndpointService pEndpointService) {
	}
}
