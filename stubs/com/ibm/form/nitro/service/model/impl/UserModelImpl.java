// Stand-in for the forms platform (not its real code): the model of users.
package com.ibm.form.nitro.service.model.impl;

import com.ibm.form.nitro.service.config.NitroConfig;

public class UserModelImpl {

	public void setNitroConfig(NitroConfig pConfig) {
	}
}
