// Stand-in for the forms platform (not its real code): the root REST resource for open (unauthenticated) content.
package com.ibm.form.nitro.endpoints;

import com.ibm.form.platform.service.osgi.MimeTypeRegistryImpl;

public class OpenEntryPoint {

	public void setEndpointService(EndpointService pEndpointService) {
	}

	public void setMIMETypeRegistry(MimeTypeRegistryImpl pRegistry) {
	}
}
