// Stand-in for the forms platform (not its real code): transport of the platform's general directory services (runs none here).
package com.ibm.form.nitro.service.services.impl.directory;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.model.members.IMemberManagerProvider;
import com.ibm.form.nitro.service.services.IServiceCredentialsProvider;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceTransport;
import com.ibm.form.nitro.service.services.IServiceTransportMetadata;
import com.ibm.form.nitro.service.services.ServiceResult;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class DirectoryServiceTransport implements IServiceTransport {
	public void setMemberManagerProvider(IMemberManagerProvider pMemberManagerProvider) {
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	/**
	 * Not the id of the host's directory transport, so both can be registered.
	 */
	@Override
	public String getId() {
		return "GeneralDirectoryServiceTransport";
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
