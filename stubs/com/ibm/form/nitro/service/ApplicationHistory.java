// Stand-in for the forms platform (not its real code): one entry of an application's history log.
package com.ibm.form.nitro.service;

import java.util.Date;

public class ApplicationHistory {
	private final String mHistoryId;
	private final String mAppId;
	private final Date mDate;
	private final String mType;
	private final String mCode;
	private final String mDescription;
	private final String mAuthor;

	public ApplicationHistory(String pHistoryId, String pAppId, Date pDate, String pType, String pCode, String pDescription,
			String pAuthor, String pAuthorName) {
		mHistoryId = pHistoryId;
		mAppId = pAppId;
		mDate = pDate;
		mType = pType;
		mCode = pCode;
		mDescription = pDescription;
		mAuthor = pAuthor;
	}

	public String getHistoryId() {
		return mHistoryId;
	}

	public String getAppId() {
		return mAppId;
	}

	public Date getDate() {
		return mDate;
	}

	public String getType() {
		return mType;
	}

	public String getCode() {
		return mCode;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getAuthor() {
		return mAuthor;
	}

}
