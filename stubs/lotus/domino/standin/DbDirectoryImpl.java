// Stand-in for the host server's Java API (not its real code): the list of the server's databases.
package lotus.domino.standin;

import java.util.ArrayList;
import java.util.List;

import lotus.domino.Database;
import lotus.domino.DbDirectory;
import lotus.domino.NotesException;

public class DbDirectoryImpl implements DbDirectory {
	private static final int TEMPLATE_CANDIDATE = 1246;

	private final SessionImpl mSession;
	private List<Db> mDbs = new ArrayList<>();
	private int mIndex;

	DbDirectoryImpl(SessionImpl pSession) {
		mSession = pSession;
	}

	@Override
	public Database getFirstDatabase(int pType) throws NotesException {
		mDbs = new ArrayList<>();
		for (Db d : mSession.getServer().getDbs()) {
			String p = d.getPath().toLowerCase();
			if (pType == TEMPLATE_CANDIDATE || pType == DATABASE && p.endsWith(".nsf") || pType == TEMPLATE && p.endsWith(".ntf")) {
				mDbs.add(d);
			}
		}
		mIndex = 0;
		return getNextDatabase();
	}

	@Override
	public Database getNextDatabase() throws NotesException {
		return mIndex < mDbs.size() ? DatabaseImpl.unopened(mSession, mDbs.get(mIndex++)) : null;
	}

	@Override
	public Database openDatabaseByReplicaID(String pReplicaId) throws NotesException {
		Db d = mSession.getServer().getDbByReplicaId(pReplicaId);
		Database db = d == null ? null : DatabaseImpl.wrap(mSession, d);
		return db != null && db.isOpen() ? db : null;
	}

	/**
	 * Empty, unlike Domino, where recycle frees the native directory object.
	 */
	@Override
	public void recycle() throws NotesException {
	}
}
