// Stand-in for the forms platform (not its real code): the unchecked exception of platform services.
package com.ibm.form.nitro.service.exception;

public class NitroException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NitroException(String pMessage) {
		super(pMessage);
	}

	public NitroException(Throwable pCause) {
		super(pCause);
	}

	public NitroException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
}
