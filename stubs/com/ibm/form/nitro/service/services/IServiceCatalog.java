// Stand-in for the forms platform (not its real code): a source of service descriptions.
package com.ibm.form.nitro.service.services;

import com.ibm.form.nitro.service.model.IOrg;
import com.ibm.form.nitro.service.model.IUser;

import java.util.Collection;
import java.util.Locale;

public interface IServiceCatalog {
	enum CatalogType {
		general, directory
	}

	String getGroupId();

	CatalogType getType();

	IServiceDescription getServiceDescription(IServiceManager pManager, IOrg pOrg, IUser pUser, String pServiceDescriptionId);

	Collection<IServiceDescription> getServiceDescriptions(IServiceManager pManager, IOrg pOrg, IUser pUser, String pFilterCatalog,
			String pFilterStatus, String pFilterText, boolean pFilterIncludesDesc, Locale pFilterLocale);
}
