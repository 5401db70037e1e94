// Stand-in for the host server's designer API (not its real code): the base of the designer API objects that are recycled.
package com.ibm.designer.domino.napi;

public abstract class NotesHandle {

	public void recycle() throws NotesAPIException {
	}
}
