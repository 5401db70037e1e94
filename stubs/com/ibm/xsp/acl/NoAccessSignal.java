// Stand-in for the host server's Java API (not its real code): signals that the caller has no access (answered with an authentication challenge).
package com.ibm.xsp.acl;

public class NoAccessSignal extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NoAccessSignal() {
		super();
	}

	public NoAccessSignal(String pMessage) {
		super(pMessage);
	}
}
