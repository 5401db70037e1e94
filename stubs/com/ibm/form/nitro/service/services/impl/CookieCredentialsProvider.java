// Stand-in for the forms platform (not its real code): credentials provider that passes the caller's cookies on.
package com.ibm.form.nitro.service.services.impl;

import com.ibm.form.nitro.service.services.IServiceCredentialsProvider;

public class CookieCredentialsProvider extends BasicCredentialsProvider {

	@Override
	public String getId() {
		return "cookie";
	}

	@Override
	public IServiceCredentialsProvider newInstance() {
		return new CookieCredentialsProvider();
	}
}
