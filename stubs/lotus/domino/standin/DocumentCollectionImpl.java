// Stand-in for the host server's Java API (not its real code): a snapshot collection of documents.
package lotus.domino.standin;

import java.util.ArrayList;
import java.util.List;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;

public class DocumentCollectionImpl implements DocumentCollection {
	private final Database mDb;
	private final List<Note> mNotes;
	private int mCurrent = -1;

	public DocumentCollectionImpl(Database pDb, List<Note> pNotes) {
		mDb = pDb;
		mNotes = new ArrayList<>(pNotes);
	}

	public synchronized List<Note> getNotes() {
		return new ArrayList<>(mNotes);
	}

	private Document at(int pIndex) {
		mCurrent = pIndex;
		return pIndex >= 0 && pIndex < mNotes.size() ? DocumentImpl.wrap(mDb, mNotes.get(pIndex)) : null;
	}

	@Override
	public synchronized int getCount() throws NotesException {
		return mNotes.size();
	}

	@Override
	public synchronized Document getFirstDocument() throws NotesException {
		return at(0);
	}

	@Override
	public synchronized Document getNextDocument(Document pDoc) throws NotesException {
		return at(mNotes.indexOf(((DocumentImpl) pDoc).getNote()) + 1);
	}

	@Override
	public synchronized Document getNextDocument() throws NotesException {
		return at(mCurrent + 1);
	}

	@Override
	public synchronized void addDocument(Document pDoc) throws NotesException {
		Note n = ((DocumentImpl) pDoc).getNote();
		if (!mNotes.contains(n)) {
			mNotes.add(n);
		}
	}

	@Override
	public synchronized void removeAll(boolean pForce) throws NotesException {
		for (Note n : mNotes) {
			DocumentImpl.wrap(mDb, n).remove(pForce);
		}
		mNotes.clear();
	}

	@Override
	public Database getParent() throws NotesException {
		return mDb;
	}

	/**
	 * Empty. In Domino, recycle frees the native collection behind this object.
	 */
	@Override
	public void recycle() throws NotesException {
	}
}
