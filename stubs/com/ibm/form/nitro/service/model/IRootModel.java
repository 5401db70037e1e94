// Stand-in for the forms platform (not its real code): the root of the platform's model: data store, source parser, directory, history.
package com.ibm.form.nitro.service.model;

import com.ibm.form.nitro.datastore.model.IDataStoreFactory;
import com.ibm.form.nitro.service.ApplicationHistoryService;
import com.ibm.form.nitro.service.model.members.IMemberManager;
import com.ibm.form.nitro.service.source.ISourceParser;

public interface IRootModel {
	IDataStoreFactory getModelFactory();

	ISourceParser getSourceParser();

	IMemberManager getMemberManager();

	ApplicationHistoryService getApplicationHistoryService();
}
