// Stand-in for the host server's Java API (not its real code): an ordered set of view rows with a cursor.
package lotus.domino.standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;
import lotus.domino.ViewEntry;
import lotus.domino.ViewEntryCollection;

public class ViewEntryCollectionImpl implements ViewEntryCollection {
	private final ViewImpl mView;
	private List<ViewImpl.Row> mRows;
	private int mCursor = -1;

	ViewEntryCollectionImpl(ViewImpl pView, List<ViewImpl.Row> pRows) {
		mView = pView;
		mRows = new ArrayList<>(pRows);
	}

	private int indexOf(ViewEntry pEntry) {
		if (!(pEntry instanceof ViewEntryImpl)) {
			return -1;
		}
		ViewImpl.Row r = ((ViewEntryImpl) pEntry).mRow;
		if (mCursor >= 0 && mCursor < mRows.size() && mRows.get(mCursor) == r) {
			return mCursor;
		}
		for (int i = 0; i < mRows.size(); i++) {
			if (mRows.get(i) == r) {
				return i;
			}
		}
		for (int i = 0; i < mRows.size(); i++) {
			if (r.mNote != null && mRows.get(i).mNote == r.mNote) {
				return i;
			}
		}
		return -1;
	}

	// the first live row from pFrom in direction pStep, moving the cursor there
	private ViewEntry move(int pFrom, int pStep) {
		for (int i = pFrom; i >= 0 && i < mRows.size(); i += pStep) {
			if (mRows.get(i).isLive()) {
				mCursor = i;
				return mView.entry(mRows.get(i));
			}
		}
		mCursor = pStep > 0 ? mRows.size() : -1;
		return null;
	}

	@Override
	public int getCount() throws NotesException {
		int n = 0;
		for (ViewImpl.Row r : mRows) {
			if (r.isLive()) {
				n++;
			}
		}
		return n;
	}

	@Override
	public ViewEntry getFirstEntry() throws NotesException {
		return move(0, 1);
	}

	@Override
	public ViewEntry getLastEntry() throws NotesException {
		return move(mRows.size() - 1, -1);
	}

	@Override
	public ViewEntry getNextEntry() throws NotesException {
		return move(mCursor + 1, 1);
	}

	@Override
	public ViewEntry getNextEntry(ViewEntry pEntry) throws NotesException {
		int i = indexOf(pEntry);
		return i < 0 ? null : move(i + 1, 1);
	}

	@Override
	public ViewEntry getPrevEntry(ViewEntry pEntry) throws NotesException {
		int i = indexOf(pEntry);
		return i < 0 ? null : move(i - 1, -1);
	}

	@Override
	public ViewEntry getNthEntry(int pN) throws NotesException {
		int n = 0;
		for (int i = 0; i < mRows.size(); i++) {
			if (mRows.get(i).isLive() && ++n == pN) {
				mCursor = i;
				return mView.entry(mRows.get(i));
			}
		}
		return null;
	}

	@Override
	public void intersect(DocumentCollection pDocs, boolean pMaintainOrder) throws NotesException {
		Set<String> unids = new HashSet<>();
		if (pDocs != null) {
			for (Document d = pDocs.getFirstDocument(); d != null; d = pDocs.getNextDocument(d)) {
				unids.add(d.getUniversalID().toUpperCase(java.util.Locale.ROOT));
			}
		}
		List<ViewImpl.Row> l = new ArrayList<>();
		for (ViewImpl.Row r : mRows) {
			if (r.mNote != null && unids.contains(r.mNote.getUnid().toUpperCase(java.util.Locale.ROOT))) {
				l.add(r);
			}
		}
		mRows = l;
		mCursor = -1;
	}

	/**
	 * This is empty in the stub, while Domino's recycle frees the native collection object.
	 */
	@Override
	public void recycle() throws NotesException {
	}
}
