// Stand-in for the forms platform (not its real code): credentials provider that hands out the user name and password stored under an alias.
package com.ibm.form.nitro.service.services.impl;

import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.form.nitro.service.security.ICredentialsRetriever;
import com.ibm.form.nitro.service.services.IServiceCredentialsConfiguration;
import com.ibm.form.nitro.service.services.IServiceCredentialsProvider;
import com.ibm.form.nitro.service.services.IServiceDescription;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class BasicCredentialsProvider implements IServiceCredentialsProvider {
	private final ICredentialsRetriever mCredentialsRetriever;
	/**
	 * The alias configure() was given.
	 */
	protected String mAlias;

	public BasicCredentialsProvider() {
		this(null);
	}

	public BasicCredentialsProvider(ICredentialsRetriever pCredentialsRetriever) {
		mCredentialsRetriever = pCredentialsRetriever;
	}

	@Override
	public String getId() {
		return "basic";
	}

	@Override
	public String getAuthenticationEndpoint(IUser pUser, IServiceCredentialsConfiguration pCredentialsConfiguration) {
		return null;
	}

	@Override
	public Set<String> getConfigurationParameterNames() {
		return Collections.singleton("alias");
	}

	@Override
	public void configure(IServiceDescription pServiceDesc, IServiceCredentialsConfiguration pCredentialsConfiguration, IUser pUser,
			Map<String, Object> pUserContext) {
		mAlias = pCredentialsConfiguration.getProperty("alias");
	}

	@Override
	public IServiceCredentialsProvider newInstance() {
		return new BasicCredentialsProvider(mCredentialsRetriever);
	}

	/**
	 * The credentials stored under the configured alias ("username", "password"), from the retriever
	 * given at construction or, without one, the one the platform configuration holds.
	 */
	public Map<String, Object> getCredentials() {
		ICredentialsRetriever retriever = mCredentialsRetriever;
		if (retriever == null && RootModelImpl.sConfig != null) {
			retriever = RootModelImpl.sConfig.getCredentialsRetriever();
		}
		return retriever == null || mAlias == null ? null : retriever.getCredentials(mAlias);
	}
}
