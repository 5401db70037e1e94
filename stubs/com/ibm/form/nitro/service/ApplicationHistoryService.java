// Stand-in for the forms platform (not its real code): the application history log a host stores.
package com.ibm.form.nitro.service;

import java.util.List;

public abstract class ApplicationHistoryService {

	public abstract void add(ApplicationHistory pHistory);

	public abstract void deleteAll(String pId);

	public abstract List<ApplicationHistory> loadHistoryList(String pId, String pSortBy, String pOrder, int pRecordsPerPage,
			int pPageNumber, boolean pExtraRecord);
}
