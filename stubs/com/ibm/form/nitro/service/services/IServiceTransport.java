// Stand-in for the forms platform (not its real code): runs the services whose descriptions name this transport's id.
package com.ibm.form.nitro.service.services;

import com.ibm.form.nitro.service.model.IUser;

import java.util.Collection;
import java.util.Map;

/**
 * A transport reads its inputs from pParameters and writes its outputs into the same map.
 */
public interface IServiceTransport {
	String getId();

	ServiceResult run(IServiceDescription pDescription, IServiceCredentialsProvider pServiceCredentialsProvider, IUser pUser,
			Map<String, Object> pParameters);

	/**
	 * The form the service manager calls; pExtraData carries call options (for example "mappedParams").
	 * Transports that need no extra data run the four-argument form.
	 */
	default ServiceResult run(IServiceDescription pDescription, IServiceCredentialsProvider pServiceCredentialsProvider, IUser pUser,
			Map<String, Object> pParameters, Map<String, Object> pExtraData) {
		return run(pDescription, pServiceCredentialsProvider, pUser, pParameters);
	}

	Collection<IServiceDescription> getSampleServiceDescriptions();

	IServiceTransportMetadata getMetadata();
}
