// Stand-in for the forms platform (not its real code): the registry of known endpoints that serve bundle content.
package com.ibm.form.nitro.endpoints;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.url.BundleKnownEndpoint;

public class EndpointService {

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void addEndpoint(BundleKnownEndpoint pEndpoint) {
	}
}
