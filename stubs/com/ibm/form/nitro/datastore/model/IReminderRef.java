// Stand-in for the forms platform (not its real code): data-store model interface IReminderRef.
package com.ibm.form.nitro.datastore.model;

import java.util.Date;

public interface IReminderRef {
	IReminderRef copy();
	String getOrgId();
	void setOrgId(String pOrgId);
	String getAppId();
	void setAppId(String pAppId);
	String getFormId();
	void setFormId(String pFormId);
	String getRecordUUID();
	void setRecordUUID(String pRecordUUID);
	String getRecordDBID();
	void setRecordDBID(String pRecordDBID);
	Date getNextCheckTime();
	void setNextCheckTime(Date pNextCheckTime);
	Date getStageUpdatedTime();
	void setStageUpdatedTime(Date pStageUpdatedTime);
	Date getLastReminderTime();
	void setLastReminderTime(Date pLastReminderTime);
	void setCurrentStage(String pStage);
	String getCurrentStage();
	String getPreviousStage();
	void setPreviousStage(String pPrevStage);
	int hashCode();
	boolean equals(Object obj);
	String getMetaDueDate();
	void setMetaDueDate(String mMetaDueDate);
	String getMetaDueDateType();
	void setMetaDueDateType(String mMetaDueDateType);
	String getMetaWorkingDays();
	void setMetaWorkingDays(String mMetaWorkingDays);
	String getMetaFieldName();
	void setMetaFieldName(String mMetaFieldName);
}
