// Stand-in for the forms platform (not its real code): the org "myapps" service listing the user's applications.
package com.ibm.form.nitro.service.list;

import com.ibm.freedom.service.application.FilterAndSortApplicationService;

public class ManageService {

	public void setFilterAndSortApplicationService(FilterAndSortApplicationService pService) {
	}
}
