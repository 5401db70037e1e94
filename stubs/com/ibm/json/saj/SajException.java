// Stand-in for the forms platform (not its real code): error raised while building, reading or writing JSON.
package com.ibm.json.saj;

public class SajException extends Exception {
	private static final long serialVersionUID = 1L;

	public SajException(String pMessage) {
		super(pMessage);
	}

	public SajException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
}
