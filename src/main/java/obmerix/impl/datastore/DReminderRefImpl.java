/*
 * Holds one reminder reference: the ids that locate a record (org, app, form, record UUID and
 * record DB id), its current and previous stage names, three timestamps, and four string due-date
 * settings, each kept in a mutable field with a plain getter and setter. The four-argument
 * constructor fills only the locating ids, while the full constructor fills every field and is
 * what copy uses to clone an instance. Equality and hashing use only the app id and the record
 * UUID, so two references to the same record in the same app count as one in sets and maps.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IReminderRef;

import java.util.Date;
import java.util.Objects;

public class DReminderRefImpl implements IReminderRef {

	/**
	 * Every field starts null, so a reference built with the short constructor returns null from
	 * every getter except the four ids it was given.
	 */
	private String mOrgId = null;
	private String mAppId = null;
	private String mFormId = null;
	private String mRecordUUID = null;
	private String mRecordDBID = null;
	private String mCurrentStage = null;
	private Date mNextCheckTime = null;
	private Date mStageUpdatedTime = null;
	private Date mLastReminderTime = null;
	private String mPreviousStage = null;
	
	/**
	 * These four have no initializer but still default to null by Java rules, the same as the
	 * fields above.
	 */
	private String mMetaDueDate;
	private String mMetaDueDateType;
	private String mMetaWorkingDays;
	private String mMetaFieldName;


	/**
	 * Leaves the record DB id, both stages, all three times and the meta settings null; the
	 * setters must fill them in afterwards.
	 */
	public DReminderRefImpl(String pOrgId, String pAppId, String pFormid, String pRecordUUID) {
		this.mOrgId = pOrgId;
		this.mAppId = pAppId;
		this.mFormId = pFormid;
		this.mRecordUUID = pRecordUUID;
	}

	/**
	 * Stores each argument as given, so the Date objects are held by reference and are shared with
	 * the caller.
	 */
	public DReminderRefImpl(String pOrgId, String pAppId, String pFormid, String pRecordUUID, String pRecId, Date pNextCheckTime, Date pStageUpdatedTime, Date pLastReminderTime, String pCurrentStage, String pPreviousStage, String pDueDate, String pDueDateType, String pWorkingDays, String pFieldName) {
		this.mOrgId = pOrgId;
		this.mAppId = pAppId;
		this.mFormId = pFormid;
		this.mRecordUUID = pRecordUUID;
		this.mRecordDBID = pRecId;
		this.mNextCheckTime = pNextCheckTime;
		this.mStageUpdatedTime = pStageUpdatedTime;
		this.mLastReminderTime = pLastReminderTime;
		this.mCurrentStage = pCurrentStage;
		this.mPreviousStage = pPreviousStage;
		this.mMetaDueDate = pDueDate;
		this.mMetaDueDateType = pDueDateType;
		this.mMetaWorkingDays = pWorkingDays;
		this.mMetaFieldName = pFieldName;
	}


	/**
	 * The copy is equal to this object under equals, since it has the same app id and record UUID.
	 * Its Date fields point to the same Date objects, so calling setTime on a date from one
	 * changes the other, while a setter that swaps in a new Date affects only the object it is
	 * called on.
	 */
	public IReminderRef copy() {
		IReminderRef retReminderRef = new DReminderRefImpl(this.mOrgId, this.mAppId, this.mFormId, this.mRecordUUID, this.mRecordDBID, this.mNextCheckTime, this.mStageUpdatedTime, this.mLastReminderTime, this.mCurrentStage, this.mPreviousStage, this.mMetaDueDate, this.mMetaDueDateType, this.mMetaWorkingDays, this.mMetaFieldName);
		return retReminderRef;
	}

	
	public String getOrgId() {
		return this.mOrgId;
	}
	public void setOrgId(String pOrgId) {
		this.mOrgId = pOrgId;
	}

	public String getAppId() {
		return this.mAppId;
	}
	public void setAppId(String pAppId) {
		this.mAppId = pAppId;
	}

	public String getFormId() {
		return this.mFormId;
	}
	public void setFormId(String pFormId) {
		this.mFormId = pFormId;
	}

	public String getRecordUUID() {
		return this.mRecordUUID;
	}
	public void setRecordUUID(String pRecordUUID) {
		this.mRecordUUID = pRecordUUID;
	}

	public String getRecordDBID() {
		return this.mRecordDBID;
	}
	public void setRecordDBID(String pRecordDBID) {
		this.mRecordDBID = pRecordDBID;
	}

	public Date getNextCheckTime() {
		return this.mNextCheckTime;
	}
	public void setNextCheckTime(Date pNextCheckTime) {
		this.mNextCheckTime = pNextCheckTime;
	}

	public Date getStageUpdatedTime() {
		return this.mStageUpdatedTime;
	}
	public void setStageUpdatedTime(Date pStageUpdatedTime) {
		this.mStageUpdatedTime = pStageUpdatedTime;
	}

	public Date getLastReminderTime() {
		return this.mLastReminderTime;
	}
	public void setLastReminderTime(Date pLastReminderTime) {
		this.mLastReminderTime = pLastReminderTime;
	}

	public void setCurrentStage(String pStage) {
		mCurrentStage = pStage;
	}
	public String getCurrentStage() {
		return mCurrentStage;
	}

	public String getPreviousStage() {
		return this.mPreviousStage;
	}
	public void setPreviousStage(String pPrevStage) {
		mPreviousStage = pPrevStage;
	}

	

	/**
	 * Hashes the same two fields that equals compares, so equal references land in the same
	 * bucket; changing the app id or record UUID while the object sits in a hash set or map key
	 * breaks lookups.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(mAppId, mRecordUUID);
	}

	@Override
	public boolean equals(Object obj) {
		// Org, form, DB id, stages and times are ignored, so refs with app "A" and UUID "u" are
		// equal even when their forms differ. Objects.equals counts two nulls as equal, and the
		// getClass check makes a subclass instance never equal to a plain one.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DReminderRefImpl other = (DReminderRefImpl) obj;
		return Objects.equals(mAppId, other.mAppId) && Objects.equals(mRecordUUID, other.mRecordUUID);
	}
	
	public String getMetaDueDate() {
		return mMetaDueDate;
	}

	/**
	 * The parameter has the same name as the field, so the this prefix is what makes the
	 * assignment reach the field.
	 */
	public void setMetaDueDate(String mMetaDueDate) {
		this.mMetaDueDate = mMetaDueDate;
	}

	public String getMetaDueDateType() {
		return mMetaDueDateType;
	}

	public void setMetaDueDateType(String mMetaDueDateType) {
		this.mMetaDueDateType = mMetaDueDateType;
	}

	public String getMetaWorkingDays() {
		return mMetaWorkingDays;
	}

	public void setMetaWorkingDays(String mMetaWorkingDays) {
		this.mMetaWorkingDays = mMetaWorkingDays;
	}

	public String getMetaFieldName() {
		return mMetaFieldName;
	}

	public void setMetaFieldName(String mMetaFieldName) {
		this.mMetaFieldName = mMetaFieldName;
	}	
}
