// Stand-in for the host server's Java API (not its real code): a session of one user (or the server, or elevated).
package lotus.domino.standin;

import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.DbDirectory;
import lotus.domino.Directory;
import lotus.domino.Document;
import lotus.domino.DxlExporter;
import lotus.domino.DxlImporter;
import lotus.domino.Name;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.Stream;

public class SessionImpl implements Session {
	private final Server mServer;
	private final String mUserName;
	private final boolean mElevated;
	private boolean mConvertMime = true;

	SessionImpl(Server pServer, String pUserName, boolean pElevated) {
		mServer = pServer;
		mUserName = pUserName;
		mElevated = pElevated;
	}

	public Server getServer() {
		return mServer;
	}

	public String getUserName() {
		return mUserName;
	}

	public boolean isElevated() {
		return mElevated;
	}

	Db findDb(String pPathOrReplicaId) {
		Db d = mServer.getDb(pPathOrReplicaId);
		if (d == null && pPathOrReplicaId != null && pPathOrReplicaId.matches("[0-9A-Fa-f]{16}")) {
			d = mServer.getDbByReplicaId(pPathOrReplicaId);
		}
		return d;
	}

	@Override
	public Database getDatabase(String pServer, String pPath) throws NotesException {
		Db d = findDb(pPath);
		return d == null ? new DatabaseImpl(this, null, Server.normalize(pPath)) : DatabaseImpl.wrap(this, d);
	}

	@Override
	public Database getDatabase(String pServer, String pPath, boolean pCreateOnFail) throws NotesException {
		// this is the only server: another server name cannot be reached
		if (pServer != null && !pServer.isEmpty() && !new NameImpl(pServer).canonical().equalsIgnoreCase(mServer.getServerName())
				&& !pServer.equalsIgnoreCase(new NameImpl(mServer.getServerName()).getCommon())) {
			throw new NotesException(4000, "Unable to find path to server " + pServer);
		}
		Db d = findDb(pPath);
		if (d == null) {
			if (!pCreateOnFail) {
				return null;
			}
			d = mServer.createDb(pPath);
		}
		DatabaseImpl db = (DatabaseImpl) DatabaseImpl.wrap(this, d);
		if (!db.open()) {
			throw new NotesException(4060, "You are not authorized to access that database");
		}
		return db;
	}

	/**
	 * The server name is ignored and the directory always covers this in-memory server, whereas
	 * Domino opens the directory of the named server, or the local one when the name is null or
	 * empty.
	 */
	@Override
	public DbDirectory getDbDirectory(String pServer) throws NotesException {
		return new DbDirectoryImpl(this);
	}

	/**
	 * The server name is ignored here, unlike Domino, which opens the directory of the named
	 * server.
	 */
	@Override
	public Directory getDirectory(String pServer) throws NotesException {
		return new DirectoryImpl(this);
	}

	@Override
	public Name createName(String pName) throws NotesException {
		return new NameImpl(pName);
	}

	@Override
	public DateTime createDateTime(java.util.Date pDate) throws NotesException {
		return DateTimeImpl.of(this, new DateValue(new java.util.Date(pDate.getTime()), false, false));
	}

	@Override
	public DateTime createDateTime(java.util.Calendar pCalendar) throws NotesException {
		return createDateTime(pCalendar.getTime());
	}

	@Override
	public Stream createStream() throws NotesException {
		return new StreamImpl();
	}

	@Override
	public DxlExporter createDxlExporter() throws NotesException {
		return new DxlExporterImpl(this);
	}

	@Override
	public DxlImporter createDxlImporter() throws NotesException {
		return new DxlImporterImpl(this);
	}

	@Override
	public Vector evaluate(String pFormula) throws NotesException {
		return Formula.evaluate(pFormula, null, this);
	}

	@Override
	public Vector evaluate(String pFormula, Document pDoc) throws NotesException {
		return Formula.evaluate(pFormula, pDoc == null ? null : ((DocumentImpl) pDoc).cur(), this);
	}

	@Override
	public String getEffectiveUserName() throws NotesException {
		return mElevated ? mServer.getServerName() : mUserName;
	}

	@Override
	public String getServerName() throws NotesException {
		return mServer.getServerName();
	}

	@Override
	public String getNotesVersion() throws NotesException {
		// This stub always reports this fixed release, while Domino reports the release it is
		// actually running.
		return "Release 12.0.2";
	}

	@Override
	public Vector getUserGroupNameList() throws NotesException {
		Vector<Name> r = new Vector<>();
		if (!mUserName.equalsIgnoreCase("Anonymous")) {
			NameImpl n = new NameImpl(mUserName);
			java.util.List<String> forms = new java.util.ArrayList<>(java.util.List.of(n.canonical(), n.abbreviated(), n.getCommon()));
			forms.addAll(n.wildcards());
			for (String g : Access.groupsOf(mServer, forms)) {
				r.add(new NameImpl(g));
			}
		}
		return r;
	}

	@Override
	public String getEnvironmentString(String pName) throws NotesException {
		return mServer.getEnv("$" + pName);
	}

	@Override
	public String getEnvironmentString(String pName, boolean pSystem) throws NotesException {
		return mServer.getEnv(pSystem ? pName : "$" + pName);
	}

	@Override
	public String sendConsoleCommand(String pServer, String pCommand) throws NotesException {
		// The server name is ignored and the command always runs here, whereas Domino sends it to
		// the named server.
		return Console.run(this, pCommand);
	}

	@Override
	public boolean isConvertMime() throws NotesException {
		return mConvertMime;
	}

	@Override
	public boolean isConvertMIME() throws NotesException {
		return mConvertMime;
	}

	@Override
	public void setConvertMime(boolean pConvert) throws NotesException {
		mConvertMime = pConvert;
	}

	@Override
	public void setConvertMIME(boolean pConvert) throws NotesException {
		mConvertMime = pConvert;
	}

	/**
	 * This does nothing here; in Domino, recycle frees the native object behind this Java object.
	 */
	@Override
	public void recycle() throws NotesException {
	}

	@Override
	public String toString() {
		return "Session " + mUserName;
	}
}
