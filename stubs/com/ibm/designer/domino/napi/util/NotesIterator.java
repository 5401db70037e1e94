// Stand-in for the host server's designer API (not its real code): iterates the entries read from a collection.
package com.ibm.designer.domino.napi.util;

import java.util.List;

import com.ibm.designer.domino.napi.NotesAPIException;

public class NotesIterator {

	private final List<Object> mEntries;
	private int mPos;

	public NotesIterator(List<Object> pEntries) {
		mEntries = pEntries;
	}

	public boolean hasNext() throws NotesAPIException {
		return mPos < mEntries.size();
	}

	public Object next() throws NotesAPIException {
		if (mPos >= mEntries.size()) {
			throw new NotesAPIException("No more entries");
		}
		return mEntries.get(mPos++);
	}

	public void recycle() throws NotesAPIException {
	}
}
