// Stand-in for the host server's designer API (not its real code): file resources (form-class design notes with 'g' in $Flags, path in $TITLE).
package com.ibm.designer.domino.napi.design;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.ibm.designer.domino.napi.NotesAPIException;
import com.ibm.designer.domino.napi.NotesDatabase;
import com.ibm.designer.domino.napi.NotesNote;

import lotus.domino.standin.Note;
import lotus.domino.standin.NoteItem;

public final class FileAccess {

	// the item holding the content, as the one attachment of a rich text item
	static final String DATA_ITEM = "$FileData";

	private FileAccess() {
	}

	/** The file resource whose $TITLE is the path, or null. */
	public static NotesNote getFileByPath(NotesDatabase pDb, String pPath) throws NotesAPIException {
		if (pPath == null) {
			return null;
		}
		for (Note n : pDb.getDb().getNotes()) {
			if (n.getNoteClass() == Note.FORM && n.getText("$Flags").indexOf('g') >= 0
					&& n.getText("$TITLE").equalsIgnoreCase(pPath)) {
				return new NotesNote(pDb.getDb(), n);
			}
		}
		return null;
	}

	/** A stream over a copy of the content, independent of the note. */
	public static InputStream readFileContentAsInputStream(NotesNote pNote) throws NotesAPIException {
		NoteItem i = pNote.getNote().getItem(DATA_ITEM);
		byte[] content = new byte[0];
		if (i != null && i.attachments != null && !i.attachments.isEmpty()) {
			content = ((byte[]) i.attachments.get(0)[1]).clone();
		}
		return new ByteArrayInputStream(content);
	}

	/** Stores the content and its $FileSize in the note (saved by the caller's update()). */
	public static void saveData(NotesNote pNote, String pFileName, byte[] pData) throws NotesAPIException {
		byte[] content = pData == null ? new byte[0] : pData.clone();
		List<Object> none = new ArrayList<Object>();
		none.add("");
		NoteItem data = pNote.getNote().setItem(DATA_ITEM, NoteItem.RICHTEXT, none);
		data.summary = false;
		data.attachments = new ArrayList<Object[]>();
		data.attachments.add(new Object[] { pFileName, content });
		List<Object> size = new ArrayList<Object>();
		size.add(Double.valueOf(content.length));
		pNote.getNote().setItem("$FileSize", NoteItem.NUMBERS, size);
	}
}
