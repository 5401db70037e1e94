// Stand-in for the forms platform (not its real code): data-store model interface IRunningAppData.
package com.ibm.form.nitro.datastore.model;

import java.util.Iterator;

public interface IRunningAppData {
	IRunningApp getRunningAppById(String pOrgId, String pUid);
	void deleteRunningAppById(String pOrgId, String pUid);
	int updateRunningApp(IRunningApp pDbApp);
	void createRunningApp(IRunningApp pNewRunningApp);
	Iterator<IRunningApp> getAllRunningApps(String pOrgId);
	Iterator<IRunningApp> getInvalidRunningApps(String pOrgId);
	IRunningApp getUsableApplicationById(String pOrgId, String pAppId, String pUserId);
	int countRunningApps();
}
