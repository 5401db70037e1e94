// Stand-in for the forms platform (not its real code): a failure reported to an application user.
package com.ibm.form.nitro.service.exception;

import com.ibm.form.platform.service.framework.i18n.LocalizedString;

public class UseUserException extends NitroException {
	private static final long serialVersionUID = 1L;

	public UseUserException(LocalizedString pMessage) {
		super(String.valueOf(pMessage));
	}

	public UseUserException(LocalizedString pMessage, Throwable pCause) {
		super(String.valueOf(pMessage), pCause);
	}
}
