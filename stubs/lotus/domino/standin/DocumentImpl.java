// Stand-in for the host server's Java API (not its real code): a document (a note seen through a database).
package lotus.domino.standin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.MIMEEntity;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;

public class DocumentImpl implements Document {
	private final DatabaseImpl mDb;
	private final Note mNote;
	// items are changed on a copy of the stored note, which save() writes back, as on the host
	private Note mWork;
	private Vector<Object> mColumnValues = new Vector<>();

	private DocumentImpl(DatabaseImpl pDb, Note pNote) {
		mDb = pDb;
		mNote = pNote;
	}

	public static Document wrap(Database pDb, Note pNote) {
		return pNote == null ? null : new DocumentImpl((DatabaseImpl) pDb, pNote);
	}

	public Note getNote() {
		return mNote;
	}

	// the note with the changes not yet saved
	Note cur() {
		return mWork != null ? mWork : mNote;
	}

	// the note to change: a copy of a stored note, or the new note itself
	Note edit() {
		if (mWork == null && mNote.isSaved()) {
			mWork = mNote.copy();
		}
		return cur();
	}

	// the values of the view row this document was taken from (set by the view)
	public void setColumnValues(Vector<Object> pValues) {
		mColumnValues = pValues;
	}

	private SessionImpl session() {
		return mDb.session();
	}

	@Override
	public String getUniversalID() throws NotesException {
		return mNote.getUnid();
	}

	@Override
	public String getNoteID() throws NotesException {
		return Integer.toHexString(mNote.getNoteId()).toUpperCase();
	}

	@Override
	public Database getParentDatabase() throws NotesException {
		return mDb;
	}

	@Override
	public String getParentDocumentUNID() throws NotesException {
		return cur().getText("$Ref");
	}

	@Override
	public boolean isValid() throws NotesException {
		return !mNote.isDeleted();
	}

	@Override
	public boolean isDeleted() throws NotesException {
		return mNote.isDeleted();
	}

	@Override
	public boolean isNewNote() throws NotesException {
		return !mNote.isSaved();
	}

	@Override
	public DateTime getCreated() throws NotesException {
		return DateTimeImpl.of(session(), new DateValue(mNote.getCreated(), false, false));
	}

	@Override
	public DateTime getLastModified() throws NotesException {
		return DateTimeImpl.of(session(), new DateValue(mNote.getModified(), false, false));
	}

	@Override
	public int getSize() throws NotesException {
		int size = 0;
		for (NoteItem i : cur().getItems()) {
			for (Object v : i.values) {
				size += NoteItem.text(v).length();
			}
			if (i.attachments != null) {
				for (Object[] a : i.attachments) {
					size += ((byte[]) a[1]).length;
				}
			}
			size += mimeSize(i.mime);
		}
		return size;
	}

	private static int mimeSize(MimePart pPart) {
		int s = 0;
		if (pPart != null) {
			s = pPart.content.length;
			for (MimePart c : pPart.children) {
				s += mimeSize(c);
			}
		}
		return s;
	}

	@Override
	public String getNotesURL() throws NotesException {
		return "notes://" + new NameImpl(mDb.getDb().getServer().getServerName()).getCommon() + "/" + mDb.getReplicaID() + "/0/" + mNote.getUnid() + "?OpenDocument";
	}

	/**
	 * Always 0 here, whereas Domino gives the relevance score of a document reached through a
	 * full-text search.
	 */
	@Override
	public int getFTSearchScore() throws NotesException {
		return 0;
	}

	@Override
	public Vector getAuthors() throws NotesException {
		Vector<Object> r = new Vector<>();
		for (Object v : cur().getValues("$UpdatedBy")) {
			r.add(NoteItem.text(v));
		}
		return r;
	}

	@Override
	public Vector getColumnValues() throws NotesException {
		return mColumnValues;
	}

	@Override
	public boolean hasItem(String pName) throws NotesException {
		return cur().getItem(pName) != null;
	}

	@Override
	public Item getFirstItem(String pName) throws NotesException {
		return ItemImpl.wrap(this, edit().getItem(pName));
	}

	@Override
	public Vector getItems() throws NotesException {
		Vector<Item> r = new Vector<>();
		for (NoteItem i : edit().getItems()) {
			r.add(ItemImpl.wrap(this, i));
		}
		return r;
	}

	@Override
	public Vector getItemValue(String pName) throws NotesException {
		NoteItem i = cur().getItem(pName);
		return i == null ? new Vector<>() : ItemImpl.toJava(i);
	}

	@Override
	public String getItemValueString(String pName) throws NotesException {
		NoteItem i = cur().getItem(pName);
		return i == null || i.values.isEmpty() || !(i.values.get(0) instanceof String) ? "" : (String) i.values.get(0);
	}

	@Override
	public Item replaceItemValue(String pName, Object pValue) throws NotesException {
		return ItemImpl.wrap(this, edit().putItem(ItemImpl.toStore(pName, pValue)));
	}

	@Override
	public Item appendItemValue(String pName, Object pValue) throws NotesException {
		NoteItem i = ItemImpl.toStore(pName, pValue);
		return ItemImpl.wrap(this, edit().appendItem(pName, i.type, i.values));
	}

	@Override
	public void removeItem(String pName) throws NotesException {
		edit().removeItem(pName);
	}

	@Override
	public Item copyItem(Item pItem) throws NotesException {
		return pItem.copyItemToDocument(this);
	}

