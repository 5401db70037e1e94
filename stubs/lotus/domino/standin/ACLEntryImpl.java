// Stand-in for the host server's Java API (not its real code): an entry of an access control list.
package lotus.domino.standin;

import java.util.Set;

import lotus.domino.ACLEntry;
import lotus.domino.NotesException;

public class ACLEntryImpl implements ACLEntry {
	private final Acl mAcl;
	private Object[] mEntry;

	ACLEntryImpl(Acl pAcl, Object[] pEntry) {
		mAcl = pAcl;
		mEntry = pEntry;
	}

	@Override
	public String getName() throws NotesException {
		return (String) mEntry[0];
	}

	@Override
	public int getLevel() throws NotesException {
		return (Integer) mEntry[1];
	}

	@Override
	public void setLevel(int pLevel) throws NotesException {
		synchronized (mAcl) {
			mEntry[1] = pLevel;
		}
	}

	@Override
	public void setUserType(int pType) throws NotesException {
		synchronized (mAcl) {
			mEntry[3] = pType;
		}
	}

	@Override
	public void setServer(boolean pServer) throws NotesException {
		synchronized (mAcl) {
			mEntry[4] = pServer;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void enableRole(String pRole) throws NotesException {
		synchronized (mAcl) {
			((Set<String>) mEntry[2]).add(pRole.startsWith("[") ? pRole : "[" + pRole + "]");
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void disableRole(String pRole) throws NotesException {
		synchronized (mAcl) {
			((Set<String>) mEntry[2]).remove(pRole.startsWith("[") ? pRole : "[" + pRole + "]");
		}
	}

	// the privilege flags live at [5] and [6]; entries made with five slots are widened
	private void setFlag(int pSlot, boolean pValue) {
		synchronized (mAcl) {
			if (mEntry.length <= pSlot) {
				Object[] e = java.util.Arrays.copyOf(mEntry, 7);
				mAcl.entries.replaceAll((k, v) -> v == mEntry ? e : v);
				mEntry = e;
			}
			mEntry[pSlot] = pValue;
		}
	}

	@Override
	public void setCanCreateDocuments(boolean pFlag) throws NotesException {
		setFlag(5, pFlag);
	}

	@Override
	public void setCanDeleteDocuments(boolean pFlag) throws NotesException {
		setFlag(6, pFlag);
	}

	/**
	 * Empty in this stub, while the real recycle frees the back-end object. The setters above also
	 * take effect without a save of the ACL, unlike the real API.
	 */
	@Override
	public void recycle() throws NotesException {
	}
}
