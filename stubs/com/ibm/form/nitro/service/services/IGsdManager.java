// Stand-in for the forms platform (not its real code): store of generated service descriptions (their XML by id).
package com.ibm.form.nitro.service.services;

import java.util.List;

public interface IGsdManager {
	String getServiceDescriptionXml(String pId);

	List<String> getServiceDescriptionIds();

	void createServiceDescription(String pId, String pXml);

	void removeServiceDescription(String pId);
}
