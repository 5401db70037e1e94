// Stand-in for the forms platform (not its real code): selects storage files when a folder is listed.
package com.ibm.form.nitro.service.storage;

public interface StorageFileFilter {
	boolean accept(IStorageFile pFile);
}
