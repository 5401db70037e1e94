// Stand-in for the forms platform (not its real code): catalog of service description files kept in the platform storage.
package com.ibm.form.nitro.service.services.impl;

import com.ibm.form.nitro.service.freedomconfig.FreedomConfig;
import com.ibm.form.nitro.service.model.IOrg;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.AbstractServiceCatalog;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceDescriptionBuilderFactory;
import com.ibm.form.nitro.service.services.IServiceManager;
import com.ibm.form.nitro.util.FakeComponentContext;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;

public class ServiceFileCatalog extends AbstractServiceCatalog {
	private String mGroupId;

	public void setFreedomConfig(FreedomConfig pFreedomConfig) {
	}

	public void setScheduledExecutorService(ScheduledExecutorService pScheduledExecutorService) {
	}

	public void setServiceDescriptionBuilderFactory(IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory) {
	}

	public void activate(FakeComponentContext pContext) {
		Object groupId = pContext == null ? null : pContext.getProperties().get("groupId");
		mGroupId = groupId == null ? null : groupId.toString();
	}

	@Override
	public String getGroupId() {
		return mGroupId;
	}

	@Override
	public IServiceDescription getServiceDescription(IServiceManager pManager, IOrg pOrg, IUser pUser, String pServiceDescriptionId) {
		return null;
	}

	@Override
	public Collection<IServiceDescription> getServiceDescriptions(IServiceManager pManager, IOrg pOrg, IUser pUser, String pFilterCatalog,
			String pFilterStatus, String pFilterText, boolean pFilterIncludesDesc, Locale pFilterLocale) {
		return Collections.emptyList();
	}
}
