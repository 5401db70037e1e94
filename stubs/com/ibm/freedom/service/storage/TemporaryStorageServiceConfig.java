// Stand-in for the forms platform (not its real code): settings of the temporary upload storage.
package com.ibm.freedom.service.storage;

import com.ibm.form.nitro.util.FakeComponentContext;

public class TemporaryStorageServiceConfig {

	public void activate(FakeComponentContext pContext) {
	}
}
