// Stand-in for the forms platform (not its real code): the platform's unchecked exception, with a plain or localized message and a cause.
package com.ibm.form.platform.service.framework.exception;

import com.ibm.form.platform.service.framework.i18n.LocaleUtils;
import com.ibm.form.platform.service.framework.i18n.LocalizedString;

public class ServicesPlatformException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final LocalizedString mLocalizedMessage;
	private final Object[] mArgs;

	public ServicesPlatformException() {
		super();
		mLocalizedMessage = null;
		mArgs = null;
	}

	public ServicesPlatformException(Throwable pCause) {
		super(pCause);
		mLocalizedMessage = null;
		mArgs = null;
	}

	public ServicesPlatformException(String pMessage) {
		super(pMessage);
		mLocalizedMessage = null;
		mArgs = null;
	}

	public ServicesPlatformException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
		mLocalizedMessage = null;
		mArgs = null;
	}

	public ServicesPlatformException(LocalizedString pMessage) {
		this(pMessage, null, null);
	}

	public ServicesPlatformException(LocalizedString pMessage, Throwable pCause) {
		this(pMessage, null, pCause);
	}

	public ServicesPlatformException(LocalizedString pMessage, Object[] pArgs) {
		this(pMessage, pArgs, null);
	}

	public ServicesPlatformException(LocalizedString pMessage, Object[] pArgs, Throwable pCause) {
		super(pMessage == null ? null : pMessage.format(null, pArgs), pCause);
		mLocalizedMessage = pMessage;
		mArgs = pArgs;
	}

	@Override
	public String getLocalizedMessage() {
		if (mLocalizedMessage != null) {
			return mLocalizedMessage.format(LocaleUtils.getRequestLocale(), mArgs);
		}
		return super.getLocalizedMessage();
	}
}
