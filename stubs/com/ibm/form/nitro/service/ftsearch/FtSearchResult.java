// Stand-in for the forms platform (not its real code): one hit of a full-text search of records, as plain values.
package com.ibm.form.nitro.service.ftsearch;

import java.sql.Timestamp;

public class FtSearchResult implements IFtSearchResult {
	private String mOrgId;
	private String mAppId;
	private String mFormId;
	private int mResultScore;
	private String mRecordId;
	private Timestamp mCreatedOn;
	private Timestamp mLastModified;
	private String mAuthorUserName;
	private String mStage;

	@Override
	public String getOrgId() {
		return mOrgId;
	}

	@Override
	public void setOrgId(String pOrgId) {
		mOrgId = pOrgId;
	}

	@Override
	public String getAppId() {
		return mAppId;
	}

	@Override
	public void setAppId(String pAppId) {
		mAppId = pAppId;
	}

	@Override
	public String getFormId() {
		return mFormId;
	}

	@Override
	public void setFormId(String pFormId) {
		mFormId = pFormId;
	}

	@Override
	public int getResultScore() {
		return mResultScore;
	}

	@Override
	public void setResultScore(int pResultScore) {
		mResultScore = pResultScore;
	}

	@Override
	public String getRecordId() {
		return mRecordId;
	}

	@Override
	public void setRecordId(String pRecordId) {
		mRecordId = pRecordId;
	}

	@Override
	public Timestamp getCreatedOn() {
		return mCreatedOn;
	}

	@Override
	public void setCreatedOn(Timestamp pCreatedOn) {
		mCreatedOn = pCreatedOn;
	}

	@Override
	public Timestamp getLastModified() {
		return mLastModified;
	}

	@Override
	public void setLastModified(Timestamp pLastModified) {
		mLastModified = pLastModified;
	}

	@Override
	public String getAuthorUserName() {
		return mAuthorUserName;
	}

	@Override
	public void setAuthorUserName(String pAuthorUserName) {
		mAuthorUserName = pAuthorUserName;
	}

	@Override
	public String getStage() {
		return mStage;
	}

	@Override
	public void setStage(String pStage) {
		mStage = pStage;
	}
}
