// Stand-in for the forms platform (not its real code): the locale of the request the current thread serves.
package com.ibm.form.platform.service.framework.i18n;

import java.util.Locale;

public final class LocaleUtils {

	private static final ThreadLocal<Locale> sRequestLocale = new ThreadLocal<Locale>();

	private LocaleUtils() {
	}

	public static Locale getRequestLocale() {
		final Locale locale = sRequestLocale.get();
		return locale == null ? Locale.getDefault() : locale;
	}

	/**
	 * Set by the request dispatcher for the duration of a request (null clears it).
	 */
	public static void setRequestLocale(Locale pLocale) {
		if (pLocale == null) {
			sRequestLocale.remove();
		} else {
			sRequestLocale.set(pLocale);
		}
	}
}
