// Stand-in for the forms platform (not its real code): catalog of the document services of applications (describes none here).
package com.ibm.form.nitro.services.docs;

import com.ibm.form.nitro.service.application.files.local.LocalApplicationFilesService;
import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.deployer.ApplicationDeployerConfig;
import com.ibm.form.nitro.service.model.IOrg;
import com.ibm.form.nitro.service.model.IRootModel;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.AbstractServiceCatalog;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceDescriptionBuilderFactory;
import com.ibm.form.nitro.service.services.IServiceManager;
import com.ibm.form.nitro.service.source.ISourceParser;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

public class DocumentCatalog extends AbstractServiceCatalog {
	public void setApplicationFilesService(LocalApplicationFilesService pApplicationFilesService) {
	}

	public void setDeployerConfig(ApplicationDeployerConfig pDeployerConfig) {
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setRootModel(IRootModel pRootModel) {
	}

	public void setServiceDescriptionBuilderFactory(IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory) {
	}

	public void setSourceParser(ISourceParser pSourceParser) {
	}

	@Override
	public String getGroupId() {
		return "docs";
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
