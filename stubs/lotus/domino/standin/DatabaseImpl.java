// Stand-in for the host server's Java API (not its real code): a database seen through a session.
package lotus.domino.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import lotus.domino.ACL;
import lotus.domino.Agent;
import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.DominoQuery;
import lotus.domino.Form;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;

public class DatabaseImpl implements Database {
	private final SessionImpl mSession;
	private Db mDb;
	private final String mPath;
	private boolean mOpen, mDelayUpdates;

	DatabaseImpl(SessionImpl pSession, Db pDb, String pPath) {
		mSession = pSession;
		mDb = pDb;
		mPath = pPath;
	}

	public static Database wrap(Session pSession, Db pDb) {
		if (pDb == null) {
			return null;
		}
		DatabaseImpl d = new DatabaseImpl((SessionImpl) pSession, pDb, pDb.getPath());
		d.open();
		return d;
	}

	// not opened yet (as the database directory hands them out)
	static DatabaseImpl unopened(SessionImpl pSession, Db pDb) {
		return new DatabaseImpl(pSession, pDb, pDb.getPath());
	}

	public Db getDb() {
		return mDb;
	}

	SessionImpl session() {
		return mSession;
	}

	private Db db() throws NotesException {
		if (mDb == null || !mOpen && !open()) {
			throw new NotesException(4060, "Database " + mPath + " has not been opened yet");
		}
		return mDb;
	}

	private Server server() {
		return mSession.getServer();
	}

	// the notes of a class the session may read
	List<Note> readable(int pNoteClass) throws NotesException {
		List<Note> r = new ArrayList<>();
		for (Note n : db().getNotes()) {
			if (n.getNoteClass() == pNoteClass && Access.canRead(mSession, n)) {
				r.add(n);
			}
		}
		return r;
	}

	// a design note's names: name first, then aliases
	static List<String> titles(Note pNote) {
		List<String> r = new ArrayList<>();
		if (pNote.design instanceof ViewDesign) {
			ViewDesign d = (ViewDesign) pNote.design;
			if (d.name != null) {
				for (String t : d.name.split("\\|")) {
					r.add(t.trim());
				}
			}
			if (d.aliases != null) {
				r.addAll(d.aliases);
			}
		}
		if (r.isEmpty()) {
			for (Object v : pNote.getValues("$TITLE")) {
				for (String t : NoteItem.text(v).split("\\|")) {
					r.add(t.trim());
				}
			}
		}
		return r;
	}

	private Note design(int pNoteClass, String pName, boolean pForm) throws NotesException {
		for (Note n : design(pNoteClass, pForm)) {
			for (String t : titles(n)) {
				if (t.equalsIgnoreCase(pName.trim())) {
					return n;
				}
			}
		}
		return null;
	}

	// forms: FORM notes that are neither subforms ('U') nor file resources ('g')
	private List<Note> design(int pNoteClass, boolean pForm) throws NotesException {
		List<Note> r = new ArrayList<>();
		for (Note n : db().getNotes()) {
			String flags = n.getText("$Flags");
			if (n.getNoteClass() == pNoteClass && !(pForm && (flags.contains("U") || flags.contains("g")))) {
				r.add(n);
			}
		}
		return r;
	}

	@Override
	public String getFilePath() throws NotesException {
		return mPath;
	}

	@Override
	public String getFileName() throws NotesException {
		return mPath.substring(mPath.lastIndexOf('/') + 1);
	}

	@Override
	public String getTitle() throws NotesException {
		return mDb == null ? "" : mDb.getTitle();
	}

	@Override
	public void setTitle(String pTitle) throws NotesException {
		db().setTitle(pTitle);
	}

	@Override
	public String getServer() throws NotesException {
		return server().getServerName();
	}

	@Override
	public String getReplicaID() throws NotesException {
		return mDb == null ? "0000000000000000" : mDb.getReplicaId();
	}

	@Override
	public DateTime getCreated() throws NotesException {
		return DateTimeImpl.of(mSession, new DateValue(db().getCreated(), false, false));
	}

	@Override
	public boolean isOpen() throws NotesException {
		return mOpen;
	}

	@Override
	public boolean open() {
		if (!mOpen && mDb == null) {
			mDb = server().getDb(mPath);
		}
		if (!mOpen && mDb != null && server().getDb(mPath) == mDb) {
			mOpen = Access.level(mSession, mDb) > 0;
		}
		return mOpen;
	}

	@Override
	public void remove() throws NotesException {
		server().removeDb(db().getPath());
		mOpen = false;
	}

	@Override
	public Session getParent() throws NotesException {
		return mSession;
	}

	@Override
	public boolean isDelayUpdates() throws NotesException {
		return mDelayUpdates;
	}

	@Override
	public void setDelayUpdates(boolean pDelay) throws NotesException {
		// Only stored here. Unlike Domino, where delayed updates let the server batch document
		// writes, nothing in this stub reads the flag, so saves happen the same way either way.
		mDelayUpdates = pDelay;
	}

	@Override
	public boolean isClusterReplication() throws NotesException {
		return db().clusterReplication;
	}

	@Override
	public View getView(String pName) throws NotesException {
		Note n = design(Note.VIEW, pName, false);
		return n == null ? null : ViewImpl.open(this, n);
	}

	@Override
	public Vector getViews() throws NotesException {
		Vector<View> r = new Vector<>();
		for (Note n : design(Note.VIEW, false)) {
			r.add(ViewImpl.open(this, n));
		}
		return r;
	}

	@Override
	public Form getForm(String pName) throws NotesException {
		Note n = design(Note.FORM, pName, true);
		return n == null ? null : new FormImpl(n);
	}

