// Stand-in for the forms platform (not its real code): the root REST resource for custom widget files.
package com.ibm.form.nitro.endpoints.customwidgets;

import com.ibm.form.platform.service.osgi.MimeTypeRegistryImpl;

public class CustomWidgetsEndpoint {

	public void setMimeTypeRegistry(MimeTypeRegistryImpl pRegistry) {
	}
}
