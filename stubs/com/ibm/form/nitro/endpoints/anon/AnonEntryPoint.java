// Stand-in for the forms platform (not its real code): the root REST resource for anonymous callers; holds the org services registered on it.
package com.ibm.form.nitro.endpoints.anon;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.javax.ws.rs.Path;
import com.ibm.javax.ws.rs.PathParam;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Path("anon")
public class AnonEntryPoint {

	private final Map<String, Object> mServices = new ConcurrentHashMap<String, Object>();

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setRootModel(RootModelImpl pRootModel) {
	}

	/** Registers pService under its "service.name" property. */
	public void addService(Object pService, Map<String, Object> pProperties) {
		final Object name = pProperties == null ? null : pProperties.get("service.name");
		if (pService != null && name != null) {
			mServices.put(name.toString(), pService);
		}
	}

	/** Sub-resource locator: the org service named in the path. */
	@Path("org/{service}")
	public Object getOrgService(@PathParam("service") String pName) {
		return mServices.get(pName);
	}
}
