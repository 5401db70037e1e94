// Stand-in for the host server's designer API (not its real code): a note of the stand-in note store, seen through the designer API.
package com.ibm.designer.domino.napi;

import java.util.ArrayList;
import java.util.List;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import lotus.domino.standin.Db;
import lotus.domino.standin.Note;
import lotus.domino.standin.NoteItem;

public class NotesNote extends NotesHandle {

	private final Db mDb;
	private Note mNote;
	// native memory holding the note's UNID (see getHandle); kept alive with this object
	private Memory mHandle;
	private String mHandleUnid;

	public NotesNote(Db pDb, Note pNote) {
		mDb = pDb;
		mNote = pNote;
	}

	public Note getNote() {
		return mNote;
	}

	public void initClassAndFlags(String pFlags, int pNoteClass) throws NotesAPIException {
		if (mNote.getNoteClass() != pNoteClass) {
			if (mNote.isSaved()) {
				throw new NotesAPIException("The class of a stored note cannot change");
			}
			Note n = mDb.newNote(pNoteClass);
			for (NoteItem i : mNote.getItems()) {
				n.putItem(i.copy());
			}
			mNote = n;
		}
		setItemText("$Flags", pFlags);
	}

	/** A file resource: a form-class design note with the given $Flags. */
	public void initAsFile(String pFlags) throws NotesAPIException {
		initClassAndFlags(pFlags, Note.FORM);
	}

	public void setItemText(String pName, String pValue) throws NotesAPIException {
		List<Object> v = new ArrayList<Object>();
		v.add(pValue == null ? "" : pValue);
		mNote.setItem(pName, NoteItem.TEXT, v);
	}

	public void setItemAsTextList(String pName, List<String> pValues) throws NotesAPIException {
		List<Object> v = new ArrayList<Object>();
		if (pValues != null) {
			v.addAll(pValues);
		}
		mNote.setItem(pName, NoteItem.TEXT, v);
	}

	public List<String> getItemAsTextList(String pName) throws NotesAPIException {
		List<String> r = new ArrayList<String>();
		for (Object v : mNote.getValues(pName)) {
			r.add(NoteItem.text(v));
		}
		return r;
	}

	public String getItemValueAsString(String pName) throws NotesAPIException {
		return mNote.getText(pName);
	}

	public boolean isItemPresent(String pName) throws NotesAPIException {
		return mNote.getItem(pName) != null;
	}

	public void deleteItemIgnoreMissing(String pName) throws NotesAPIException {
		mNote.removeItem(pName);
	}

	public NotesItem getItem(String pName) throws NotesAPIException {
		NoteItem i = mNote.getItem(pName);
		return i == null ? null : new NotesItem(i);
	}

	public int getNoteId() throws NotesAPIException {
		return mNote.getNoteId();
	}

	/**
	 * The address of native memory holding the note's OID as 16 bytes: the UNID's two halves of 16
	 * hex digits, each stored as a little-endian 64-bit number (what NSFNoteGetInfo copies out).
	 */
	public long getHandle() throws NotesAPIException {
		String unid = mNote.getUnid();
		if (mHandle == null || !unid.equals(mHandleUnid)) {
			Memory m = new Memory(16);
			m.clear();
			if (unid != null && unid.length() == 32) {
				try {
					m.setLong(0, Long.parseUnsignedLong(unid.substring(0, 16), 16));
					m.setLong(8, Long.parseUnsignedLong(unid.substring(16), 16));
				} catch (NumberFormatException ex) {
					m.clear();
				}
			}
			if (java.nio.ByteOrder.nativeOrder() != java.nio.ByteOrder.LITTLE_ENDIAN) {
				byte[] b = m.getByteArray(0, 16);
				for (int half = 0; half < 16; half += 8) {
					for (int i = 0; i < 4; i++) {
						byte t = b[half + i];
						b[half + i] = b[half + 7 - i];
						b[half + 7 - i] = t;
					}
				}
				m.write(0, b, 0, 16);
			}
			mHandle = m;
			mHandleUnid = unid;
		}
		return Pointer.nativeValue(mHandle);
	}

	public long getModifiedDateTimeSeconds() throws NotesAPIException {
		return mNote.getModified().getTime() / 1000L;
	}

	/** Saves the note into its database. */
	public void update() throws NotesAPIException {
		mDb.save(mNote);
	}
}
