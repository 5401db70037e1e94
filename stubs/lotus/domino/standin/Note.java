// Stand-in for the host server's Java API (not its real code): a stored note (document or design element).
package lotus.domino.standin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Note {
	public static final int DOCUMENT = 1, FORM = 4, VIEW = 8, ICON = 16, FILTER = 512, FIELD = 1024;

	private final Db mDb;
	private final int mNoteClass;
	String mUnid;
	int mNoteId;
	Date mCreated = new Date(), mModified = new Date();
	boolean mSaved, mDeleted;
	private final List<NoteItem> mItems = new ArrayList<>();
	public Object design;

	Note(Db pDb, int pNoteClass, String pUnid) {
		mDb = pDb;
		mNoteClass = pNoteClass;
		mUnid = pUnid;
	}

	public Db getDb() {
		return mDb;
	}

	public String getUnid() {
		return mUnid;
	}

	public int getNoteId() {
		return mNoteId;
	}

	public int getNoteClass() {
		return mNoteClass;
	}

	public Date getCreated() {
		return mCreated;
	}

	public Date getModified() {
		return mModified;
	}

	public boolean isSaved() {
		return mSaved;
	}

	public boolean isDeleted() {
		return mDeleted;
	}

	public synchronized NoteItem getItem(String pName) {
		for (NoteItem i : mItems) {
			if (i.name.equalsIgnoreCase(pName)) {
				return i;
			}
		}
		return null;
	}

	public synchronized List<NoteItem> getItems() {
		return new ArrayList<>(mItems);
	}

	public synchronized NoteItem setItem(String pName, int pType, List<Object> pValues) {
		return putItem(new NoteItem(pName, pType, pValues));
	}

	// replaces every item of that name with this one (at the place of the first)
	public synchronized NoteItem putItem(NoteItem pItem) {
		int at = -1;
		for (int i = mItems.size() - 1; i >= 0; i--) {
			if (mItems.get(i).name.equalsIgnoreCase(pItem.name)) {
				mItems.remove(i);
				at = i;
			}
		}
		mItems.add(at < 0 ? mItems.size() : at, pItem);
		return pItem;
	}

	public synchronized NoteItem appendItem(String pName, int pType, List<Object> pValues) {
		return addItem(new NoteItem(pName, pType, pValues));
	}

	// adds the item as a further item of its name
	public synchronized NoteItem addItem(NoteItem pItem) {
		mItems.add(pItem);
		return pItem;
	}

	public synchronized void removeItem(String pName) {
		mItems.removeIf(i -> i.name.equalsIgnoreCase(pName));
	}

	public synchronized void removeItem(NoteItem pItem) {
		mItems.remove(pItem);
	}

	// a copy to change items on until the document is saved
	synchronized Note copy() {
		Note c = new Note(mDb, mNoteClass, mUnid);
		c.mNoteId = mNoteId;
		c.mCreated = mCreated;
		c.mModified = mModified;
		c.mSaved = mSaved;
		c.design = design;
		for (NoteItem i : mItems) {
			c.mItems.add(i.copy());
		}
		return c;
	}

	// the items of the saved copy become the stored ones
	synchronized void setItemsFrom(Note pCopy) {
		mItems.clear();
		for (NoteItem i : pCopy.getItems()) {
			mItems.add(i.copy());
		}
	}

	public String getText(String pName) {
		NoteItem i = getItem(pName);
		return i == null || i.values.isEmpty() ? "" : NoteItem.text(i.values.get(0));
	}

	public List<Object> getValues(String pName) {
		NoteItem i = getItem(pName);
		return i == null ? new ArrayList<>() : new ArrayList<>(i.values);
	}
}
