// Stand-in for the forms platform (not its real code): the host's store behind the virtual file system.
package com.ibm.form.nitro.service.storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IStoreManager {
	boolean doMirrorToFileSystem();

	File getFileSystemRoot();

	String getRepositoryRoot();

	IStorageFile getRepositoryRootFile();

	IStorageFile createStorageFile(String pCMISURLText);

	IStorageFile createStorageFile(File pFSPath);

	IStorageFile createStorageFile(IStorageFile pParentFolder, String pChildRelativePath);

	IStorageFile createStorageFileElevated(IStorageFile pParentFolder, String pChildRelativePath);

	OutputStream createStorageFileOutputStream(IStorageFile pStorageFile) throws FileNotFoundException;

	InputStream createStorageFileInputStream(IStorageFile pStorageFile);
}
