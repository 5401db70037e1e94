// Stand-in for the forms platform (not its real code): the catalog group of document services.
package com.ibm.form.nitro.services.docs.group;

import com.ibm.form.nitro.service.services.IServiceCatalog;
import com.ibm.form.nitro.service.services.IServiceCatalogGroup;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DocsCatalogGroup implements IServiceCatalogGroup {
	private final List<IServiceCatalog> mCatalogs = new CopyOnWriteArrayList<IServiceCatalog>();

	@Override
	public String getId() {
		return "docs";
	}

	@Override
	public void addServiceCatalog(IServiceCatalog pCatalog) {
		mCatalogs.add(pCatalog);
	}

	public List<IServiceCatalog> getServiceCatalogs() {
		return Collections.unmodifiableList(mCatalogs);
	}
}
