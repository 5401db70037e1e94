// Stand-in for the forms platform (not its real code): a named group of catalogs shown together.
package com.ibm.form.nitro.service.services;

public interface IServiceCatalogGroup {
	String getId();

	void addServiceCatalog(IServiceCatalog pCatalog);
}
