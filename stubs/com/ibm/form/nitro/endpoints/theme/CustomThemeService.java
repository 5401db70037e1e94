// Stand-in for the forms platform (not its real code): the org service "customTheme".
package com.ibm.form.nitro.endpoints.theme;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.platform.service.osgi.MimeTypeRegistryImpl;

public class CustomThemeService {

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setMimeTypeRegistry(MimeTypeRegistryImpl pRegistry) {
	}
}
