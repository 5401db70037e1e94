// Stand-in for the host server's designer API (not its real code): a database of the stand-in note store, seen through the designer API.
package com.ibm.designer.domino.napi;

import java.util.ArrayList;
import java.util.List;

import com.ibm.designer.domino.napi.util.NotesUtils;

import lotus.domino.standin.Db;
import lotus.domino.standin.Note;
import lotus.domino.standin.NoteItem;
import lotus.domino.standin.ViewDesign;

public class NotesDatabase extends NotesHandle {

	private final Db mDb;
	private final int mHandle;

	public NotesDatabase(Db pDb, int pHandle) {
		mDb = pDb;
		mHandle = pHandle;
	}

	public Db getDb() {
		return mDb;
	}

	public int getHandle() {
		return mHandle;
	}

	public NotesNote createNote() throws NotesAPIException {
		return new NotesNote(mDb, mDb.newNote(Note.DOCUMENT));
	}

	public NotesNote openNote(int pNoteId, int pFlags) throws NotesAPIException {
		Note n = mDb.getNoteById(pNoteId);
		if (n == null) {
			throw new NotesAPIException("Invalid or nonexistent note id: " + pNoteId);
		}
		return new NotesNote(mDb, n);
	}

	public NotesNote openNoteByUnid(String pUnid, int pFlags) throws NotesAPIException {
		Note n = pUnid == null ? null : mDb.getNoteByUnid(pUnid);
		if (n == null) {
			throw new NotesAPIException("Invalid or nonexistent document: " + pUnid);
		}
		return new NotesNote(mDb, n);
	}

	public void deleteNote(int pNoteId) throws NotesAPIException {
		Note n = mDb.getNoteById(pNoteId);
		if (n == null) {
			throw new NotesAPIException("Invalid or nonexistent note id: " + pNoteId);
		}
		mDb.delete(n);
	}

	/** The id of the first design note of that class whose $TITLE (name or an alias) is pTitle and whose $Flags pass the pattern; 0 if none. */
	public int findDesignNoteExt(String pTitle, int pNoteClass, String pFlagPattern) throws NotesAPIException {
		for (Note n : mDb.getNotes()) {
			if ((n.getNoteClass() & pNoteClass) == 0 || n.getNoteClass() == Note.DOCUMENT) {
				continue;
			}
			if (!NotesUtils.CmemflagTestMultiple(n.getText("$Flags"), pFlagPattern)) {
				continue;
			}
			if (hasTitle(n, pTitle)) {
				return n.getNoteId();
			}
		}
		return 0;
	}

	private static boolean hasTitle(Note pNote, String pTitle) {
		if (pTitle == null) {
			return false;
		}
		for (Object v : pNote.getValues("$TITLE")) {
			for (String part : NoteItem.text(v).split("\\|")) {
				if (part.trim().equalsIgnoreCase(pTitle.trim())) {
					return true;
				}
			}
		}
		return pNote.design instanceof ViewDesign && ((ViewDesign) pNote.design).isNamed(pTitle);
	}

	/** 0: the icon note. 0 when there is none. */
	public int getSpecialNoteID(int pIndex) throws NotesAPIException {
		if (pIndex == 0) {
			for (Note n : mDb.getNotes()) {
				if (n.getNoteClass() == Note.ICON) {
					return n.getNoteId();
				}
			}
		}
		return 0;
	}

	/** All design notes (every class but documents) of the database. */
	public NotesCollection designOpenCollection(boolean pPrivate, int pFlags) throws NotesAPIException {
		List<Note> design = new ArrayList<Note>();
		for (Note n : mDb.getNotes()) {
			if (n.getNoteClass() != Note.DOCUMENT) {
				design.add(n);
			}
		}
		return new NotesCollection(design);
	}
}
