// Stand-in for the forms platform (not its real code): data-store model interface IAppPage.
package com.ibm.form.nitro.datastore.model;

public interface IAppPage {
	String getAppPageId();
	String getAlias();
	String getLabel();
	void setLabel(String pLabel);
	void setAppPageId(String pId);
	void setAlias(String pAlias);
	String getAppId();
	void setAppId(String pAppId);
	void setOrder(int pOrder);
	int getOrder();
	String getOrgId();
	void setOrgId(String pOrgId);
	boolean getIsDefault();
	void setIsDefault(boolean pIsDefault);
}
