// Stand-in for the forms platform (not its real code): builds the inbound or outbound binding of a description.
package com.ibm.form.nitro.service.services;

public interface IServiceBindingBuilder {
	IServiceMappingBuilder newMappingBuilder();

	void addParameter(IServiceParameter pParameter);

	void setMapping(IServiceMapping pMapping);

	IServiceBinding getServiceBinding();
}
