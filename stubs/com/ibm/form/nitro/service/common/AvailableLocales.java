// Stand-in for the forms platform (not its real code): finds the locales a message bundle has translations for.
package com.ibm.form.nitro.service.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import com.ibm.icu.util.ULocale;

public class AvailableLocales {

	/** The root locale plus every locale whose properties file of pBundleName is found next to pClass. */
	public static Collection<ULocale> scanForSupportedLocales(String pBundleName, Class<?> pClass) {
		List<ULocale> result = new ArrayList<ULocale>();
		ClassLoader loader = pClass.getClassLoader();
		String base = pBundleName.replace('.', '/');
		if (loader == null) {
			return result;
		}
		if (loader.getResource(base + ".properties") != null) {
			result.add(ULocale.ROOT);
		}
		for (Locale locale : Locale.getAvailableLocales()) {
			String suffix = locale.toString();
			if (!suffix.isEmpty() && loader.getResource(base + "_" + suffix + ".properties") != null) {
				result.add(ULocale.forLocale(locale));
			}
		}
		return result;
	}
}
