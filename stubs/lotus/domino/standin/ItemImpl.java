// Stand-in for the host server's Java API (not its real code): an item of a document.
package lotus.domino.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.MIMEEntity;
import lotus.domino.NotesException;

public class ItemImpl implements Item {
	final DocumentImpl mDoc;
	final NoteItem mItem;

	ItemImpl(DocumentImpl pDoc, NoteItem pItem) {
		mDoc = pDoc;
		mItem = pItem;
	}

	static ItemImpl wrap(DocumentImpl pDoc, NoteItem pItem) {
		if (pItem == null) {
			return null;
		}
		return pItem.type == NoteItem.RICHTEXT ? new RichTextItemImpl(pDoc, pItem) : new ItemImpl(pDoc, pItem);
	}

	// a Java value (String, Number, DateTime, Date, Vector/List of those, null) as stored type and values
	static NoteItem toStore(String pName, Object pValue) throws NotesException {
		List<Object> values = new ArrayList<>();
		int type = NoteItem.TEXT;
		Collection<?> in = pValue instanceof Collection ? (Collection<?>) pValue : pValue == null ? List.of("") : List.of(pValue);
		boolean first = true;
		for (Object v : in) {
			int t;
			Object s;
			if (v instanceof Number) {
				t = NoteItem.NUMBERS;
				s = ((Number) v).doubleValue();
			} else if (v instanceof DateTimeImpl) {
				t = NoteItem.DATETIMES;
				s = ((DateTimeImpl) v).value();
			} else if (v instanceof java.util.Date) {
				t = NoteItem.DATETIMES;
				s = new DateValue(new java.util.Date(((java.util.Date) v).getTime()), false, false);
			} else if (v instanceof DateValue) {
				t = NoteItem.DATETIMES;
				s = v;
			} else {
				t = NoteItem.TEXT;
				s = v == null ? "" : v.toString();
			}
			if (first) {
				type = t;
				first = false;
			} else if (t != type) {
				s = NoteItem.text(s);
			}
			values.add(s);
		}
		return new NoteItem(pName, type, values);
	}

	static Vector<Object> toJava(NoteItem pItem) {
		Vector<Object> r = new Vector<>();
		for (Object v : pItem.values) {
			r.add(v instanceof DateValue ? DateTimeImpl.of(null, (DateValue) v) : v);
		}
		return r;
	}

	@Override
	public int getType() throws NotesException {
		mItem.fixType();
		return mItem.type;
	}

	@Override
	public String getName() throws NotesException {
		return mItem.name;
	}

	@Override
	public String getText() throws NotesException {
		List<String> t = new ArrayList<>();
		for (Object v : mItem.values) {
			t.add(NoteItem.text(v));
		}
		return String.join(";", t);
	}

	@Override
	public Vector getValues() throws NotesException {
		return toJava(mItem);
	}

	@Override
	public String getValueString() throws NotesException {
		return mItem.values.isEmpty() || !(mItem.values.get(0) instanceof String) ? "" : (String) mItem.values.get(0);
	}

	@Override
	public int getValueInteger() throws NotesException {
		return (int) Math.round(getValueDouble());
	}

	@Override
	public double getValueDouble() throws NotesException {
		return mItem.values.isEmpty() || !(mItem.values.get(0) instanceof Double) ? 0 : (Double) mItem.values.get(0);
	}

	@Override
	public Vector getValueDateTimeArray() throws NotesException {
		Vector<Object> r = new Vector<>();
		for (Object v : getValues()) {
			if (v instanceof DateTime) {
				r.add(v);
			}
		}
		return r;
	}

	@Override
	public DateTime getDateTimeValue() throws NotesException {
		Vector<?> v = getValueDateTimeArray();
		return v.isEmpty() ? null : (DateTime) v.get(0);
	}

	@Override
	public MIMEEntity getMIMEEntity() throws NotesException {
		return mItem.mime == null ? null : new MIMEEntityImpl(mDoc, mItem, mItem.mime);
	}

	@Override
	public boolean isNames() throws NotesException {
		return mItem.names;
	}

	@Override
	public boolean isReaders() throws NotesException {
		return mItem.readers;
	}

	@Override
	public boolean isAuthors() throws NotesException {
		return mItem.authors;
	}

	@Override
	public boolean containsValue(Object pValue) throws NotesException {
		for (Object v : mItem.values) {
			if (pValue instanceof String && v instanceof String ? ((String) v).equalsIgnoreCase((String) pValue) : v.equals(pValue)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setNames(boolean pFlag) throws NotesException {
		mItem.names = pFlag;
		mItem.fixType();
	}

	@Override
	public void setReaders(boolean pFlag) throws NotesException {
		mItem.readers = pFlag;
		mItem.names |= pFlag;
		mItem.fixType();
	}

	@Override
	public void setAuthors(boolean pFlag) throws NotesException {
		mItem.authors = pFlag;
		mItem.names |= pFlag;
		mItem.fixType();
	}

	@Override
	public void setSummary(boolean pFlag) throws NotesException {
		mItem.summary = pFlag;
	}

	@Override
	public void setEncrypted(boolean pFlag) throws NotesException {
		mItem.encrypted = pFlag;
	}

	@Override
	public void appendToTextList(String pValue) throws NotesException {
		synchronized (mDoc.getNote()) {
			mItem.values.add(pValue);
		}
	}

	@Override
	public Item copyItemToDocument(Document pDoc) throws NotesException {
		return copyItemToDocument(pDoc, mItem.name);
	}

	@Override
	public Item copyItemToDocument(Document pDoc, String pNewName) throws NotesException {
		NoteItem c = mItem.copy();
		c.name = pNewName == null || pNewName.isEmpty() ? mItem.name : pNewName;
		DocumentImpl d = (DocumentImpl) pDoc;
		return wrap(d, d.edit().putItem(c));
	}

	@Override
	public void remove() throws NotesException {
		mDoc.edit().removeItem(mItem);
	}

	/**
	 * recycle does nothing in this stub: no native handle is freed and the item stays usable
	 * afterwards, whereas in the lotus.domino API recycle releases the backend object and the Java
	 * object must not be used again.
	 */
	@Override
	public void recycle() throws NotesException {
	}

	@Override
	public String toString() {
		return mItem.name;
	}
}
