// Stand-in for the forms platform (not its real code): application statistics.
package com.ibm.form.nitro.service.stats;

import java.util.Iterator;
import java.util.List;

import com.ibm.form.nitro.datastore.model.IAppStats;

public interface IAppStatsService {
	Iterator<? extends IAppStats> getAllAppsAndStats(String pOrgId, boolean pIncludeForms);

	List<? extends IAppStats> getAppStatsByAppId(String pOrgId, String pAppId);

	void updateAllAppStats();

	int deleteAppStatsByAppId(String pOrgId, String pAppId);

	void updateStatsForApp(String pOrgId, String pAppId);
}
