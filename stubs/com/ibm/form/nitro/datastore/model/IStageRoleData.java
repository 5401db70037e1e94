// Stand-in for the forms platform (not its real code): data-store model interface IStageRoleData.
package com.ibm.form.nitro.datastore.model;

public interface IStageRoleData {
	IStageRole getStageRoleById(String pOrgId, String pAppId, String pFormId, String pStageId, String pRoleId);
	void updateStageRole(IStageRole pStageRole);
	void createStageRole(IStageRole pStageRole);
	void deleteStageRole(IStageRole pStageRole);
}
