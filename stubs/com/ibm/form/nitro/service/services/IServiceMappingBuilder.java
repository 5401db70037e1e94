// Stand-in for the forms platform (not its real code): builds the mapping of a binding.
package com.ibm.form.nitro.service.services;

public interface IServiceMappingBuilder {
	void addConstant(String pName, String pValue);

	void addServiceMappingElement(IServiceMappingElement pElement);

	IServiceMapping getServiceMapping();
}
