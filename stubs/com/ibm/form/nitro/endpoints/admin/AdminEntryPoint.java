// Stand-in for the forms platform (not its real code): the org service "admin" (statistics and administration).
package com.ibm.form.nitro.endpoints.admin;

import com.ibm.form.nitro.datastore.model.IDataStoreFactory;
import com.ibm.form.nitro.endpoints.content.ContentEntryPoint;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.form.nitro.service.services.impl.ServiceManagerImpl;
import com.ibm.form.nitro.service.stats.IAppStatsService;

public class AdminEntryPoint extends ContentEntryPoint {

	public void setAppStatsService(IAppStatsService pAppStatsService) {
	}

	public void setModelFactory(IDataStoreFactory pModelFactory) {
	}

	public void setRootModel(RootModelImpl pRootModel) {
	}

	public void setServiceManager(ServiceManagerImpl pServiceManager) {
	}
}
