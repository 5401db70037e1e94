// Stand-in for the forms platform (not its real code): catalog of the services that deployed applications offer (describes none here).
package com.ibm.form.nitro.services.transport.app;

import com.ibm.form.nitro.service.model.IOrg;
import com.ibm.form.nitro.service.model.IRootModel;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.AbstractServiceCatalog;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceDescriptionBuilderFactory;
import com.ibm.form.nitro.service.services.IServiceManager;
import com.ibm.form.nitro.util.FakeComponentContext;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

public class NitroAppCatalog extends AbstractServiceCatalog {
	private String mGroupId;

	public void setRootModel(IRootModel pRootModel) {
	}

	public void activate(FakeComponentContext pContext) {
		Object groupId = pContext == null ? null : pContext.getProperties().get("groupId");
		mGroupId = groupId == null ? null : groupId.toString();
	}

	public void setServiceDescriptionBuilderFactory(IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory) {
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
