// Stand-in for the forms platform (not its real code): catalog of the platform's general directory services (none are described here).
package com.ibm.form.nitro.service.services.impl.directory;

import com.ibm.form.nitro.service.model.IOrg;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.AbstractServiceCatalog;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceDescriptionBuilderFactory;
import com.ibm.form.nitro.service.services.IServiceManager;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

public class DirectoryServiceCatalog extends AbstractServiceCatalog {
	public void setServiceDescriptionBuilderFactory(IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory) {
	}

	@Override
	public String getGroupId() {
		return null;
	}

	@Override
	public CatalogType getType() {
		return CatalogType.directory;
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
