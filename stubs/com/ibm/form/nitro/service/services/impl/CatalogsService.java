// Stand-in for the forms platform (not its real code): keeps the catalog groups (a REST service of the platform).
package com.ibm.form.nitro.service.services.impl;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.services.IServiceCatalogGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CatalogsService {
	private final List<IServiceCatalogGroup> mGroups = new CopyOnWriteArrayList<IServiceCatalogGroup>();

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void addServiceCatalogGroup(IServiceCatalogGroup pGroup) {
		mGroups.add(pGroup);
	}
}
