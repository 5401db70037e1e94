// Stand-in for the forms platform (not its real code): the org service "sanitize".
package com.ibm.form.nitro.endpoints.data;

import com.ibm.form.nitro.service.config.NitroConfig;

public class SanitizeEntryPoint {

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}
}
