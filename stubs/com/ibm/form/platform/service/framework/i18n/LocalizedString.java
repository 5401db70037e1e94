// Stand-in for the forms platform (not its real code): a message pattern from a properties bundle, shown in a chosen locale.
package com.ibm.form.platform.service.framework.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalizedString {

	private final String mText;
	private final String mBundleName;
	private final String mKey;
	private final ClassLoader mLoader;

	public LocalizedString(String pText) {
		this(pText, null, null, null);
	}

	LocalizedString(String pText, String pBundleName, String pKey, ClassLoader pLoader) {
		mText = pText;
		mBundleName = pBundleName;
		mKey = pKey;
		mLoader = pLoader;
	}

	/**
	 * The pattern in the given locale (null: the bundle's base file).
	 */
	String getPattern(Locale pLocale) {
		if (pLocale != null && mBundleName != null) {
			try {
				return ResourceBundle.getBundle(mBundleName, pLocale, mLoader).getString(mKey);
			} catch (MissingResourceException ex) {
				return mText;
			}
		}
		return mText;
	}

	/**
	 * The pattern in the given locale, formatted with the arguments.
	 */
	public String format(Locale pLocale, Object[] pArgs) {
		final Locale locale = pLocale == null ? Locale.getDefault() : pLocale;
		final String pattern = getPattern(pLocale);
		if (pattern == null) {
			return null;
		}
		return new MessageFormat(pattern, locale).format(pArgs == null ? new Object[0] : pArgs);
	}

	protected String render(Locale pLocale) {
		return getPattern(pLocale);
	}

	@Override
	public String toString() {
		return render(null);
	}

	public String toString(Locale pLocale) {
		return render(pLocale);
	}

	public String toStringAsApp() {
		return render(null);
	}

	public String toStringAsRequest() {
		return render(LocaleUtils.getRequestLocale());
	}
}
