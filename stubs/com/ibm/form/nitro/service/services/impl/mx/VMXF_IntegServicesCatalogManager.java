// Stand-in for the forms platform (not its real code): manager of the integration services catalog (not connected here).
package com.ibm.form.nitro.service.services.impl.mx;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.members.IMemberManagerProvider;
import com.ibm.form.nitro.service.services.impl.CatalogsService;
import com.ibm.form.nitro.service.services.impl.ServiceManagerImpl;
import com.ibm.form.nitro.util.FakeComponentContext;

import java.util.concurrent.ScheduledExecutorService;

public class VMXF_IntegServicesCatalogManager {
	public void setCatalogsService(CatalogsService pCatalogsService) {
	}

	public void setScheduledExecutorService(ScheduledExecutorService pScheduledExecutorService) {
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setServiceManager(ServiceManagerImpl pServiceManager) {
	}

	public void setMemberManagerProvider(IMemberManagerProvider pMemberManagerProvider) {
	}

	public void activate(FakeComponentContext pContext) {
	}
}
