// Stand-in for the forms platform (not its real code): the platform configuration; keeps every setting it is given.
package com.ibm.form.nitro.service.config;

import com.ibm.form.nitro.service.security.ICredentialsRetriever;
import com.ibm.form.nitro.util.FakeComponentContext;
import com.ibm.form.platform.service.osgi.MimeTypeRegistryImpl;

import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

import org.osgi.service.cm.ConfigurationException;

/**
 * Settings are kept by name (case ignored) as text. Each typed getter reads the setting named like
 * it (getMaximumCachedUnids reads "maximumCachedUnids"); a missing or unreadable setting gives
 * false, 0 or "".
 */
public class NitroConfig {
	private final Map<String, String> mSettings = Collections.synchronizedMap(new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER));
	private final ProductBranding mProductBranding = new ProductBranding();
	private IRemindersSettings mRemindersSettings;
	private ICredentialsRetriever mCredentialsRetriever;

	/**
	 * Takes the component properties as settings.
	 */
	public void activate(FakeComponentContext pContext) {
		if (pContext != null) {
			putAll(pContext.getProperties());
		}
	}

	/**
	 * Adds or replaces the given settings; the others stay.
	 */
	public void updated(Dictionary<?, ?> pProperties) throws ConfigurationException {
		putAll(pProperties);
	}

	private void putAll(Dictionary<?, ?> pProperties) {
		if (pProperties == null) {
			return;
		}
		for (Enumeration<?> keys = pProperties.keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			Object value = pProperties.get(key);
			mSettings.put(String.valueOf(key), value == null ? null : String.valueOf(value));
		}
	}

	/**
	 * The setting of that name as given, or null.
	 */
	public String getProperty(String pName) {
		return mSettings.get(pName);
	}

	public void clearComplexConfigHashTables() {
	}

	public void setRemindersSettings(IRemindersSettings pRemindersSettings) {
		mRemindersSettings = pRemindersSettings;
	}

	public IRemindersSettings getRemindersSettings() {
		return mRemindersSettings;
	}

	public void setCredentialsRetriever(ICredentialsRetriever pCredentialsRetriever) {
		mCredentialsRetriever = pCredentialsRetriever;
	}

	public ICredentialsRetriever getCredentialsRetriever() {
		return mCredentialsRetriever;
	}

	public void setMimeTypeRegistry(MimeTypeRegistryImpl pMimeTypeRegistry) {
	}

	public ProductBranding getProductBranding() {
		return mProductBranding;
	}

	public FeatureSettings getFeatureSettings() {
		synchronized (mSettings) {
			Map<String, String> copy = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			copy.putAll(mSettings);
			return new FeatureSettings(copy);
		}
	}

	public boolean isEmailTraceEnabled() {
		return getBoolean("emailTraceEnabled");
	}

	public boolean isProtectSensitiveActions() {
		return getBoolean("protectSensitiveActions");
	}

	public String getBlockAnonAccess() {
		return getString("blockAnonAccess");
	}

	public int getMaximumCachedUserGroups() {
		return getInt("maximumCachedUserGroups");
	}

	public boolean getUseTxnsDeployment() {
		return getBoolean("useTxnsDeployment");
	}

	public int getUserGroupsCacheMinutes() {
		return getInt("userGroupsCacheMinutes");
	}

	public boolean isReturnUserIdForEmailWhenBlank() {
		return getBoolean("returnUserIdForEmailWhenBlank");
	}

	public boolean isUseDominoInternetMail() {
		return getBoolean("useDominoInternetMail");
	}

	public boolean isUseUserGroupsCache() {
		return getBoolean("useUserGroupsCache");
	}

	public boolean isUseEmailCache() {
		return getBoolean("useEmailCache");
	}

	public int getEmailCacheMinutes() {
		return getInt("emailCacheMinutes");
	}

	public int getMaximumCachedEmails() {
		return getInt("maximumCachedEmails");
	}

	public int getMaximumCachedUnids() {
		return getInt("maximumCachedUnids");
	}

	public String getDominoDataServiceExcludeAppsInPath() {
		return getString("dominoDataServiceExcludeAppsInPath");
	}

	public int getViewResponsesMaximumCount() {
		return getInt("viewResponsesMaximumCount");
	}

	private String getString(String pName) {
		String value = mSettings.get(pName);
		return value == null ? "" : value.trim();
	}

	private boolean getBoolean(String pName) {
		return Boolean.parseBoolean(getString(pName));
	}

	private int getInt(String pName) {
		try {
			return Integer.parseInt(getString(pName));
		} catch (NumberFormatException ex) {
			return 0;
		}
	}
}
