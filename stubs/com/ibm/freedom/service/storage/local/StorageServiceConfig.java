// Stand-in for the forms platform (not its real code): settings of the local storage service.
package com.ibm.freedom.service.storage.local;

public class StorageServiceConfig {

	public void setServiceBaseURI(String pServiceBaseURI) {
	}
}
