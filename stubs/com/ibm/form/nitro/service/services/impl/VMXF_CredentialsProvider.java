// Stand-in for the forms platform (not its real code): credentials provider for the integration services catalog.
package com.ibm.form.nitro.service.services.impl;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.services.IServiceCredentialsProvider;

public class VMXF_CredentialsProvider extends BasicCredentialsProvider {
	private NitroConfig mNitroConfig;

	public void setNitroConfig(NitroConfig pNitroConfig) {
		mNitroConfig = pNitroConfig;
	}

	@Override
	public String getId() {
		return "vmxf";
	}

	@Override
	public IServiceCredentialsProvider newInstance() {
		VMXF_CredentialsProvider provider = new VMXF_CredentialsProvider();
		provider.setNitroConfig(mNitroConfig);
		return provider;
	}
}
