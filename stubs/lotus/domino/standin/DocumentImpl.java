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
		return mNote.getText("$Ref");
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
		for (NoteItem i : mNote.getItems()) {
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

	@Override
	public int getFTSearchScore() throws NotesException {
		return 0;
	}

	@Override
	public Vector getAuthors() throws NotesException {
		Vector<Object> r = new Vector<>();
		for (Object v : mNote.getValues("$UpdatedBy")) {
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
		return mNote.getItem(pName) != null;
	}

	@Override
	public Item getFirstItem(String pName) throws NotesException {
		return ItemImpl.wrap(this, mNote.getItem(pName));
	}

	@Override
	public Vector getItems() throws NotesException {
		Vector<Item> r = new Vector<>();
		for (NoteItem i : mNote.getItems()) {
			r.add(ItemImpl.wrap(this, i));
		}
		return r;
	}

	@Override
	public Vector getItemValue(String pName) throws NotesException {
		NoteItem i = mNote.getItem(pName);
		return i == null ? new Vector<>() : ItemImpl.toJava(i);
	}

	@Override
	public String getItemValueString(String pName) throws NotesException {
		NoteItem i = mNote.getItem(pName);
		return i == null || i.values.isEmpty() || !(i.values.get(0) instanceof String) ? "" : (String) i.values.get(0);
	}

	@Override
	public Item replaceItemValue(String pName, Object pValue) throws NotesException {
		return ItemImpl.wrap(this, mNote.putItem(ItemImpl.toStore(pName, pValue)));
	}

	@Override
	public Item appendItemValue(String pName, Object pValue) throws NotesException {
		NoteItem i = ItemImpl.toStore(pName, pValue);
		return ItemImpl.wrap(this, mNote.appendItem(pName, i.type, i.values));
	}

	@Override
	public void removeItem(String pName) throws NotesException {
		mNote.removeItem(pName);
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
		Note target = ((DocumentImpl) pTarget).getNote();
		for (NoteItem i : mNote.getItems()) {
			if (pReplace) {
				target.putItem(i.copy());
			} else {
				target.addItem(i.copy());
			}
		}
	}

	@Override
	public RichTextItem createRichTextItem(String pName) throws NotesException {
		return (RichTextItem) ItemImpl.wrap(this, mNote.putItem(new NoteItem(pName, NoteItem.RICHTEXT, List.of(""))));
	}

	@Override
	public MIMEEntity createMIMEEntity(String pItemName) throws NotesException {
		NoteItem i = new NoteItem(pItemName == null || pItemName.isEmpty() ? "Body" : pItemName, NoteItem.MIME_PART, null);
		i.mime = new MimePart();
		mNote.putItem(i);
		return new MIMEEntityImpl(this, i, i.mime);
	}

	@Override
	public MIMEEntity getMIMEEntity() throws NotesException {
		return getMIMEEntity("Body");
	}

	@Override
	public MIMEEntity getMIMEEntity(String pItemName) throws NotesException {
		NoteItem i = mNote.getItem(pItemName);
		return i == null || i.mime == null ? null : new MIMEEntityImpl(this, i, i.mime);
	}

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
		}
		return true;
	}

	@Override
	public boolean remove(boolean pForce) throws NotesException {
		if (!Access.canEdit(session(), mNote)) {
			throw new NotesException(4000, "You are not authorized to perform that operation");
		}
		mNote.getDb().delete(mNote);
		return true;
	}

	@Override
	public boolean computeWithForm(boolean pDoDataTypes, boolean pRaiseError) throws NotesException {
		return true;
	}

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
		for (NoteItem i : mNote.getItems()) {
			copy.putItem(i.copy());
		}
		List<Object> recipients = new ArrayList<>();
		for (String n : new String[] { "SendTo", "CopyTo", "BlindCopyTo" }) {
			for (Object v : mNote.getValues(n)) {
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

	@Override
	public void recycle() throws NotesException {
	}

	@Override
	public String toString() {
		return "Document " + mNote.getUnid();
	}
}
