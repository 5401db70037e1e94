// Stand-in for the forms platform (not its real code): org service that answers anonymous callers of a blocked or secure-only org.
package com.ibm.form.nitro.endpoints;

import com.ibm.form.nitro.service.config.NitroConfig;

public class RedirectAnonToSecureEntryPoint {

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}
}
