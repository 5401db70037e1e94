// Stand-in for the forms platform (not its real code): finds the organization of a request.
package com.ibm.form.nitro.service.tenancy;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.IOrgModel;

public class OrgProviderProvider {

	public void setNitroConfig(NitroConfig pConfig) {
	}

	public void setOrgModel(IOrgModel pOrgModel) {
	}

	public void setOrgPathProvider(OrgPathProvider pOrgPathProvider) {
	}
}
