// Stand-in for the forms platform (not its real code): data-store model interface IStageData.
package com.ibm.form.nitro.datastore.model;

import java.util.Iterator;

public interface IStageData {
	IStage getStageByName(String pOrgId, String pAppId, String pFormId, String pStageName);
	Iterator<IStage> getStagesByFormId(String pOrgId, String pAppId, String pFormId);
	void createStage(IStage pStage);
	void deleteStageById(String pOrgId, String pAppId, String pFormId, String pStageId);
	void updateStage(IStage pDbStage);
}
