// Stand-in for the forms platform (not its real code): a failure reported to an application editor.
package com.ibm.form.nitro.service.exception;

public class EditUserException extends NitroException {
	private static final long serialVersionUID = 1L;

	public EditUserException(String pMessage) {
		super(pMessage);
	}

	public EditUserException(Throwable pCause) {
		super(pCause);
	}
}
