// Stand-in for the forms platform (not its real code): credentials provider for the resource-owner-password grant.
package com.ibm.form.nitro.service.services.oauth.impl;

import com.ibm.form.nitro.service.security.ICredentialsRetriever;
import com.ibm.form.nitro.service.services.IServiceCredentialsProvider;
import com.ibm.form.nitro.service.services.impl.BasicCredentialsProvider;

public class ROPCredentialsProvider extends BasicCredentialsProvider {
	private final ICredentialsRetriever mRetriever;

	public ROPCredentialsProvider(ICredentialsRetriever pCredentialsRetriever) {
		super(pCredentialsRetriever);
		mRetriever = pCredentialsRetriever;
	}

	@Override
	public String getId() {
		return "oauth-rop";
	}

	@Override
	public IServiceCredentialsProvider newInstance() {
		return new ROPCredentialsProvider(mRetriever);
	}
}
