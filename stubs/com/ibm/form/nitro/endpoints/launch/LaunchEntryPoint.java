// Stand-in for the forms platform (not its real code): the app service "launch" that serves a deployed application's pages.
package com.ibm.form.nitro.endpoints.launch;

import com.ibm.form.nitro.endpoints.content.ContentEntryPoint;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.freedom.service.ApplicationLocator;

public class LaunchEntryPoint extends ContentEntryPoint {

	public void setAppLocator(ApplicationLocator pAppLocator) {
	}

	public void setRootModel(RootModelImpl pRootModel) {
	}
}
