// Stand-in for the forms platform (not its real code): the data handler of one application.
package com.ibm.form.nitro.service.data;

import java.util.Collection;

public interface IApplicationHandler {
	ICRUDService getCRUDService();

	Collection<String> getFormNames();
}
