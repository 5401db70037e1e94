// Stand-in for the forms platform (not its real code): data-store model interface IAppStatsData.
package com.ibm.form.nitro.datastore.model;

import java.util.Iterator;
import java.util.List;

public interface IAppStatsData {
	Iterator<? extends IAppStats> getAllAppsAndStats(String pOrgId, boolean pIncludeForms);
	List<? extends IAppStats> getAppStatsByAppId(String pOrgId, String pAppId);
	void updateAllAppStats();
	int deleteAppStatsByAppId(String pOrgId, String pAppId);
	void updateStatsForApp(String pOrgId, String pAppId);
}
