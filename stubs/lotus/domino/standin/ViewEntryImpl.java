// Stand-in for the host server's Java API (not its real code): one row of a view (a document or a category).
package lotus.domino.standin;

import java.util.Vector;

import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.ViewEntry;

public class ViewEntryImpl implements ViewEntry {
	private final ViewImpl mView;
	final ViewImpl.Row mRow;

	ViewEntryImpl(ViewImpl pView, ViewImpl.Row pRow) {
		mView = pView;
		mRow = pRow;
	}

	@Override
	public Document getDocument() throws NotesException {
		return mView.document(mRow);
	}

	@Override
	public Vector getColumnValues() throws NotesException {
		return mView.columnValues(mRow);
	}

	@Override
	public String getUniversalID() throws NotesException {
		return mRow.isCategory() ? "" : mRow.mNote.getUnid();
	}

	@Override
	public String getNoteID() throws NotesException {
		return mRow.isCategory() ? "" : Integer.toHexString(mRow.mNote.getNoteId()).toUpperCase(java.util.Locale.ROOT);
	}

	@Override
	public boolean isCategory() throws NotesException {
		return mRow.isCategory();
	}

	@Override
	public boolean isValid() throws NotesException {
		return mRow.isLive();
	}

	@Override
	public int getIndentLevel() throws NotesException {
		return mRow.mIndent;
	}

	@Override
	public int getChildCount() throws NotesException {
		return mRow.mChildren;
	}

	/**
	 * This does nothing here; Domino's recycle frees the native entry object.
	 */
	@Override
	public void recycle() throws NotesException {
	}

	@Override
	public String toString() {
		return "ViewEntry " + (mRow.isCategory() ? "category" : mRow.mNote.getUnid());
	}
}
