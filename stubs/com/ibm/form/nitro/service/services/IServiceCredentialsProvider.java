// Stand-in for the forms platform (not its real code): supplies credentials to a transport for one service call.
package com.ibm.form.nitro.service.services;

import com.ibm.form.nitro.service.model.IUser;

import java.util.Map;
import java.util.Set;

public interface IServiceCredentialsProvider {
	String getId();

	String getAuthenticationEndpoint(IUser pUser, IServiceCredentialsConfiguration pCredentialsConfiguration);

	Set<String> getConfigurationParameterNames();

	void configure(IServiceDescription pServiceDesc, IServiceCredentialsConfiguration pCredentialsConfiguration, IUser pUser,
			Map<String, Object> pUserContext);

	IServiceCredentialsProvider newInstance();
}
