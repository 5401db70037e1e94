// Stand-in for the forms platform (not its real code): data-store model interface IOrg.
package com.ibm.form.nitro.datastore.model;

public interface IOrg {
	String getOrgId();
	String getOrgValue();
	String getExtId();
	void setOrgId(String pOrgId);
	void setExtId(String pExtId);
	void setOrgValue(String pOrgValue);
}
