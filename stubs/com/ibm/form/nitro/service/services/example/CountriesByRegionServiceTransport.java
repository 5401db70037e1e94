// Stand-in for the forms platform (not its real code): sample catalog and transport of the platform (describes and runs nothing here).
package com.ibm.form.nitro.service.services.example;

import com.ibm.form.nitro.service.model.IOrg;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.AbstractServiceCatalog;
import com.ibm.form.nitro.service.services.IServiceCredentialsProvider;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceDescriptionBuilderFactory;
import com.ibm.form.nitro.service.services.IServiceManager;
import com.ibm.form.nitro.service.services.IServiceTransport;
import com.ibm.form.nitro.service.services.IServiceTransportMetadata;
import com.ibm.form.nitro.service.services.ServiceResult;
import com.ibm.form.nitro.util.FakeComponentContext;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public class CountriesByRegionServiceTransport extends AbstractServiceCatalog implements IServiceTransport {
	private String mGroupId;

	public void activate(FakeComponentContext pContext) {
		Object groupId = pContext == null ? null : pContext.getProperties().get("groupId");
		mGroupId = groupId == null ? null : groupId.toString();
	}

	public void setServiceDescriptionBuilderFactory(IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory) {
	}

	@Override
	public String getId() {
		return "CountriesByRegionServiceTransport";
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

	@Override
	public ServiceResult run(IServiceDescription pDescription, IServiceCredentialsProvider pServiceCredentialsProvider, IUser pUser,
			Map<String, Object> pParameters) {
		return null;
	}

	@Override
	public Collection<IServiceDescription> getSampleServiceDescriptions() {
		return Collections.emptyList();
	}

	@Override
	public IServiceTransportMetadata getMetadata() {
		return null;
	}
}
