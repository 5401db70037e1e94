// Stand-in for the forms platform (not its real code): one hit of a full-text search of records.
package com.ibm.form.nitro.service.ftsearch;

import java.sql.Timestamp;

public interface IFtSearchResult {
	String getOrgId();

	void setOrgId(String pOrgId);

	String getAppId();

	void setAppId(String pAppId);

	String getFormId();

	void setFormId(String pFormId);

	int getResultScore();

	void setResultScore(int pResultScore);

	String getRecordId();

	void setRecordId(String pRecordId);

	Timestamp getCreatedOn();

	void setCreatedOn(Timestamp pCreatedOn);

	Timestamp getLastModified();

	void setLastModified(Timestamp pLastModified);

	String getAuthorUserName();

	void setAuthorUserName(String pAuthorUserName);

	String getStage();

	void setStage(String pStage);
}
