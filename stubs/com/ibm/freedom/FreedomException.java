// Stand-in for the forms platform (not its real code): the exception of the forms runtime.
package com.ibm.freedom;

public class FreedomException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FreedomException(String pMessage) {
		super(pMessage);
	}

	public FreedomException(Throwable pCause) {
		super(pCause);
	}

	public FreedomException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
}
