// Stand-in for the forms platform (not its real code): fills a messages class's LocalizedString fields from its properties bundle.
package com.ibm.form.platform.service.framework.i18n;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class LocalizedStringUtils {

	private LocalizedStringUtils() {
	}

	public static void initialize(String pBundleName, Class<?> pClass) {
		final ClassLoader loader = pClass.getClassLoader();
		ResourceBundle bundle = null;
		try {
			bundle = ResourceBundle.getBundle(pBundleName, Locale.ROOT, loader);
		} catch (MissingResourceException ex) {
			System.err.println("Message bundle " + pBundleName + " not found for " + pClass.getName());
		}
		for (final Field field : pClass.getDeclaredFields()) {
			final int mod = field.getModifiers();
			if (!Modifier.isStatic(mod) || !Modifier.isPublic(mod) || Modifier.isFinal(mod)
					|| field.getType() != LocalizedString.class) {
				continue;
			}
			final String key = field.getName();
			String text;
			if (bundle != null && bundle.containsKey(key)) {
				text = bundle.getString(key);
			} else {
				text = "Missing message: " + key + " in: " + pBundleName;
			}
			try {
				field.set(null, new LocalizedString(text, bundle == null ? null : pBundleName, key, loader));
			} catch (IllegalAccessException ex) {
				throw new IllegalStateException(ex);
			}
		}
	}
}