	@Override
	public Vector getForms() throws NotesException {
		Vector<Form> r = new Vector<>();
		for (Note n : design(Note.FORM, true)) {
			r.add(new FormImpl(n));
		}
		return r;
	}

	@Override
	public Agent getAgent(String pName) throws NotesException {
		Note n = design(Note.FILTER, pName, false);
		return n == null ? null : new AgentImpl(n);
	}

	@Override
	public Vector getAgents() throws NotesException {
		Vector<Agent> r = new Vector<>();
		for (Note n : design(Note.FILTER, false)) {
			r.add(new AgentImpl(n));
		}
		return r;
	}

	@Override
	public View createView(String pName, String pSelection) throws NotesException {
		return createView(pName, pSelection, null);
	}

	@Override
	public View createView(String pName, String pSelection, View pTemplate) throws NotesException {
		db();
		return ViewImpl.createView(this, pName, pSelection, pTemplate);
	}

	@Override
	public Document createDocument() throws NotesException {
		return DocumentImpl.wrap(this, db().newNote(Note.DOCUMENT));
	}

	@Override
	public Document getDocumentByUNID(String pUnid) throws NotesException {
		Note n = db().getNoteByUnid(pUnid);
		if (n == null || !Access.canRead(mSession, n)) {
			throw new NotesException(4091, "Invalid universal id");
		}
		return DocumentImpl.wrap(this, n);
	}

	@Override
	public Document getDocumentByID(String pNoteId) throws NotesException {
		Note n;
		try {
			n = db().getNoteById(Integer.parseInt(pNoteId.trim(), 16));
		} catch (NumberFormatException e) {
			n = null;
		}
		return n == null || !Access.canRead(mSession, n) ? null : DocumentImpl.wrap(this, n);
	}

	@Override
	public DocumentCollection getAllDocuments() throws NotesException {
		return new DocumentCollectionImpl(this, readable(Note.DOCUMENT));
	}

	@Override
	public Document getProfileDocument(String pName, String pKey) throws NotesException {
		return DocumentImpl.wrap(this, db().getProfile(pName, pKey));
	}

	@Override
	public DocumentCollection createDocumentCollection() throws NotesException {
		return new DocumentCollectionImpl(this, new ArrayList<>());
	}

	@Override
	public DocumentCollection search(String pFormula, DateTime pSince, int pMax) throws NotesException {
		List<Note> r = new ArrayList<>();
		for (Note n : readable(Note.DOCUMENT)) {
			if (pMax > 0 && r.size() >= pMax) {
				break;
			}
			if ((pSince == null || n.getModified().after(pSince.toJavaDate())) && Formula.select(pFormula, n, mSession)) {
				r.add(n);
			}
		}
		return new DocumentCollectionImpl(this, r);
	}

	@Override
	public DocumentCollection FTSearch(String pQuery, int pMax) throws NotesException {
		return new DocumentCollectionImpl(this, FullText.search(this, readable(Note.DOCUMENT), pQuery, pMax));
	}

	@Override
	public boolean isFTIndexed() throws NotesException {
		return db().isFtIndexed();
	}

	@Override
	public void createFTIndex(int pOptions, boolean pRecreate) throws NotesException {
		// pOptions and pRecreate are ignored and no index is built. This stub only turns the flag
		// on, while Domino builds a full-text index with the given options.
		db().setFtIndexed(true);
	}

	@Override
	public void removeFTIndex() throws NotesException {
		db().setFtIndexed(false);
	}

	@Override
	public DominoQuery createDominoQuery() throws NotesException {
		db();
		return new DominoQueryImpl(this);
	}

	@Override
	public Database createFromTemplate(String pServer, String pPath, boolean pInherit) throws NotesException {
		// pServer and pInherit are ignored. The copy is always made on this session's server and
		// records no design inheritance, unlike Domino, which creates the database on the named
		// server and can make it inherit from the template. Only design notes are copied, as
		// copyTo skips documents.
		Db source = db();
		synchronized (server()) {
			if (server().getDb(pPath) != null) {
				throw new NotesException(4005, "Database " + pPath + " already exists");
			}
			return wrap(mSession, source.copyTo(pPath));
		}
	}

	@Override
	public ACL getACL() throws NotesException {
		return new ACLImpl(db().getAcl());
	}

	@Override
	@SuppressWarnings("unchecked")
	public Vector getManagers() throws NotesException {
		Vector<String> r = new Vector<>();
		for (Object[] e : db().getAcl().entries.values()) {
			if ((Integer) e[1] >= ACL.LEVEL_MANAGER) {
				r.add((String) e[0]);
			}
		}
		return r;
	}

	@Override
	public int queryAccess(String pName) throws NotesException {
		return Access.level(server(), pName, db());
	}

	@Override
	public int queryAccessPrivileges(String pName) throws NotesException {
		String user = server().canonicalUser(pName);
		if (user.equalsIgnoreCase(server().getServerName())) {
			return ACL.PRIV_CREATE_DOCS | ACL.PRIV_DELETE_DOCS | ACL.PRIV_READ_PUBLIC_DOCS;
		}
		return db().getAcl().privilegesFor(Access.userNames(server(), user));
	}

	@Override
	public Vector queryAccessRoles(String pName) throws NotesException {
		String user = server().canonicalUser(pName);
		return new Vector<>(db().getAcl().rolesFor(Access.userNames(server(), user)));
	}

	/**
	 * Empty here. In Domino, recycle frees the native object behind this database.
	 */
	@Override
	public void recycle() throws NotesException {
	}

	@Override
	public String toString() {
		return "Database " + mPath;
	}
}
