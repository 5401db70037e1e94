// Stand-in for the forms platform (not its real code): helpers for mail addresses.
package com.ibm.form.nitro.service.common;

public class EmailUtils {

	/** Joins the addresses of a comma or semicolon separated list with ",", trimmed and without empty entries; null gives "". */
	public static String cleanupEmailAddressesString(String pAddresses) {
		if (pAddresses == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String address : pAddresses.split("[,;]")) {
			String trimmed = address.trim();
			if (!trimmed.isEmpty()) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(trimmed);
			}
		}
		return sb.toString();
	}
}
