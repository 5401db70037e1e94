// Stand-in for the forms platform (not its real code): encoders for text placed into web pages.
package com.ibm.form.nitro.common.web;

public class WebEncoding {

	/** Escapes the characters that end or break an HTML attribute value. */
	public static String escapeHtmlAttributeRetainVariables(String pValue) {
		if (pValue == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(pValue.length());
		for (int i = 0; i < pValue.length(); i++) {
			char c = pValue.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Leaves the value as it is. */
	public static String noop(String pValue) {
		return pValue;
	}
}
