// Stand-in for the forms platform (not its real code): holds the member manager the directory lookups go through.
package com.ibm.form.nitro.service.members;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.members.IMemberManager;
import com.ibm.form.nitro.service.model.members.IMemberManagerProvider;

public class MemberManagerProvider implements IMemberManagerProvider {
	private IMemberManager mMemberManager;

	public void setNitroConfig(NitroConfig pConfig) {
	}

	public void setMemberManager(IMemberManager pMemberManager) {
		mMemberManager = pMemberManager;
	}

	@Override
	public IMemberManager getMemberManager() {
		return mMemberManager;
	}
}
