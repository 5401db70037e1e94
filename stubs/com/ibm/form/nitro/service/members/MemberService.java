// Stand-in for the forms platform (not its real code): the REST service of directory members.
package com.ibm.form.nitro.service.members;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.members.IMemberManagerProvider;

public class MemberService {

	public void setMemberManagerProvider(IMemberManagerProvider pProvider) {
	}

	public void setNitroConfig(NitroConfig pConfig) {
	}

	public void activate() {
	}
}
