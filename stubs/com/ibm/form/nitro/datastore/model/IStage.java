// Stand-in for the forms platform (not its real code): data-store model interface IStage.
package com.ibm.form.nitro.datastore.model;

public interface IStage {
	String getStageId();
	String getStageName();
	String getOrgId();
	String getAppId();
	String getFormId();
	boolean isStart();
	boolean isRO();
	void setStageName(String pStageName);
	void setOrgId(String pString);
	void setAppId(String pAppId);
	void setFormId(String pFormId);
	void setStageId(String pStageId);
	void setStart(boolean pBoolean);
	void setRO(boolean pBoolean);
}
