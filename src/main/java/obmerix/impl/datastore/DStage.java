/*
 * Stage record holding the app, form and stage ids and a stage name through plain getters and
 * setters. The org id is fixed at "1". The start and read-only flags and setOrgId throw
 * NotImplementedException, so callers must not use them.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IStage;

import org.apache.commons.lang.NotImplementedException;

public class DStage implements IStage {

	private String mAppUid, mFormUid;
	private String mStageUid;
	private String mStageName;
	
	public DStage() {
	}

	public String getStageId() {
		return mStageUid;
	}

	public String getStageName() {
		return mStageName;
	}

	public String getOrgId() {
		// Constant, so the org cannot be changed; setOrgId throws instead of storing a value.
		return "1";
	}

	public String getAppId() {
		return mAppUid;
	}

	public String getFormId() {
		return mFormUid;
	}

	public boolean isStart() {
		throw new NotImplementedException();
	}

	public boolean isRO() {
		throw new NotImplementedException();
	}

	public void setStageName(String pStageName) {
		mStageName = pStageName;
	}

	public void setOrgId(String pString) {
		throw new NotImplementedException();
	}

	public void setAppId(String pAppId) {
		mAppUid = pAppId;
	}

	public void setFormId(String pFormId) {
		mFormUid = pFormId;
	}

	public void setStageId(String pStageId) {
		mStageUid = pStageId;
	}

	public void setStart(boolean pBoolean) {
		throw new NotImplementedException();
	}

	public void setRO(boolean pBoolean) {
		throw new NotImplementedException();
	}
}
