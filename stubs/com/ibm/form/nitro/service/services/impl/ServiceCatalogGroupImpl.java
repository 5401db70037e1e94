// Stand-in for the forms platform (not its real code): a named group of catalogs.
package com.ibm.form.nitro.service.services.impl;

import com.ibm.form.nitro.service.services.IServiceCatalog;
import com.ibm.form.nitro.service.services.IServiceCatalogGroup;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceCatalogGroupImpl implements IServiceCatalogGroup {
	private final String mId;
	private final List<IServiceCatalog> mCatalogs = new CopyOnWriteArrayList<IServiceCatalog>();

	public ServiceCatalogGroupImpl(String pId, String pTitleKey) {
		mId = pId;
	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public void addServiceCatalog(IServiceCatalog pCatalog) {
		mCatalogs.add(pCatalog);
	}

	public List<IServiceCatalog> getServiceCatalogs() {
		return Collections.unmodifiableList(mCatalogs);
	}
}
