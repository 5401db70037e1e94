// Stand-in for the host server's designer API (not its real code): one entry (design note summary) of a design collection.
package com.ibm.designer.domino.napi;

import lotus.domino.standin.Note;
import lotus.domino.standin.NoteItem;

public class NotesCollectionEntry {

	private final Note mNote;

	public NotesCollectionEntry(Note pNote) {
		mNote = pNote;
	}

	public int getNoteClass() throws NotesAPIException {
		return mNote.getNoteClass();
	}

	public int getNoteID() throws NotesAPIException {
		return mNote.getNoteId();
	}

	public String getNoteUNID() throws NotesAPIException {
		return mNote.getUnid();
	}

	/** A summary value as text; a list is joined with '|', name first and aliases last ("name|alias"). */
	public String getItemValueAsString(String pName) throws NotesAPIException {
		StringBuilder sb = new StringBuilder();
		for (Object v : mNote.getValues(pName)) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append(NoteItem.text(v));
		}
		return sb.toString();
	}

	public void recycle() throws NotesAPIException {
	}
}
