// Stand-in for the forms platform (not its real code): data-store model interface IAppStats.
package com.ibm.form.nitro.datastore.model;

import java.sql.Timestamp;
import java.util.Vector;

public interface IAppStats {
	String getDeployedAppTitle();
	void setDeployedAppTitle(String pPendingName);
	Timestamp getLastStatsUpdates();
	void setLastStatsUpdates(Timestamp pLastStatsUpdates);
	Vector getAppReaderNames();
	void setAppReaderNames(Vector pAppReaderNames);
	String getOrgId();
	void setOrgId(String pOrgId);
	String getAppId();
	void setAppId(String pAppId);
	String getFormUid();
	void setFormUid(String pFormUid);
	String getTableName();
	void setTableName(String pTableName);
	Long getRecordCount();
	Long getRecordCountNotNull();
	void setRecordCount(Long pRecordCount);
	Timestamp getLastRecordCreated();
	void setLastRecordCreated(Timestamp pLastRecordCreated);
	Timestamp getLastRecordUpdated();
	void setLastRecordUpdated(Timestamp pLastRecordUpdated);
	Long getAttachmentCount();
	Long getAttachmentCountNotNull();
	void setAttachmentCount(Long pAttachmentCount);
	Long getAttachmentSize();
	Long getAttachmentSizeNotNull();
	void setAttachmentSize(Long pAttachmentSize);
	String getAppUid();
	void setAppUid(String pAppUid);
	String getSavedAppTitle();
	void setSavedAppTitle(String pAppLabel);
	String getAppStatus();
	void setAppStatus(String pAppStatus);
	Timestamp getAppLastModified();
	void setAppLastModified(Timestamp pAppLastModified);
	void setAppCreatorId(String pAppCreatorId);
	String getAppCreatorLoginId();
	String getAppCreatorEmail();
	String getAppCreatorDisplayName();
	void setAppCreatorLoginId(String pAppCreaterLoginId);
	void setAppCreatorEmail(String pAppCreatorEmail);
	void setAppCreatorDisplayName(String pAppCreatorDisplayName);
	void setAppCreated(Timestamp pAppCreatedTime);
	Timestamp getAppCreated();
	int getFormCount();
	void setFormCount(int pFormCount);
	String getFormAlias();
	void setFormAlias(String pFormAlias);
	String getFormLabel();
	void setFormLabel(String pFormLabel);
}
