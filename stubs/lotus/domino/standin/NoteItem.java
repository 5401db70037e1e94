// Stand-in for the host server's Java API (not its real code): a stored item of a note.
package lotus.domino.standin;

import java.util.ArrayList;
import java.util.List;

public final class NoteItem {
	public static final int TEXT = 1280, NUMBERS = 768, DATETIMES = 1024, NAMES = 1074, READERS = 1075, AUTHORS = 1076, RICHTEXT = 1, MIME_PART = 25, ATTACHMENT = 1084;

	public String name;
	public int type;
	public List<Object> values;
	public boolean summary = true, names, readers, authors, encrypted;
	public MimePart mime;
	public List<Object[]> attachments;

	public NoteItem(String pName, int pType, List<Object> pValues) {
		name = pName;
		type = pType;
		values = pValues == null ? new ArrayList<>() : new ArrayList<>(pValues);
		names = pType == NAMES || pType == READERS || pType == AUTHORS;
		readers = pType == READERS;
		authors = pType == AUTHORS;
		if (pType == RICHTEXT) {
			attachments = new ArrayList<>();
		}
	}

	public NoteItem copy() {
		NoteItem c = new NoteItem(name, type, values);
		c.summary = summary;
		c.names = names;
		c.readers = readers;
		c.authors = authors;
		c.encrypted = encrypted;
		c.mime = mime == null ? null : mime.copy(null);
		if (attachments != null) {
			c.attachments = new ArrayList<>();
			for (Object[] a : attachments) {
				c.attachments.add(new Object[] { a[0], ((byte[]) a[1]).clone() });
			}
		}
		return c;
	}

	// the type after the flags: names+authors reports AUTHORS
	public void fixType() {
		if (type == TEXT || type == NAMES || type == READERS || type == AUTHORS) {
			type = authors ? AUTHORS : readers ? READERS : names ? NAMES : TEXT;
		}
	}

	public static String text(Object pValue) {
		if (pValue instanceof Double) {
			double d = (Double) pValue;
			return d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long) d) : Double.toString(d);
		}
		return pValue == null ? "" : pValue.toString();
	}
}
