// Stand-in for the forms platform (not its real code): a file or folder of the platform's virtual file system.
package com.ibm.form.nitro.service.storage;

import java.io.File;

public interface IStorageFile {
	boolean exists();

	boolean delete();

	IStorageFile[] listStorageFiles();

	long lastModified();

	long length();

	File getFile();

	String getName();

	String getPath();
}
