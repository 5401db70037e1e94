// Stand-in for the forms platform (not its real code): data-store model interface IRecordGroupRole.
package com.ibm.form.nitro.datastore.model;

public interface IRecordGroupRole {
	String getAppId();
	String getFormId();
	String getRecordId();
	String getRoleId();
	String getOrgId();
	void setAppId(String appId);
	void setFormId(String formId);
	void setRecordId(String recordId);
	void setRoleId(String roleId);
	void setOrgId(String orgId);
	String getGroupId();
	void setGroupId(String pString);
}
