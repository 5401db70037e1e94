// Stand-in for the host server's Java API (not its real code): a form (a FORM note: $TITLE, $Fields and its field items).
package lotus.domino.standin;

import java.util.List;
import java.util.Vector;

import lotus.domino.Form;
import lotus.domino.NotesException;

public class FormImpl implements Form {
	private final Note mNote;

	FormImpl(Note pNote) {
		mNote = pNote;
	}

	@Override
	public String getName() throws NotesException {
		List<String> t = DatabaseImpl.titles(mNote);
		return t.isEmpty() ? "" : t.get(0);
	}

	@Override
	public Vector getAliases() throws NotesException {
		List<String> t = DatabaseImpl.titles(mNote);
		return new Vector<>(t.subList(Math.min(1, t.size()), t.size()));
	}

	@Override
	public Vector getFields() throws NotesException {
		Vector<String> r = new Vector<>();
		for (Object v : mNote.getValues("$Fields")) {
			r.add(NoteItem.text(v));
		}
		return r;
	}

	// the type of the form's item of that name (text when there is none)
	@Override
	public int getFieldType(String pName) throws NotesException {
		NoteItem i = mNote.getItem(pName);
		if (i == null) {
			return NoteItem.TEXT;
		}
		i.fixType();
		return i.type;
	}

	@Override
	public void recycle() throws NotesException {
	}
}
