// Stand-in for the forms platform (not its real code): thrown by members that are not implemented.
package com.ibm.commons.util;

public class NotImplementedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NotImplementedException() {
		super();
	}
}
