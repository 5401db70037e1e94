// Stand-in for the forms platform (not its real code): the catalog of services defined inside applications.
package com.ibm.form.nitro.service.inapp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import com.ibm.form.nitro.service.deployer.ApplicationDeployerConfig;
import com.ibm.form.nitro.service.model.IOrg;
import com.ibm.form.nitro.service.model.IRootModel;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.AbstractServiceCatalog;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceManager;
import com.ibm.form.nitro.service.services.factory.ServiceDescriptionBuilderFactory;
import com.ibm.freedom.service.publisher.ApplicationPublisherConfig;
import com.ibm.freedom.service.publisher.ApplicationPublisherService;

public class InAppServiceCatalog extends AbstractServiceCatalog {

	@Override
	public String getGroupId() {
		return "general";
	}

	/** Services defined inside applications come from their published files, which the stand-in does not hold. */
	@Override
	public IServiceDescription getServiceDescription(IServiceManager pManager, IOrg pOrg, IUser pUser, String pServiceDescriptionId) {
		return null;
	}

	@Override
	public Collection<IServiceDescription> getServiceDescriptions(IServiceManager pManager, IOrg pOrg, IUser pUser, String pFilterCatalog,
			String pFilterStatus, String pFilterText, boolean pFilterIncludesDesc, Locale pFilterLocale) {
		return new ArrayList<IServiceDescription>();
	}

	public void setApplicationPublisherConfig(ApplicationPublisherConfig pConfig) {
	}

	public void setApplicationPublisherService(ApplicationPublisherService pService) {
	}

	public void setDeployerConfig(ApplicationDeployerConfig pDeployerConfig) {
	}

	public void setRootModel(IRootModel pRootModel) {
	}

	public void setServiceDescriptionBuilderFactory(ServiceDescriptionBuilderFactory pFactory) {
	}
}
