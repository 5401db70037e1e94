// Stand-in for the forms platform (not its real code): data-store model interface IRunningApp.
package com.ibm.form.nitro.datastore.model;

import java.sql.Timestamp;
import java.util.Date;

public interface IRunningApp {
	String retrievePrimaryKey();
	String getOrgId();
	String getAppId();
	Timestamp getCreated();
	String getDescription();
	String getName();
	short getType();
	String getTags();
	Timestamp getUpdated();
	String getUppercaseName();
	void setCreated(Timestamp pCreated);
	void setDescription(String pDescription);
	void setName(String pName);
	void setOrgId(String pOrgId);
	void setUpdated(Timestamp pUpdated);
	void setUppercaseName(String pUppercaseName);
	void setSourceVersion(int pVersion);
	int getSourceVersion();
	int getAppVersion();
	Date getActiveStartDate();
	Date getActiveEndDate();
	String getInactiveMessage();
	String getOnActiveNotify();
	String getOnDeactivateNotify();
	void setAppId(String pUid);
	void setType(short pType);
	void setActiveStartDate(Timestamp pTimestamp);
	void setActiveEndDate(Timestamp pTimestamp);
	void setInactiveMessage(String pInactiveMessage);
	void setOnActiveNotify(String pId);
	void setOnDeactivateNotify(String pId);
	void setAppVersion(int pAppVersion);
	void setDeployUrl(String pString);
	String getDeployUrl();
	void addTag(String pString);
	String getDeployedDefaultLaunchId();
	IUser getCreatedBy();
	IUser getLastModifiedBy();
	void setDeployedDefaultLaunchId(String pDeployedDefaultLaunchId);
}
