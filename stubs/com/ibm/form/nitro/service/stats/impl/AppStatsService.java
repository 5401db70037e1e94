// Stand-in for the forms platform (not its real code): application statistics, read and kept by the data store's statistics model.
package com.ibm.form.nitro.service.stats.impl;

import java.util.Iterator;
import java.util.List;

import com.ibm.form.nitro.datastore.model.IAppStats;
import com.ibm.form.nitro.datastore.model.IDataStoreFactory;
import com.ibm.form.nitro.service.stats.IAppStatsService;

public class AppStatsService implements IAppStatsService {
	private volatile IDataStoreFactory mModelFactory;

	public void setModelFactory(IDataStoreFactory pModelFactory) {
		mModelFactory = pModelFactory;
	}

	@Override
	public Iterator<? extends IAppStats> getAllAppsAndStats(String pOrgId, boolean pIncludeForms) {
		return mModelFactory.getAppStatsData().getAllAppsAndStats(pOrgId, pIncludeForms);
	}

	@Override
	public List<? extends IAppStats> getAppStatsByAppId(String pOrgId, String pAppId) {
		return mModelFactory.getAppStatsData().getAppStatsByAppId(pOrgId, pAppId);
	}

	@Override
	public void updateAllAppStats() {
		mModelFactory.getAppStatsData().updateAllAppStats();
	}

	@Override
	public int deleteAppStatsByAppId(String pOrgId, String pAppId) {
		return mModelFactory.getAppStatsData().deleteAppStatsByAppId(pOrgId, pAppId);
	}

	@Override
	public void updateStatsForApp(String pOrgId, String pAppId) {
		mModelFactory.getAppStatsData().updateStatsForApp(pOrgId, pAppId);
	}
}
