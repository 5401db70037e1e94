// Stand-in for the forms platform (not its real code): transport of the services that deployed applications offer (runs none here).
package com.ibm.form.nitro.services.transport.app;

import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.IServiceCredentialsProvider;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceTransport;
import com.ibm.form.nitro.service.services.IServiceTransportMetadata;
import com.ibm.form.nitro.service.services.ServiceResult;
import com.ibm.freedom.service.ApplicationLocator;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class NitroAppTransport implements IServiceTransport {
	public void setLocator(ApplicationLocator pLocator) {
	}

	@Override
	public String getId() {
		return "NitroAppTransport";
	}

	@Override
	public ServiceResult run(IServiceDescription pDescription, IServiceCredentialsProvider pServiceCredentialsProvider, IUser pUser,
			Map<String, Object> pParameters) {
		return null;
	}

	@Override
	public Collection<IServiceDescription> getSampleServiceDescriptions() {
		return Collections.emptyList();
	}

	@Override
	public IServiceTransportMetadata getMetadata() {
		return null;
	}
}
