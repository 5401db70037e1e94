// Stand-in for the forms platform (not its real code): previews of applications.
package com.ibm.form.nitro.service.preview;

import com.ibm.form.nitro.service.model.IApplication;

public class ApplicationPreviewService {

	public void setApplicationPreviewConfig(ApplicationPreviewConfig pConfig) {
	}

	/** Removes every preview of an application; the host knows where they are. */
	public void removeAllPreview(IApplication pApp) {
	}
}
