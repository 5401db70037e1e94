// Stand-in for the forms platform (not its real code): settings of the application publisher (folder layout of published apps).
package com.ibm.freedom.service.publisher;

import com.ibm.form.nitro.service.freedomconfig.FreedomConfig;
import com.ibm.form.nitro.service.storage.StorageFileFactory;
import com.ibm.form.nitro.util.FakeComponentContext;

public class ApplicationPublisherConfig {
	private String mApplicationBase;

	public void activate(FakeComponentContext pContext) {
		Object base = pContext == null ? null : pContext.getProperties().get("applicationBase");
		mApplicationBase = base == null ? null : base.toString();
	}

	public String getApplicationBase() {
		return mApplicationBase;
	}

	public void setFreedomConfig(FreedomConfig pFreedomConfig) {
	}

	public void setStorageFileFactory(StorageFileFactory pStorageFileFactory) {
	}
}
