// Stand-in for the forms platform (not its real code): adds configured content to generated pages.
package com.ibm.form.nitro.endpoints.content;

import com.ibm.form.nitro.service.config.NitroConfig;

public class ConfigurablePageContentInjector {

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}
}
