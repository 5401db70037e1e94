/*
 * Plain mutable holder for one configuration record, carrying setting, service and credential
 * fields plus a list of consumers. Each getter returns the field as stored, and each setter
 * assigns its argument directly with no validation, conversion or copying. So null is accepted
 * everywhere, and every field starts as null until set.
 */
package obmerix.impl.config;

import java.util.List;

public class DConfig {
	private String mUnid;
	private String mSettingName;
	private String mSettingDescription;
	private String mSettingValue;
	private String mPrevSettingValues;
	/**
	 * Kept as text, not a boolean; no conversion to a flag happens in this class.
	 */
	private String mEnabled;


	private String mSettingVersion;

	private String mRecallSetting;

	private String mServiceName;
	private String mServiceDescription;
	/**
	 * Held as raw text; nothing here parses or checks the XML.
	 */
	private String mServiceXmlContent;

	private String mAlias;
	private String mCredDescription;

	private String mUserName;
	/**
	 * setPassword stores the caller's array itself and getPassword returns that same array, so
	 * changes made through either reference are seen by both.
	 */
	private char[] mPassword;

	/**
	 * The list object itself is stored, so later changes to the caller's list show up through
	 * getConsumers.
	 */
	private List<String> mConsumers;

	public String getUnid() {
		return mUnid;
	}
	public void setUnid(final String pUnid) {
		mUnid = pUnid;
	}

	public String getSettingName() {
		return mSettingName;
	}
	public void setSettingName(final String pSettingName) {
		mSettingName = pSettingName;
	}

	public String getSettingDescription() {
		return mSettingDescription;
	}

	public void setSettingDescription(final String pSettingDescriptions) {
		mSettingDescription = pSettingDescriptions;
	}

	public String getSettingValue() {
		return mSettingValue;
	}

	public void setSettingValue(final String pSettingValue) {
		mSettingValue = pSettingValue;
	}

	public String getPrevSettingValues() {
		return mPrevSettingValues;
	}

	public void setPrevSettingValues(final String pPrevSettingValue) {
		mPrevSettingValues = pPrevSettingValue;
	}

	public String getEnabled() {
		return mEnabled;
	}

	public void setEnabled(String pEnabled) {
		mEnabled = pEnabled;
	}

	public String getServiceName() {
		return mServiceName;
	}

	public void setServiceName(String pName) {
		mServiceName = pName;
	}

	public String getServiceDescription() {
		return mServiceDescription;
	}

	public void setServiceDescription(String pDescription) {
		mServiceDescription = pDescription;
	}

	public String getServiceXmlContent() {
		return mServiceXmlContent;
	}

	public void setServiceXmlContent(String pXmlContent) {
		mServiceXmlContent = pXmlContent;
	}

	public String getAlias() {
		return mAlias;
	}

	public void setAlias(String pAlias) {
		mAlias = pAlias;
	}

	public String getCredDescription() {
		return mCredDescription;
	}

	public void setCredDescription(String pDescription) {
		mCredDescription = pDescription;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String pUserName) {
		mUserName = pUserName;
	}

	public char[] getPassword() {
		return mPassword;
	}

	public void setPassword(char[] pPassword) {
		mPassword = pPassword;
	}

	public List<String> getConsumers() {
		return mConsumers;
	}

	public void setConsumers(List<String> pConsumers) {
		mConsumers = pConsumers;
	}

	public String getSettingVersion() {
		return mSettingVersion;
	}

	public void setSettingVersion(String pSettingVersion) {
		mSettingVersion = pSettingVersion;
	}

	public String getRecallSetting() {
		return mRecallSetting;
	}

	public void setRecallSetting(String pRecallSetting) {
		mRecallSetting = pRecallSetting;
	}

}
