// Stand-in for the forms platform (not its real code): validates directory member names.
package com.ibm.form.nitro.service.validate.members;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.members.IMemberManagerProvider;

public class MemberValidateService {

	public void setMemberManagerProvider(IMemberManagerProvider pProvider) {
	}

	public void setNitroConfig(NitroConfig pConfig) {
	}
}
