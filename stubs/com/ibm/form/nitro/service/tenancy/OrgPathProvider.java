// Stand-in for the forms platform (not its real code): gives the storage path segment of an organization.
package com.ibm.form.nitro.service.tenancy;

import com.ibm.form.nitro.service.model.impl.RootModelImpl;

public class OrgPathProvider {

	public void setRootModel(RootModelImpl pRootModel) {
	}
}
