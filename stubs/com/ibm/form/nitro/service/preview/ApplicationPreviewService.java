// Stand-in for the forms platform (not its real code): previews of applications.
package com.ibm.form.nitro.service.preview;

import com.ibm.form.nitro.service.model.IApplication;
import com.ibm.form.nitro.service.storage.IStorageFile;

import java.util.List;

public class ApplicationPreviewService {

	private ApplicationPreviewConfig mConfig;

	public void setApplicationPreviewConfig(ApplicationPreviewConfig pConfig) {
		mConfig = pConfig;
	}

	/** The preview folders of an application, one per user, as the preview settings find them. */
	public List<IStorageFile> getApplicationPreviewDirs(String pOrgId, String pAppName) {
		return mConfig.getApplicationPreviewDirs(pOrgId, pAppName);
	}

	/** Removes every preview of an application; the host knows where they are. */
	public void removeAllPreview(IApplication pApp) {
	}
}
