// Stand-in for the forms platform (not its real code): data-store model interface IApplicationAccessData.
package com.ibm.form.nitro.datastore.model;

public interface IApplicationAccessData {
	IApplicationAccess getApplicationAccess(String pAppId);
	int updateApplicationAccess(IApplicationAccess pAccess);
	int createApplicationAccess(IApplicationAccess pAccess);
	int deleteApplicationAccess(IApplicationAccess pAccess);
}
