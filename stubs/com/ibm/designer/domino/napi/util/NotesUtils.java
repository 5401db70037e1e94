// Stand-in for the host server's designer API (not its real code): design flag pattern tests.
package com.ibm.designer.domino.napi.util;

public final class NotesUtils {

	private NotesUtils() {
	}

	/**
	 * Tests a $Flags value against a pattern: "+abc" any of the characters present, "-abc" none of
	 * them, "*abc" all of them, "(+ab-cd*ef" every part true. An empty pattern always matches; a
	 * pattern without a leading operator needs all its characters.
	 */
	public static boolean CmemflagTestMultiple(String pFlags, String pPattern) {
		String flags = pFlags == null ? "" : pFlags;
		if (pPattern == null || pPattern.isEmpty()) {
			return true;
		}
		char first = pPattern.charAt(0);
		if (first == '(') {
			int i = 1;
			while (i < pPattern.length()) {
				char op = pPattern.charAt(i);
				int j = i + 1;
				while (j < pPattern.length() && !isOperator(pPattern.charAt(j))) {
					j++;
				}
				if (isOperator(op) && !test(flags, op, pPattern.substring(i + 1, j))) {
					return false;
				}
				i = j;
			}
			return true;
		}
		if (isOperator(first)) {
			return test(flags, first, pPattern.substring(1));
		}
		return test(flags, '*', pPattern);
	}

	private static boolean isOperator(char pChar) {
		return pChar == '+' || pChar == '-' || pChar == '*';
	}

	private static boolean test(String pFlags, char pOperator, String pChars) {
		if (pChars.isEmpty()) {
			return true;
		}
		int present = 0;
		for (int i = 0; i < pChars.length(); i++) {
			if (pFlags.indexOf(pChars.charAt(i)) >= 0) {
				present++;
			}
		}
		switch (pOperator) {
		case '+':
			return present > 0;
		case '-':
			return present == 0;
		default:
			return present == pChars.length();
		}
	}
}
