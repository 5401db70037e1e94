/*
 * Links local file storage to the builder Notes database. Reads and creates go to DAppUtils,
 * deletion by application runs against a view, and the remaining methods throw
 * NotImplementedException.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.ILocalStorage;
import com.ibm.form.nitro.datastore.model.ILocalStorageData;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;

import obmerix.util.NSFUtils;

import java.util.Iterator;

import lotus.domino.Database;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;
import lotus.domino.View;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;

public class DLocalStorageData implements ILocalStorageData {

 public DLocalStorageData() {
  // does nothing
 }

 public Iterator<ILocalStorage> listReducedByAppID(String pOrgId, String pAppId) {
  throw new NotImplementedException();
 }

 public ILocalStorage getByFileId(String pOrgId, String pAppId, String pFileId) {
  return DAppUtils.getByFileIdFromNSF(pOrgId, pAppId, pFileId);
 }

 public void deleteByAppId(String pOrgId, String pAppId) {
  View filesById = null;
  try {
   Database builderDb = DAppUtils.getBuilderDatabaseFromThreadCache();
   // Documents are found through the (filesByAppId) view keyed on the app id. A blank id skips the
   // delete entirely, so nothing is removed.
   filesById = builderDb.getView("(filesByAppId)");
   if (!StringUtils.isBlank(pAppId)) {
    // The true flag asks for an exact key match, so deleting one app id never removes files of
    // another id that merely starts with it. removeAll(true) deletes documents even if they
    // changed after being read.
    DocumentCollection col = filesById.getAllDocumentsByKey(pAppId, true);
    if (col.getCount() > 0) {
     col.removeAll(true);
    }
   }
  } catch (NotesException e) {
   // Notes failures surface as ServicesPlatformException, and the finally step still releases the
   // view.
   throw new ServicesPlatformException(e);
  } finally {
   NSFUtils.safeRecycle(filesById);
  }
 }

 public void deleteById(String pOrgId, String pAppId, String pRecordId) {
  throw new NotImplementedException();
 }

 public void copyStorage(String pOrgId, String pSourceAppId, String pTargetAppId, String pTargetAuthorName) {
  throw new NotImplementedException();
 }

 public void createLocalStorage(ILocalStorage pLocalStorage) {
  DAppUtils.createLocalNSFStorage(pLocalStorage);
 }

}
