// Stand-in for the host server's designer API (not its real code): the checked error of every designer API call.
package com.ibm.designer.domino.napi;

public class NotesAPIException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotesAPIException(String pMessage) {
		super(pMessage);
	}
}
