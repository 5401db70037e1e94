// Stand-in for the host server's Java API (not its real code): a cursor over the rows of a view (categories included).
package lotus.domino.standin;

import java.util.ArrayList;
import java.util.List;

import lotus.domino.NotesException;
import lotus.domino.ViewEntry;
import lotus.domino.ViewNavigator;

public class ViewNavigatorImpl implements ViewNavigator {
	private final ViewImpl mView;
	private final List<ViewImpl.Row> mRows;
	private int mCursor = -1;

	ViewNavigatorImpl(ViewImpl pView, List<ViewImpl.Row> pRows) {
		mView = pView;
		mRows = new ArrayList<>(pRows);
	}

	// the first live row from pFrom in direction pStep (documents only if asked), moving the cursor there
	private ViewEntry move(int pFrom, int pStep, boolean pDocsOnly) {
		for (int i = pFrom; i >= 0 && i < mRows.size(); i += pStep) {
			ViewImpl.Row r = mRows.get(i);
			if (r.isLive() && !(pDocsOnly && r.isCategory())) {
				mCursor = i;
				return mView.entry(r);
			}
		}
		mCursor = pStep > 0 ? mRows.size() : -1;
		return null;
	}

	@Override
	public ViewEntry getFirst() throws NotesException {
		return move(0, 1, false);
	}

	@Override
	public ViewEntry getNext() throws NotesException {
		return move(mCursor + 1, 1, false);
	}

	@Override
	public ViewEntry getLast() throws NotesException {
		return move(mRows.size() - 1, -1, false);
	}

	@Override
	public ViewEntry getPrev() throws NotesException {
		return move(mCursor - 1, -1, false);
	}

	@Override
	public ViewEntry getFirstDocument() throws NotesException {
		return move(0, 1, true);
	}

	@Override
	public ViewEntry getNextDocument() throws NotesException {
		return move(mCursor + 1, 1, true);
	}

	// the n-th entry (1-based) at the top level of this navigator
	@Override
	public ViewEntry getNth(int pN) throws NotesException {
		int top = Integer.MAX_VALUE;
		for (ViewImpl.Row r : mRows) {
			top = Math.min(top, r.mIndent);
		}
		int n = 0;
		for (int i = 0; i < mRows.size(); i++) {
			ViewImpl.Row r = mRows.get(i);
			if (r.mIndent == top && r.isLive() && ++n == pN) {
				mCursor = i;
				return mView.entry(r);
			}
		}
		return null;
	}

	@Override
	public ViewEntry getNextSibling() throws NotesException {
		if (mCursor < 0 || mCursor >= mRows.size()) {
			return null;
		}
		int level = mRows.get(mCursor).mIndent;
		for (int i = mCursor + 1; i < mRows.size(); i++) {
			ViewImpl.Row r = mRows.get(i);
			if (r.mIndent < level) {
				break;
			}
			if (r.mIndent == level && r.isLive()) {
				mCursor = i;
				return mView.entry(r);
			}
		}
		return null;
	}

	/**
	 * Ignored here; Domino uses it to set how many entries are buffered.
	 */
	@Override
	public void setCacheSize(int pSize) throws NotesException {
	}

	/**
	 * Does nothing here, unlike Domino, where it frees the back-end object.
	 */
	@Override
	public void recycle() throws NotesException {
	}
}
