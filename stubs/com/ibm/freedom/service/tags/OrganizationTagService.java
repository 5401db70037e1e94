// Stand-in for the forms platform (not its real code): the organization tag service.
package com.ibm.freedom.service.tags;

import com.ibm.form.nitro.datastore.model.IDataStoreFactory;

public class OrganizationTagService {

	public void setModelFactory(IDataStoreFactory pModelFactory) {
	}
}
