// Stand-in for the forms platform (not its real code): adds extra MIME types to the platform registry.
package com.ibm.form.nitro.mime;

import com.ibm.form.platform.service.osgi.MimeTypeRegistryImpl;

public class MimeTypeExtender {

	public void setMimeTypeRegistry(MimeTypeRegistryImpl pMimeTypeRegistry) {
	}

	public void activate() {
	}
}
