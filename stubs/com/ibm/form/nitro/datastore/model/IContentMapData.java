// Stand-in for the forms platform (not its real code): data-store model interface IContentMapData.
package com.ibm.form.nitro.datastore.model;

import java.util.Iterator;

public interface IContentMapData {
	IContentMap getContentMapByCMISPathByLatestVersion(String pOrganizationId, String pContentMapPath);
	Iterator<IContentMap> getContentMapsIgnoreEncoding(String pOrgId, String pAppId, int pAppVersion, String pPath, int pEnv, String pLanguageTag);
	void createContentMap(IContentMap pContentMap);
	void deleteContentMapByAppId(String pOrgId, String pUid);
	void deleteContentMapByAppIdAndVersion(String pOrgId, String pUid, int pAppVersion);
	Iterator<String> getLocalesForContentMap(String pOrgId, String pAppId, int pAppVersion, String pPath, int pEnv);
}
