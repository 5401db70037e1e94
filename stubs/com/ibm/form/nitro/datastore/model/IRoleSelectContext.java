// Stand-in for the forms platform (not its real code): collects the record role assignments a data-store query finds.
package com.ibm.form.nitro.datastore.model;

public interface IRoleSelectContext {
	void addResult(String pRecordId, String pRoleId, String pMemberId, RoleMemberType pType);

	enum RoleMemberType {
		USER,
		GROUP
	}
}
