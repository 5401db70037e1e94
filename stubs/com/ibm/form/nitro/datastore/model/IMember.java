// Stand-in for the forms platform (not its real code): data-store model interface IMember.
package com.ibm.form.nitro.datastore.model;

import java.sql.Timestamp;

public interface IMember {
	String getOrgId();
	void setOrgId(String pOrgId);
	Timestamp getLastUpdate();
	void setLastUpdate(Timestamp pLastUpdate);
	String getExtId();
}
