// Stand-in for the forms platform (not its real code): helpers for rich text coming from users.
package com.ibm.form.nitro.service.common;

import org.jsoup.Jsoup;

public class RichTextSecurityUtils {

	/** The plain text of an HTML fragment. */
	public static String getTextFromHtmlFragment(String pHtml) {
		if (pHtml == null) {
			return null;
		}
		return Jsoup.parseBodyFragment(pHtml).text();
	}
}
