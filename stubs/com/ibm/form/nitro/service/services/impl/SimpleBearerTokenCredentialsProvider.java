// Stand-in for the forms platform (not its real code): credentials provider for bearer tokens stored under an alias.
package com.ibm.form.nitro.service.services.impl;

import com.ibm.form.nitro.service.security.ICredentialsRetriever;
import com.ibm.form.nitro.service.services.IServiceCredentialsProvider;

public class SimpleBearerTokenCredentialsProvider extends BasicCredentialsProvider {
	private final ICredentialsRetriever mRetriever;

	public SimpleBearerTokenCredentialsProvider(ICredentialsRetriever pCredentialsRetriever) {
		super(pCredentialsRetriever);
		mRetriever = pCredentialsRetriever;
	}

	@Override
	public String getId() {
		return "bearer";
	}

	@Override
	public IServiceCredentialsProvider newInstance() {
		return new SimpleBearerTokenCredentialsProvider(mRetriever);
	}
}
