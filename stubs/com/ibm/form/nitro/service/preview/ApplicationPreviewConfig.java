// Stand-in for the forms platform (not its real code): settings of application previews (where preview folders live).
package com.ibm.form.nitro.service.preview;

import java.util.ArrayList;
import java.util.List;

import com.ibm.form.nitro.service.freedomconfig.FreedomConfig;
import com.ibm.form.nitro.service.storage.IStorageFile;
import com.ibm.form.nitro.util.FakeComponentContext;

public class ApplicationPreviewConfig {
	protected FreedomConfig mConfig;
	protected String mAppPreviewBase;

	public ApplicationPreviewConfig() {
	}

	public void setFreedomConfig(FreedomConfig pFreedomConfig) {
		mConfig = pFreedomConfig;
	}

	public void activate(FakeComponentContext pContext) {
		Object base = pContext == null ? null : pContext.getProperties().get("previewBase");
		mAppPreviewBase = base == null ? null : base.toString();
	}

	/** The preview folders of an application; the host decides where they are. */
	public List<IStorageFile> getApplicationPreviewDirs(String pOrgId, String pAppName) {
		return new ArrayList<IStorageFile>();
	}
}
