/*
 * Hands out storage-file objects for a single repository root, choosing between two file types by
 * path. Each factory method checks whether the path text, or the parent path or child name,
 * contains "preferences"; if so it builds a DPStorageFile, otherwise a DStorageFile. Stream
 * creation and the elevated variant cast their argument to DStorageFile and delegate to it.
 * Mirroring to the file system is reported as off.
 */
package obmerix.impl.storagefile;

import com.ibm.form.nitro.service.storage.IStorageFile;
import com.ibm.form.nitro.service.storage.IStoreManager;

import obmerix.Activator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public class DStoreManager implements IStoreManager {

  /**
   * Built once when the class loads and shared by every instance; both root getters read from this
   * object.
   */
  private static final IStorageFile sREPO_ROOT = new DStorageFile(Activator.FAKE_STORAGE_ROOT_PATH);

  /**
   * Always false: this manager never asks for mirroring to the file system.
   */
  @Override
  public boolean doMirrorToFileSystem() {
    return false;
  }

  @Override
  public File getFileSystemRoot() {
    return sREPO_ROOT.getFile();
  }

  @Override
  public String getRepositoryRoot() {
    return sREPO_ROOT.getPath();
  }

  @Override
  public IStorageFile getRepositoryRootFile() {
    // Rebuilds a file object from the root path text, so if that path contains "preferences" the
    // result is a DPStorageFile even though the shared root is a DStorageFile.
    return createStorageFile(getRepositoryRoot());
  }
  
  @Override
  public IStorageFile createStorageFile(String pCMISURLText) {
    // Plain substring test anywhere in the text: "/repo/preferences/a.xml" and
    // "/repo/mypreferencesX" both give a DPStorageFile.
    if (isPreferenceFile(pCMISURLText)) {
      return new DPStorageFile(pCMISURLText);
    } else {
      return new DStorageFile(pCMISURLText);
    }
  }

  @Override
  public IStorageFile createStorageFile(File pFSPath) {
    if (isPreferenceFile(pFSPath)) {
      return new DPStorageFile(pFSPath);
    } else {
      return new DStorageFile(pFSPath);
    }
  }

  @Override
  public IStorageFile createStorageFile(IStorageFile pParentFolder, String pChildRelativePath) {
    if (isPreferenceFile(pParentFolder, pChildRelativePath)) {
      // The parent must be a DStorageFile or a subclass, or the cast throws ClassCastException;
      // this holds in both branches.
      return new DPStorageFile((DStorageFile) pParentFolder, pChildRelativePath);
    } else {
      return new DStorageFile((DStorageFile) pParentFolder, pChildRelativePath);
    }
  }

  @Override
  public IStorageFile createStorageFileElevated(IStorageFile pParentFolder, String pChildRelativePath) {
    // Unlike the other factories this one skips the preferences check, so it always returns a
    // DStorageFile, built with the extra true argument.
    return new DStorageFile((DStorageFile) pParentFolder, pChildRelativePath, true);
  }

  @Override
  public OutputStream createStorageFileOutputStream(IStorageFile pStorageFile) throws FileNotFoundException {
    // Callers must pass a file created by this manager; any other IStorageFile implementation
    // fails the cast.
    DStorageFile dFile =  (DStorageFile) pStorageFile;
    return dFile.getOutputStream();
  }
  
  @Override
  public InputStream createStorageFileInputStream(IStorageFile pStorageFile) {
    DStorageFile dFile =  (DStorageFile) pStorageFile;
    return dFile.getInputStream();
  }
  
  private boolean isPreferenceFile(File pFSPath) {
    boolean bPreferenceFile = false;
    String filePath = pFSPath.getAbsolutePath();
    if (filePath.contains("preferences")) {
      bPreferenceFile = true;
    }
    return bPreferenceFile;
  }

  private boolean isPreferenceFile(IStorageFile pParentFolder, String pChildRelativePath) {
    boolean bPreferenceFile = false;
    String filePath = pParentFolder.getPath();
    // A match in either the parent path or the child name is enough: parent "/repo" with child
    // "preferences/x" counts.
    if (filePath.contains("preferences") || pChildRelativePath.contains("preferences")) {
      bPreferenceFile = true;
    }
    return bPreferenceFile;
  }
  private boolean isPreferenceFile(String path) {
    boolean bPreferenceFile = false;
    if (path.contains("preferences")) {
      bPreferenceFile = true;
    }
    return bPreferenceFile;
  }

}
