// Stand-in for the forms platform (not its real code): data-store model interface IStageRole.
package com.ibm.form.nitro.datastore.model;

public interface IStageRole {
	void setCreatePerm(boolean pIsCreate);
	void setReadPerm(boolean pIsRead);
	void setUpdatePerm(boolean pIsUpdate);
	void setLimitedReadPerm(boolean pIsLimitedRead);
	void setDeletePerm(boolean pIsDelete);
	void setAppId(String pAppId);
	void setFormId(String pFormId);
	void setStageId(String pStageId);
	void setRoleId(String pRoleId);
	void setOrgId(String pOrgId);
	String getAppId();
	String getFormId();
	String getRoleId();
	String getStageId();
	String getOrgId();
	boolean isCreatePerm();
	boolean isReadPerm();
	boolean isUpdatePerm();
	boolean isDeletePerm();
	boolean isLimitedReadPerm();
}
