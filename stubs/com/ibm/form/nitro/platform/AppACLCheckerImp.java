// Stand-in for the forms platform (not its real code): checks callers' access to applications.
package com.ibm.form.nitro.platform;

import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.freedom.service.ApplicationLocator;

public class AppACLCheckerImp {

	public void setRootModel(RootModelImpl pRootModel) {
	}

	public void setApplicationHandlerLocator(ApplicationLocator pLocator) {
	}
}
