// Stand-in for the host server's Java API (not its real code): walks the result of a directory lookup (names, their matches, the requested items).
package lotus.domino.standin;

import java.util.List;
import java.util.Vector;

import lotus.domino.DirectoryNavigator;
import lotus.domino.NotesException;

public class DirectoryNavigatorImpl implements DirectoryNavigator {
	private final List<String> mNames;
	private final List<List<Note>> mMatches;
	private final List<String> mItems;
	private int mName = -1, mMatch = -1, mItem = -1;

	DirectoryNavigatorImpl(List<String> pNames, List<List<Note>> pMatches, List<String> pItems) {
		mNames = pNames;
		mMatches = pMatches;
		mItems = pItems;
	}

	private List<Note> current() {
		return mName >= 0 && mName < mMatches.size() ? mMatches.get(mName) : List.of();
	}

	@Override
	public String findFirstName() throws NotesException {
		mName = -1;
		return findNextName();
	}

	@Override
	public String findNextName() throws NotesException {
		mName++;
		mMatch = -1;
		mItem = -1;
		return mName < mNames.size() ? mNames.get(mName) : "";
	}

	@Override
	public boolean isNameLocated() throws NotesException {
		return !current().isEmpty();
	}

	@Override
	public boolean findFirstMatch() throws NotesException {
		if (mName < 0) {
			mName = 0;
		}
		mMatch = 0;
		mItem = -1;
		return isMatchLocated();
	}

	@Override
	public boolean findNextMatch() throws NotesException {
		mMatch++;
		mItem = -1;
		return isMatchLocated();
	}

	@Override
	public boolean isMatchLocated() throws NotesException {
		return mMatch >= 0 && mMatch < current().size();
	}

	private Vector<Object> value() {
		Vector<Object> r = new Vector<>();
		if (!(mMatch >= 0 && mMatch < current().size()) || mItem < 0 || mItem >= mItems.size()) {
			return r;
		}
		Note doc = current().get(mMatch);
		String name = mItems.get(mItem);
		NoteItem i = doc.getItem(name);
		if (i == null && name.equalsIgnoreCase("Type")) {
			i = doc.getItem("Form");
		}
		if (i == null || i.values.isEmpty()) {
			r.add("");
		} else {
			r.addAll(ItemImpl.toJava(i));
		}
		return r;
	}

	@Override
	public Vector getFirstItemValue() throws NotesException {
		mItem = 0;
		return value();
	}

	@Override
	public Vector getNextItemValue() throws NotesException {
		mItem++;
		return value();
	}

	@Override
	public String getCurrentItem() throws NotesException {
		return mItem >= 0 && mItem < mItems.size() ? mItems.get(mItem) : null;
	}

	/**
	 * Empty. In Domino, recycle frees the native navigator behind this object.
	 */
	@Override
	public void recycle() throws NotesException {
	}
}
