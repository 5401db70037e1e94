// Stand-in for the forms platform (not its real code): maps file names to MIME types.
package com.ibm.form.platform.service.osgi;

import java.net.FileNameMap;
import java.net.URLConnection;

public class MimeTypeRegistryImpl {

	private FileNameMap mFileNameMap;

	public void init() {
		mFileNameMap = URLConnection.getFileNameMap();
	}

	public String lookupMimeType(String pFileName) {
		if (pFileName == null) {
			return null;
		}
		if (mFileNameMap == null) {
			init();
		}
		return mFileNameMap.getContentTypeFor(pFileName);
	}
}
