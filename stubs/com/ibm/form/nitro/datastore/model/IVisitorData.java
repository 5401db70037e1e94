// Stand-in for the forms platform (not its real code): data-store model interface IVisitorData.
package com.ibm.form.nitro.datastore.model;

public interface IVisitorData {
	Boolean isVisitor(String pUserId, String pOrgId);
	int createVisitor(String pOrgId, String pUserId, String pVisitorOrgId);
	void deleteVisitorByUserIdAndOrgId(String pUserId, String pOrgId);
}
