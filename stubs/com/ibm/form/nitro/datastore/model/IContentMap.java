// Stand-in for the forms platform (not its real code): data-store model interface IContentMap.
package com.ibm.form.nitro.datastore.model;

public interface IContentMap {
	String getOrgId();
	void setOrgId(String pOrgId);
	String getAppId();
	void setAppId(String pUid);
	int getAppVersion();
	void setAppVersion(int pAppVersion);
	String getEncoding();
	void setEncoding(String pEncoding);
	String getPath();
	void setPath(String pPath);
	String getLocale();
	void setLocale(String pLang);
	String getCmisPath();
	void setCmisPath(String pCmisPath);
	String getCmisVersion();
	void setCmisVersion(String pVersion);
	String getContentType();
	int getContentLength();
	void setContentLength(int pLength);
	void setContentType(String pContentType);
	int getEnv();
	void setEnv(int pIntValue);
	String getETag();
	void setETag(String pEtag);
}
