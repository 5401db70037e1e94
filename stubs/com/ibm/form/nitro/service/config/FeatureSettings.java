// Stand-in for the forms platform (not its real code): feature switches, read from the configuration settings named after each feature.
package com.ibm.form.nitro.service.config;

import java.util.Map;

public class FeatureSettings {
	public enum Feature {
		VIEW_DATA_COUNT_RECORDS, WRITE_DOMINO_RICHTEXT
	}

	private final Map<String, String> mSettings;

	FeatureSettings(Map<String, String> pSettings) {
		mSettings = pSettings;
	}

	/**
	 * True when the setting of the feature's name is "true", "enabled", "yes" or "1" (any case);
	 * it then holds for every user.
	 */
	public boolean isFeatureEnabled(Feature pFeature, String pUserName) {
		String value = mSettings.get(pFeature.name());
		if (value == null) {
			return false;
		}
		value = value.trim();
		return "true".equalsIgnoreCase(value) || "enabled".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "1".equals(value);
	}
}
