// Stand-in for the host server's designer API (not its real code): an item of a note, seen through the designer API.
package com.ibm.designer.domino.napi;

import lotus.domino.standin.NoteItem;

public class NotesItem extends NotesHandle {

	private final NoteItem mItem;

	public NotesItem(NoteItem pItem) {
		mItem = pItem;
	}

	public int getValueAsInteger() throws NotesAPIException {
		if (mItem.values.isEmpty()) {
			return 0;
		}
		Object v = mItem.values.get(0);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		try {
			return (int) Double.parseDouble(NoteItem.text(v).trim());
		} catch (NumberFormatException ex) {
			throw new NotesAPIException("Item " + mItem.name + " is not a number");
		}
	}
}
