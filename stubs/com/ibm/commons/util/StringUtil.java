// Stand-in for the forms platform (not its real code): string helpers.
package com.ibm.commons.util;

public final class StringUtil {

	private StringUtil() {
	}

	public static boolean equalsIgnoreCase(String pFirst, String pSecond) {
		if (pFirst == null) {
			return pSecond == null;
		}
		return pFirst.equalsIgnoreCase(pSecond);
	}

	public static boolean isNotEmpty(String pText) {
		return pText != null && pText.length() > 0;
	}
}
