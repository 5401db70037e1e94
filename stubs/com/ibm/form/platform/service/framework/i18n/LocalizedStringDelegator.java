// Stand-in for the forms platform (not its real code): a message bound to its arguments.
package com.ibm.form.platform.service.framework.i18n;

import java.util.Locale;

public class LocalizedStringDelegator extends LocalizedString {

	private final LocalizedString mMessage;
	private final Object[] mArgs;

	public LocalizedStringDelegator(LocalizedString pMessage, Object[] pArgs) {
		super(null);
		mMessage = pMessage;
		mArgs = pArgs;
	}

	@Override
	public String format(Locale pLocale, Object[] pArgs) {
		return mMessage.format(pLocale, pArgs);
	}

	@Override
	protected String render(Locale pLocale) {
		return mMessage.format(pLocale, mArgs);
	}
}
