// Stand-in for the forms platform (not its real code): the REST service that validates values through the validators added to it.
package com.ibm.form.nitro.service.validate;

import java.util.Map;

public class ValidateService {

	public void addService(Object pService, Map<String, Object> pProperties) {
	}
}
