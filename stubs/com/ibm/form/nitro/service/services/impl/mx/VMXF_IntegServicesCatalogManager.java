// Stand-in for the forms platform (not its real code): manager of the integration services catalog (not connected here).
package com.ibm.form.nitro.service.services.impl.mx;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.members.IMemberManagerProvider;
import com.ibm.form.nitro.service.services.impl.CatalogsService;
import com.ibm.form.nitro.service.services.impl.ServiceManagerImpl;
import com.ibm.form.nitro.util.FakeComponentContext;

import java.util.concurrent.ScheduledExecutorService;

public class VMXF_IntegServicesCatalogManager {
	private CatalogsService mCatalogsService;
	private ScheduledExecutorService mScheduledExecutorService;
	private NitroConfig mNitroConfig;
	private ServiceManagerImpl mServiceManager;
	private IMemberManagerProvider mMemberManagerProvider;

	public void setCatalogsService(CatalogsService pCatalogsService) {
		mCatalogsService = pCatalogsService;
	}

	public void setScheduledExecutorService(ScheduledExecutorService pScheduledExecutorService) {
		mScheduledExecutorService = pScheduledExecutorService;
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
		mNitroConfig = pNitroConfig;
	}

	public void setServiceManager(ServiceManagerImpl pServiceManager) {
		mServiceManager = pServiceManager;
	}

	public void setMemberManagerProvider(IMemberManagerProvider pMemberManagerProvider) {
		mMemberManagerProvider = pMemberManagerProvider;
	}

	public void activate(FakeComponentContext pContext) {
	}
}
