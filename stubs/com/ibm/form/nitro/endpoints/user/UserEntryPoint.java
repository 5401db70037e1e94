// Stand-in for the forms platform (not its real code): the org service "user".
package com.ibm.form.nitro.endpoints.user;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.ICurrentUserInfoProvider;

public class UserEntryPoint {

	public void setCurrentUserInfoProvider(ICurrentUserInfoProvider pProvider) {
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}
}
