// Stand-in for the forms platform (not its real code): data-store model interface ILocalStorageData.
package com.ibm.form.nitro.datastore.model;

import java.util.Iterator;

public interface ILocalStorageData {
	Iterator<ILocalStorage> listReducedByAppID(String pOrgId, String pAppId);
	ILocalStorage getByFileId(String pOrgId, String pAppId, String pFileId);
	void deleteByAppId(String pOrgId, String pAppId);
	void deleteById(String pOrgId, String pAppId, String pRecordId);
	void copyStorage(String pOrgId, String pSourceAppId, String pTargetAppId, String pTargetAuthorName);
	void createLocalStorage(ILocalStorage pLocalStorage);
}
