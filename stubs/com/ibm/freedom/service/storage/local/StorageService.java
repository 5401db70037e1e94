// Stand-in for the forms platform (not its real code): the local storage service.
package com.ibm.freedom.service.storage.local;

import com.ibm.form.platform.service.osgi.MimeTypeRegistryImpl;

public class StorageService {

	public void setMimeTypeRegistry(MimeTypeRegistryImpl pMimeTypeRegistry) {
	}

	public void setStorageServiceConfig(StorageServiceConfig pStorageServiceConfig) {
	}
}
