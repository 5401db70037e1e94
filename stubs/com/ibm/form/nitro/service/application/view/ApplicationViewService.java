// Stand-in for the forms platform (not its real code): the application "view" REST service, giving access to the application's views.
package com.ibm.form.nitro.service.application.view;

import com.ibm.form.nitro.service.freedomconfig.FreedomConfig;

public class ApplicationViewService {
	protected IApplicationView mDefaultView;
	protected FreedomConfig mFreedomConfig;

	public void setFreedomConfig(FreedomConfig pFreedomConfig) {
		mFreedomConfig = pFreedomConfig;
	}
}
