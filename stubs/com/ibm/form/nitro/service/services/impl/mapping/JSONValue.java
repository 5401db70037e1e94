// Stand-in for the forms platform (not its real code): JSON values of service mappings; only the platform configuration it formats with is kept here.
package com.ibm.form.nitro.service.services.impl.mapping;

import com.ibm.form.nitro.service.config.NitroConfig;

public class JSONValue {
	private static NitroConfig sNitroConfig;

	public static void setNitroConfig(NitroConfig pNitroConfig) {
		sNitroConfig = pNitroConfig;
	}

	public static NitroConfig getNitroConfig() {
		return sNitroConfig;
	}
}