	@Override
	public Item copyItem(Item pItem, String pNewName) throws NotesException {
		return pItem.copyItemToDocument(this, pNewName);
	}

	@Override
	public void copyAllItems(Document pTarget, boolean pReplace) throws NotesException {
		Note target = ((DocumentImpl) pTarget).edit();
		for (NoteItem i : cur().getItems()) {
			if (pReplace) {
				target.putItem(i.copy());
			} else {
				target.addItem(i.copy());
			}
		}
	}

	@Override
	public RichTextItem createRichTextItem(String pName) throws NotesException {
		return (RichTextItem) ItemImpl.wrap(this, edit().putItem(new NoteItem(pName, NoteItem.RICHTEXT, List.of(""))));
	}

	@Override
	public MIMEEntity createMIMEEntity(String pItemName) throws NotesException {
		NoteItem i = new NoteItem(pItemName == null || pItemName.isEmpty() ? "Body" : pItemName, NoteItem.MIME_PART, null);
		i.mime = new MimePart();
		edit().putItem(i);
		return new MIMEEntityImpl(this, i, i.mime);
	}

	@Override
	public MIMEEntity getMIMEEntity() throws NotesException {
		return getMIMEEntity("Body");
	}

	@Override
	public MIMEEntity getMIMEEntity(String pItemName) throws NotesException {
		NoteItem i = edit().getItem(pItemName);
		return i == null || i.mime == null ? null : new MIMEEntityImpl(this, i, i.mime);
	}

	/**
	 * Both overloads just return true and ignore pSave. Nothing is written back or dropped, while
	 * in Domino closing with save set to true stores the open MIME changes in the item.
	 */
	@Override
	public boolean closeMIMEEntities(boolean pSave) throws NotesException {
		return true;
	}

	@Override
	public boolean closeMIMEEntities(boolean pSave, String pItemName) throws NotesException {
		return true;
	}

	@Override
	public boolean save() throws NotesException {
		return save(false, false);
	}

	@Override
	public boolean save(boolean pForce) throws NotesException {
		return save(pForce, false);
	}

	/**
	 * pForce and pMakeResponse are ignored, so there is no conflict check. In Domino they govern
	 * what happens when someone else saved the document in the meantime.
	 */
	@Override
	public boolean save(boolean pForce, boolean pMakeResponse) throws NotesException {
		if (mNote.isDeleted()) {
			throw new NotesException(4091, "Document has been deleted");
		}
		if (!Access.canEdit(session(), mNote)) {
			throw new NotesException(4000, "You are not authorized to perform that operation");
		}
		synchronized (mNote) {
			String user = session().getEffectiveUserName();
			if (mWork != null) {
				mNote.setItemsFrom(mWork);
			}
			List<Object> by = mNote.getValues("$UpdatedBy");
			for (int i = by.size() - 1; i > 0; i--) {
				if (NoteItem.text(by.get(i)).equalsIgnoreCase(user)) {
					by.remove(i);
				}
			}
			if (by.isEmpty() || !NoteItem.text(by.get(by.size() - 1)).equalsIgnoreCase(user)) {
				by.add(user);
			}
			mNote.setItem("$UpdatedBy", NoteItem.NAMES, by);
			mNote.getDb().save(mNote);
			if (mWork != null) {
				mWork.setItem("$UpdatedBy", NoteItem.NAMES, by);
			}
		}
		return true;
	}

	/**
	 * pForce is ignored. The note is deleted at once, with no check for changes made by others.
	 */
	@Override
	public boolean remove(boolean pForce) throws NotesException {
		if (!Access.canEdit(session(), mNote)) {
			throw new NotesException(4000, "You are not authorized to perform that operation");
		}
		mNote.getDb().delete(mNote);
		return true;
	}

	/**
	 * Returns true without running the form's default, translation or validation formulas, as
	 * Domino does.
	 */
	@Override
	public boolean computeWithForm(boolean pDoDataTypes, boolean pRaiseError) throws NotesException {
		return true;
	}

	/**
	 * Empty, so no item is encrypted, while Domino encrypts the document's encryptable items.
	 */
	@Override
	public void encrypt() throws NotesException {
	}

	// routes a copy of the memo to mail.box, as the mail router picks it up from there
	@Override
	public void send() throws NotesException {
		Server server = mNote.getDb().getServer();
		Db mailBox;
		synchronized (server) {
			mailBox = server.getDb("mail.box");
			if (mailBox == null) {
				mailBox = server.createDb("mail.box");
			}
		}
		Note copy = mailBox.newNote(Note.DOCUMENT);
		for (NoteItem i : cur().getItems()) {
			copy.putItem(i.copy());
		}
		List<Object> recipients = new ArrayList<>();
		for (String n : new String[] { "SendTo", "CopyTo", "BlindCopyTo" }) {
			for (Object v : cur().getValues(n)) {
				if (!NoteItem.text(v).isEmpty()) {
					recipients.add(NoteItem.text(v));
				}
			}
		}
		copy.setItem("Recipients", NoteItem.NAMES, recipients);
		if (copy.getItem("From") == null) {
			copy.setItem("From", NoteItem.NAMES, List.of(session().getEffectiveUserName()));
		}
		copy.setItem("PostedDate", NoteItem.DATETIMES, List.of(new DateValue(new Date(), false, false)));
		mailBox.save(copy);
	}

	/**
	 * Empty. In Domino, recycle frees the native document object.
	 */
	@Override
	public void recycle() throws NotesException {
	}

	@Override
	public String toString() {
		return "Document " + mNote.getUnid();
	}
}
