// Stand-in for the forms platform (not its real code): data-store model interface IAppDependencyData.
package com.ibm.form.nitro.datastore.model;

import java.util.Iterator;

public interface IAppDependencyData {
	int deleteAppDependencyForApp(String pOrgUid, String pUid);
	int createAppDependency(IAppDependency pDependency);
	Iterator<IAppDependency> getAppDependencysById(String pOrgUid, String pUid);
}
