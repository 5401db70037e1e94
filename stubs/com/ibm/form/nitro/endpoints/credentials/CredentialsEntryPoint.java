// Stand-in for the forms platform (not its real code): the org service "credentials"; holds the credential sub-services added to it.
package com.ibm.form.nitro.endpoints.credentials;

import com.ibm.javax.ws.rs.Path;
import com.ibm.javax.ws.rs.PathParam;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CredentialsEntryPoint {

	private final Map<String, Object> mServices = new ConcurrentHashMap<String, Object>();

	/** Registers pService under its "service.name" property. */
	public void addService(Object pService, Map<String, Object> pProperties) {
		final Object name = pProperties == null ? null : pProperties.get("service.name");
		if (pService != null && name != null) {
			mServices.put(name.toString(), pService);
		}
	}

	/** Sub-resource locator: the sub-service named in the path. */
	@Path("{service}")
	public Object getService(@PathParam("service") String pName) {
		return mServices.get(pName);
	}
}
