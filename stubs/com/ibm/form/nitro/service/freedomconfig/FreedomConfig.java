// Stand-in for the forms platform (not its real code): the runtime's storage settings (the store manager and its repository root).
package com.ibm.form.nitro.service.freedomconfig;

import com.ibm.form.nitro.service.storage.IStoreManager;

public class FreedomConfig {
	private volatile IStoreManager mStoreManager;

	public void setStoreManager(IStoreManager pStoreManager) {
		mStoreManager = pStoreManager;
	}

	public IStoreManager getStoreManager() {
		return mStoreManager;
	}

	public String getRepositoryRoot() {
		return mStoreManager == null ? null : mStoreManager.getRepositoryRoot();
	}
}
