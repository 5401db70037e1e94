// Stand-in for the host server's Java API (not its real code): a stored database (its notes, profiles and ACL).
package lotus.domino.standin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class Db {
	private final Server mServer;
	private final String mPath;
	private String mTitle = "";
	private final String mReplicaId = hex(16);
	private final Date mCreated = new Date();
	private final Map<String, Note> mNotes = new LinkedHashMap<>();
	private final Map<String, Note> mProfiles = new LinkedHashMap<>();
	private Acl mAcl = new Acl();
	private boolean mFtIndexed;
	/** The database's cluster replication property (off unless set). */
	public volatile boolean clusterReplication;
	private int mNextId = 0x102;

	Db(Server pServer, String pPath) {
		mServer = pServer;
		mPath = pPath;
	}

	static String hex(int pLength) {
		String s = "";
		while (s.length() < pLength) {
			s += UUID.randomUUID().toString().replace("-", "");
		}
		return s.substring(0, pLength).toUpperCase(Locale.ROOT);
	}

	public Server getServer() {
		return mServer;
	}

	public String getPath() {
		return mPath;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String pTitle) {
		mTitle = pTitle == null ? "" : pTitle;
	}

	public String getReplicaId() {
		return mReplicaId;
	}

	public Date getCreated() {
		return mCreated;
	}

	public synchronized List<Note> getNotes() {
		return new ArrayList<>(mNotes.values());
	}

	public synchronized Note getNoteByUnid(String pUnid) {
		if (pUnid == null) {
			return null;
		}
		String k = pUnid.toUpperCase(Locale.ROOT);
		Note n = mNotes.get(k);
		if (n == null) {
			for (Note p : mProfiles.values()) {
				if (p.mUnid.equals(k)) {
					return p;
				}
			}
		}
		return n;
	}

	public synchronized Note getNoteById(int pNoteId) {
		for (Note n : mNotes.values()) {
			if (n.mNoteId == pNoteId) {
				return n;
			}
		}
		for (Note n : mProfiles.values()) {
			if (n.mNoteId == pNoteId) {
				return n;
			}
		}
		return null;
	}

	public Note newNote(int pNoteClass) {
		return new Note(this, pNoteClass, hex(32));
	}

	public synchronized void save(Note pNote) {
		if (pNote.mDeleted) {
			return;
		}
		if (!pNote.mSaved) {
			pNote.mNoteId = mNextId;
			mNextId += 4;
			pNote.mSaved = true;
			pNote.mCreated = new Date();
			if (!mProfiles.containsValue(pNote)) {
				mNotes.put(pNote.mUnid, pNote);
			}
		}
		pNote.mModified = new Date();
	}

	public synchronized void delete(Note pNote) {
		mNotes.remove(pNote.mUnid);
		mProfiles.values().remove(pNote);
		pNote.mDeleted = true;
	}

	public synchronized Note getProfile(String pName, String pKey) {
		String k = (pName == null ? "" : pName.toLowerCase(Locale.ROOT)) + "\u0000" + (pKey == null ? "" : pKey.toLowerCase(Locale.ROOT));
		Note n = mProfiles.get(k);
		if (n == null) {
			n = newNote(Note.DOCUMENT);
			mProfiles.put(k, n);
			save(n);
			n.setItem("$Name", NoteItem.TEXT, List.of("$profile_" + pName + "_" + (pKey == null ? "" : pKey)));
		}
		return n;
	}

	public Acl getAcl() {
		return mAcl;
	}

	public synchronized Db copyTo(String pNewPath) {
		Db c = mServer.createDb(pNewPath);
		c.setTitle(mTitle);
		c.mAcl = mAcl.copy();
		for (Note n : getNotes()) {
			if (n.getNoteClass() != Note.DOCUMENT) {
				Note m = new Note(c, n.getNoteClass(), n.mUnid);
				for (NoteItem i : n.getItems()) {
					m.putItem(i.copy());
				}
				m.design = copyDesign(n.design);
				c.save(m);
			}
		}
		return c;
	}

	// copies a design object (public fields; lists and stand-in objects in them copied too)
	static Object copyDesign(Object pDesign) {
		if (pDesign == null || !pDesign.getClass().getPackageName().equals(Db.class.getPackageName())) {
			return pDesign;
		}
		try {
			Object c = pDesign.getClass().getDeclaredConstructor().newInstance();
			for (Field f : pDesign.getClass().getFields()) {
				if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
					continue;
				}
				Object v = f.get(pDesign);
				if (v instanceof List) {
					List<Object> l = new ArrayList<>();
					for (Object e : (List<?>) v) {
						l.add(copyDesign(e));
					}
					v = l;
				} else {
					v = copyDesign(v);
				}
				f.set(c, v);
			}
			return c;
		} catch (ReflectiveOperationException e) {
			return pDesign;
		}
	}

	public boolean isFtIndexed() {
		return mFtIndexed;
	}

	public void setFtIndexed(boolean pIndexed) {
		mFtIndexed = pIndexed;
	}
}
