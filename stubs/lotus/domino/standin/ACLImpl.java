// Stand-in for the host server's Java API (not its real code): the access control list of a database (changes apply at once).
package lotus.domino.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import lotus.domino.ACL;
import lotus.domino.ACLEntry;
import lotus.domino.NotesException;

public class ACLImpl implements ACL {
	private final Acl mAcl;
	private List<Object[]> mEntries;
	private int mIndex;

	ACLImpl(Acl pAcl) {
		mAcl = pAcl;
	}

	static String key(String pName) {
		return new NameImpl(pName).canonical().toLowerCase(Locale.ROOT);
	}

	@Override
	public ACLEntry getFirstEntry() throws NotesException {
		synchronized (mAcl) {
			mEntries = new ArrayList<>(mAcl.entries.values());
		}
		mIndex = 0;
		return getNextEntry();
	}

	@Override
	public ACLEntry getNextEntry() throws NotesException {
		return mEntries != null && mIndex < mEntries.size() ? new ACLEntryImpl(mAcl, mEntries.get(mIndex++)) : null;
	}

	@Override
	public ACLEntry createACLEntry(String pName, int pLevel) throws NotesException {
		return new ACLEntryImpl(mAcl, mAcl.put(new NameImpl(pName).canonical(), pLevel));
	}

	@Override
	public void removeACLEntry(String pName) throws NotesException {
		synchronized (mAcl) {
			mAcl.entries.remove(key(pName));
		}
	}

	@Override
	public Vector getRoles() throws NotesException {
		synchronized (mAcl) {
			return new Vector<>(mAcl.roles);
		}
	}

	@Override
	public void addRole(String pRole) throws NotesException {
		String r = pRole.startsWith("[") ? pRole : "[" + pRole + "]";
		synchronized (mAcl) {
			if (!mAcl.roles.contains(r)) {
				mAcl.roles.add(r);
			}
		}
	}

	@Override
	public void setInternetLevel(int pLevel) throws NotesException {
		mAcl.internetLevel = pLevel;
	}

	/**
	 * Does nothing in this stub, because every change already applies at once. With the real API,
	 * ACL changes reach the database only when save is called.
	 */
	@Override
	public void save() throws NotesException {
	}

	@Override
	public void recycle() throws NotesException {
	}
}
