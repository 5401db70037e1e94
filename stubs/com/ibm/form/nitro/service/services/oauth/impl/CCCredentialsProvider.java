// Stand-in for the forms platform (not its real code): credentials provider for the client-credentials grant.
package com.ibm.form.nitro.service.services.oauth.impl;

import com.ibm.form.nitro.service.security.ICredentialsRetriever;
import com.ibm.form.nitro.service.services.IServiceCredentialsProvider;
import com.ibm.form.nitro.service.services.impl.BasicCredentialsProvider;

public class CCCredentialsProvider extends BasicCredentialsProvider {
	private final ICredentialsRetriever mRetriever;

	public CCCredentialsProvider(ICredentialsRetriever pCredentialsRetriever) {
		super(pCredentialsRetriever);
		mRetriever = pCredentialsRetriever;
	}

	@Override
	public String getId() {
		return "oauth-cc";
	}

	@Override
	public IServiceCredentialsProvider newInstance() {
		return new CCCredentialsProvider(mRetriever);
	}
}
