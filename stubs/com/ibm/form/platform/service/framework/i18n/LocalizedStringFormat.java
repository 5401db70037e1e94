// Stand-in for the forms platform (not its real code): formats a message with its arguments.
package com.ibm.form.platform.service.framework.i18n;

public final class LocalizedStringFormat {

	private LocalizedStringFormat() {
	}

	public static String bind(LocalizedString pMessage, Object... pArgs) {
		return pMessage.format(null, pArgs);
	}
}
