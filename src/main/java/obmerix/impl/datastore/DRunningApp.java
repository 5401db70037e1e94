/*
 * Lightweight running-application record that keeps an org id (default "1"), an app uid, a name,
 * an uppercase name, a type (default 1) and created and updated timestamps. Description, tags,
 * activation dates, messages, deploy URL and creators return null, the version getters return 1,
 * and the matching setters keep nothing. The default launch id is worked out from the deployed
 * application source each time it is requested.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IRunningApp;
import com.ibm.form.nitro.datastore.model.IUser;
import com.ibm.form.nitro.source.application.ApplicationModelUtils;
import com.ibm.form.nitro.source.application.ApplicationSource;

import obmerix.Activator;

import java.sql.Timestamp;
import java.util.Date;

public class DRunningApp implements IRunningApp {
	private String mOrgId = "1";
	/**
	 * Set to the moment this object is built, whereas mCreated stays null until setCreated is
	 * called.
	 */
	private Timestamp mUpdated = new Timestamp(new Date().getTime());
	private String mUppercaseName;
	private String mUid;
	private short mType = 1;
	private String mName;
	private Timestamp mCreated;
	

	public DRunningApp() {
	}


	@Override
	public String retrievePrimaryKey() {
		return null;
	}

	@Override
	public String getOrgId() {
		return this.mOrgId;
	}

	/**
	 * Shares mUid with setAppId, so this stays null until setAppId has been called.
	 */
	@Override
	public String getAppId() {
		return this.mUid;
	}

	@Override
	public Timestamp getCreated() {
		return mCreated;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getName() {
		return this.mName;
	}

	@Override
	public short getType() {
		return this.mType;
	}

	@Override
	public String getTags() {
		return null;
	}

	@Override
	public Timestamp getUpdated() {
		return mUpdated;
	}
	public String getUppercaseName() {
		return mUppercaseName;
	}

	public void setCreated(Timestamp pCreated) {
		mCreated = pCreated;
	}


	public void setDescription(String pDescription) {
		
	}


	public void setName(String pName) {
		mName = pName;
	}


	public void setOrgId(String pOrgId) {
		this.mOrgId = pOrgId;
	}

	public void setUpdated(Timestamp pUpdated) {
		mUpdated = pUpdated;
	}
	public void setUppercaseName(String pUppercaseName) {
		mUppercaseName = pUppercaseName;
	}

	public void setSourceVersion(int pVersion) {}
	public int getSourceVersion() {
		return 1;
	}

	public int getAppVersion() {
		return 1;
	}

	public Date getActiveStartDate() {
		return null;
	}

	public Date getActiveEndDate() {
		return null;
	}

	public String getInactiveMessage() {
		return null;
	}

	public String getOnActiveNotify() {
		return null;
	}

	public String getOnDeactivateNotify() {
		return null;
	}

	public void setAppId(String pUid) {
		mUid = pUid;
	}

	public void setType(short pType) {
		mType = pType;
	}

	public void setActiveStartDate(Timestamp pTimestamp) {
		
	}

	public void setActiveEndDate(Timestamp pTimestamp) {
		
	}

	public void setInactiveMessage(String pInactiveMessage) {
		
	}

	public void setOnActiveNotify(String pId) {
		
	}

	public void setOnDeactivateNotify(String pId) {
		
	}

	public void setAppVersion(int pAppVersion) {
		
	}

	public void setDeployUrl(String pString) {
		
	}

	public String getDeployUrl() {
		return null;
	}

	public void addTag(String pString) {
		
	}


	/**
	 * Looks up the deployed source with org "1" and the current uid on every call, ignoring
	 * mOrgId; setDeployedDefaultLaunchId has no effect on what this returns.
	 */
	public String getDeployedDefaultLaunchId() {
		ApplicationSource appSource = Activator.getApplicationSourceService().getDeployedSource("1", mUid);
		return ApplicationModelUtils.getDefaultLaunchName(appSource);
	}


	public IUser getCreatedBy() {
		return null;
	}


	public IUser getLastModifiedBy() {
		return null;
	}

	public void setDeployedDefaultLaunchId(String pDeployedDefaultLaunchId) {
		
	}

}
