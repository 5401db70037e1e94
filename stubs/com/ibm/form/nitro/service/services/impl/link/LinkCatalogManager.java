// Stand-in for the forms platform (not its real code): catalog of the generated service descriptions kept by the generated-description store (IGsdManager); it joins the service manager when activated.
package com.ibm.form.nitro.service.services.impl.link;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.IOrg;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.security.ICredentialsRetriever;
import com.ibm.form.nitro.service.services.AbstractServiceCatalog;
import com.ibm.form.nitro.service.services.IGsdManager;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceDescriptionBuilderFactory;
import com.ibm.form.nitro.service.services.IServiceManager;
import com.ibm.form.nitro.service.services.ServiceException;
import com.ibm.form.nitro.service.services.impl.CatalogsService;
import com.ibm.form.nitro.service.services.impl.ServiceManagerImpl;
import com.ibm.form.nitro.util.FakeComponentContext;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;

public class LinkCatalogManager extends AbstractServiceCatalog {
	private ServiceManagerImpl mServiceManager;
	private IGsdManager mGsdManager;
	private IServiceDescriptionBuilderFactory mServiceDescriptionBuilderFactory;

	public void setCatalogsService(CatalogsService pCatalogsService) {
	}

	public void setScheduledExecutorService(ScheduledExecutorService pScheduledExecutorService) {
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setCredentialsRetriever(ICredentialsRetriever pCredentialsRetriever) {
	}

	public void setServiceManager(ServiceManagerImpl pServiceManager) {
		mServiceManager = pServiceManager;
	}

	public void setDGsdManager(IGsdManager pGsdManager) {
		mGsdManager = pGsdManager;
	}

	public IGsdManager getDGsdManager() {
		return mGsdManager;
	}

	public void setServiceDescriptionBuilderFactory(IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory) {
		mServiceDescriptionBuilderFactory = pServiceDescriptionBuilderFactory;
	}

	public void activate(FakeComponentContext pContext) {
		if (mServiceManager != null) {
			mServiceManager.addServiceCatalog(this);
		}
	}

	@Override
	public String getGroupId() {
		return null;
	}

	/**
	 * The stored XML of that id, parsed; null when there is none or it does not parse.
	 */
	@Override
	public IServiceDescription getServiceDescription(IServiceManager pManager, IOrg pOrg, IUser pUser, String pServiceDescriptionId) {
		if (mGsdManager == null || mServiceDescriptionBuilderFactory == null || pServiceDescriptionId == null) {
			return null;
		}
		return parse(mGsdManager.getServiceDescriptionXml(pServiceDescriptionId));
	}

	@Override
	public Collection<IServiceDescription> getServiceDescriptions(IServiceManager pManager, IOrg pOrg, IUser pUser, String pFilterCatalog,
			String pFilterStatus, String pFilterText, boolean pFilterIncludesDesc, Locale pFilterLocale) {
		Collection<IServiceDescription> descriptions = new ArrayList<IServiceDescription>();
		if (mGsdManager != null && mServiceDescriptionBuilderFactory != null) {
			for (String id : mGsdManager.getServiceDescriptionIds()) {
				IServiceDescription description = parse(mGsdManager.getServiceDescriptionXml(id));
				if (description != null) {
					descriptions.add(description);
				}
			}
		}
		filterServiceDescriptions(pManager, descriptions, pFilterStatus, pFilterText, pFilterIncludesDesc, pFilterLocale);
		return descriptions;
	}

	private IServiceDescription parse(String pXml) {
		if (pXml == null || pXml.trim().isEmpty()) {
			return null;
		}
		try {
			return mServiceDescriptionBuilderFactory.newDescriptionBuilder().parse(new StringReader(pXml));
		} catch (ServiceException ex) {
			return null;
		}
	}
}
