// Stand-in for the forms platform (not its real code): the REST security injection of the forms platform.
package com.ibm.form.nitro.platform;

import com.ibm.form.nitro.service.model.impl.UserModelImpl;
import com.ibm.form.platform.service.rest.jaxrs.RESTSecurityInjection;

public class NitroSecurityInjection implements RESTSecurityInjection {

	public void setUserModel(UserModelImpl pUserModel) {
	}
}
