// Stand-in for the forms platform (not its real code): the entry to the virtual file system, handing every request to the host's store manager.
package com.ibm.form.nitro.service.storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

import com.ibm.form.nitro.util.FakeComponentContext;

public class StorageFileFactory {
	private static volatile StorageFileFactory sInstance;

	private volatile IStoreManager mStoreManager;

	/** The factory activated last, or null before any activation. */
	public static StorageFileFactory getInstance() {
		return sInstance;
	}

	public void setStoreManager(IStoreManager pStoreManager) {
		mStoreManager = pStoreManager;
	}

	public IStoreManager getStoreManager() {
		return mStoreManager;
	}

	public void activate(FakeComponentContext pContext) {
		sInstance = this;
	}

	public IStorageFile getRoot() {
		return mStoreManager.getRepositoryRootFile();
	}

	public IStorageFile createStorageFile(String pPath) {
		return mStoreManager.createStorageFile(pPath);
	}

	public IStorageFile createStorageFile(File pFile) {
		return mStoreManager.createStorageFile(pFile);
	}

	public IStorageFile createStorageFile(String pParentPath, String pChildRelativePath) {
		return mStoreManager.createStorageFile(mStoreManager.createStorageFile(pParentPath), pChildRelativePath);
	}

	public IStorageFile createStorageFile(IStorageFile pParentFolder, String pChildRelativePath) {
		return mStoreManager.createStorageFile(pParentFolder, pChildRelativePath);
	}

	public InputStream createStorageFileInputStream(IStorageFile pStorageFile) {
		return mStoreManager.createStorageFileInputStream(pStorageFile);
	}

	public OutputStream createStorageFileOutputStream(IStorageFile pStorageFile) throws FileNotFoundException {
		return mStoreManager.createStorageFileOutputStream(pStorageFile);
	}
}
