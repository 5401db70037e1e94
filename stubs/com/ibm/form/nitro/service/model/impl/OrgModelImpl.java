// Stand-in for the forms platform (not its real code): the model of organizations.
package com.ibm.form.nitro.service.model.impl;

import com.ibm.form.nitro.datastore.model.IDataStoreFactory;
import com.ibm.form.nitro.service.model.IOrgModel;

public class OrgModelImpl implements IOrgModel {

	public void setModelFactory(IDataStoreFactory pModelFactory) {
	}
}
