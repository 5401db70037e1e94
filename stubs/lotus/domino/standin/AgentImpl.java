// Stand-in for the host server's Java API (not its real code): an agent (a FILTER note; a formula agent of one FIELD assignment runs on the document it is given, or on every document of its database).
package lotus.domino.standin;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lotus.domino.Agent;
import lotus.domino.NotesException;

public class AgentImpl implements Agent {
	private final Note mNote;

	AgentImpl(Note pNote) {
		mNote = pNote;
	}

	@Override
	public String getName() throws NotesException {
		return String.join("|", DatabaseImpl.titles(mNote));
	}

	@Override
	public String getComment() throws NotesException {
		return mNote.getText("$Comment");
	}

	/**
	 * These flags are fixed false in this stub, while Domino reports the agent's own settings.
	 */
	@Override
	public boolean isWebAgent() throws NotesException {
		return false;
	}

	@Override
	public boolean isPublic() throws NotesException {
		return false;
	}

	@Override
	public boolean isActivatable() throws NotesException {
		return false;
	}

	@Override
	public boolean isEnabled() throws NotesException {
		return false;
	}

	// the formula on every document of the database, as run(String) does on one
	@Override
	public void run() throws NotesException {
		for (Note doc : mNote.getDb().getNotes()) {
			if (doc.getNoteClass() == Note.DOCUMENT && !doc.isDeleted()) {
				run(Integer.toHexString(doc.getNoteId()));
			}
		}
	}

	// "FIELD name := formula" computed on the note of that id and saved
	@Override
	public int run(String pNoteId) throws NotesException {
		Matcher m = Pattern.compile("(?is)\\s*FIELD\\s+([\\w$]+)\\s*:=(.*?);?\\s*").matcher(mNote.getText("$AssistAction"));
		Note doc = mNote.getDb().getNoteById(Integer.parseInt(pNoteId.trim(), 16));
		if (m.matches() && doc != null) {
			List<Object> value = Formula.compute(m.group(2), doc, null);
			Object first = value.isEmpty() ? null : value.get(0);
			doc.setItem(m.group(1), first instanceof Double ? NoteItem.NUMBERS : first instanceof DateValue ? NoteItem.DATETIMES : NoteItem.TEXT, value);
			mNote.getDb().save(doc);
		}
		return 0;
	}

	@Override
	public void recycle() throws NotesException {
	}
}
