// Stand-in for the forms platform (not its real code): transport for plain HTTP services (runs none here).
package com.ibm.form.nitro.service.services.example;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.IServiceCredentialsProvider;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceDescriptionBuilderFactory;
import com.ibm.form.nitro.service.services.IServiceTransport;
import com.ibm.form.nitro.service.services.IServiceTransportMetadata;
import com.ibm.form.nitro.service.services.ServiceResult;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class HTTPServiceTransport implements IServiceTransport {
	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setServiceDescriptionBuilderFactory(IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory) {
	}

	@Override
	public String getId() {
		return "HTTPServiceTransport";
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
