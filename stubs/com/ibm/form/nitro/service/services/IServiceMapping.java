// Stand-in for the forms platform (not its real code): the mapping of a binding: named constants and mapping elements.
package com.ibm.form.nitro.service.services;

import java.util.List;
import java.util.Map;

public interface IServiceMapping {
	String getConstant(String pName);

	Map<String, String> getConstants();

	List<IServiceMappingElement> getServiceMappingElements();
}
