// Stand-in for the forms platform (not its real code): the inbound or outbound side of a service description: its parameters and mapping.
package com.ibm.form.nitro.service.services;

import java.util.List;

public interface IServiceBinding {
	List<IServiceParameter> getServiceParameters();

	IServiceMapping getServiceMapping();
}
