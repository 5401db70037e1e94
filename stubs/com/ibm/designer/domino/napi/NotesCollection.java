// Stand-in for the host server's designer API (not its real code): the design collection of a database.
package com.ibm.designer.domino.napi;

import java.util.ArrayList;
import java.util.List;

import com.ibm.designer.domino.napi.util.NotesIterator;

import lotus.domino.standin.Note;

public class NotesCollection extends NotesHandle {

	private final List<Note> mNotes;

	public NotesCollection(List<Note> pNotes) {
		mNotes = pNotes;
	}

	/** Entries from pSkip on; the whole rest of the collection is returned whatever the count asked. */
	public NotesIterator readEntries(int pReturnMask, int pSkip, int pCount) throws NotesAPIException {
		List<Object> entries = new ArrayList<Object>();
		for (int i = Math.max(0, pSkip); i < mNotes.size(); i++) {
			entries.add(new NotesCollectionEntry(mNotes.get(i)));
		}
		return new NotesIterator(entries);
	}
}
