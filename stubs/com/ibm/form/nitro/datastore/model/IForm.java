// Stand-in for the forms platform (not its real code): data-store model interface IForm.
package com.ibm.form.nitro.datastore.model;

public interface IForm {
	String getFormId();
	String getAlias();
	String getLabel();
	boolean getIsDefault();
	void setAlias(String pAlias);
	void setIsDefault(boolean pIsDefault);
	void setLabel(String pLabel);
	String getAppId();
	void setFormOrder(int pFormOrder);
	int getFormOrder();
	void setFormShortId(String pString);
	String getFormShortId();
	void setAppId(String pAppId);
	void setFormId(String pFormId);
	void setOrgId(String pOrgId);
	String getOrgId();
}
