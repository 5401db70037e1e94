// Stand-in for the host server's Java API (not its real code): the running server, holding every database in memory.
package lotus.domino.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Server {
	private static Server sServer;

	private final File mDataDir;
	private final String mServerName;
	private final Map<String, Db> mDbs = new LinkedHashMap<>();
	private final Map<String, String> mEnv = new LinkedHashMap<>();

	private Server(File pDataDir, String pServerName) {
		mDataDir = pDataDir;
		mServerName = pServerName;
		setEnv("Directory", pDataDir.getAbsolutePath());
	}

	public static Server get() {
		return sServer;
	}

	public static synchronized Server start(File pDataDir) {
		pDataDir.mkdirs();
		Server s = new Server(pDataDir, new NameImpl(System.getProperty("obmerix.server.name", "CN=Server/O=Org")).canonical());
		sServer = s;
		Seed.load(s);
		return s;
	}

	public File getDataDir() {
		return mDataDir;
	}

	public String getServerName() {
		return mServerName;
	}

	// path with '/' separators, ".nsf" appended when there is no extension
	public static String normalize(String pPath) {
		String p = pPath == null ? "" : pPath.trim().replace('\\', '/');
		while (p.startsWith("/") || p.startsWith("./")) {
			p = p.substring(p.startsWith("/") ? 1 : 2);
		}
		if (!p.isEmpty() && p.substring(p.lastIndexOf('/') + 1).indexOf('.') < 0) {
			p += ".nsf";
		}
		return p;
	}

	public synchronized Db getDb(String pPath) {
		return mDbs.get(normalize(pPath).toLowerCase(Locale.ROOT));
	}

	public synchronized Db getDbByReplicaId(String pReplicaId) {
		for (Db d : mDbs.values()) {
			if (d.getReplicaId().equalsIgnoreCase(pReplicaId)) {
				return d;
			}
		}
		return null;
	}

	public synchronized Db createDb(String pPath) {
		String p = normalize(pPath);
		Db d = mDbs.get(p.toLowerCase(Locale.ROOT));
		if (d == null) {
			d = new Db(this, p);
			mDbs.put(p.toLowerCase(Locale.ROOT), d);
		}
		return d;
	}

	public synchronized boolean removeDb(String pPath) {
		return mDbs.remove(normalize(pPath).toLowerCase(Locale.ROOT)) != null;
	}

	public synchronized List<Db> getDbs() {
		return new ArrayList<>(mDbs.values());
	}

	public lotus.domino.Session openSession(String pUserName, boolean pElevated) {
		return new SessionImpl(this, canonicalUser(pUserName), pElevated);
	}

	// a canonical, abbreviated or flat user name (a flat one looked up in names.nsf) as canonical name
	public String canonicalUser(String pUserName) {
		if (pUserName == null || pUserName.isEmpty() || pUserName.equalsIgnoreCase("Anonymous") || pUserName.equalsIgnoreCase("Anonymous Guest User")) {
			return "Anonymous";
		}
		NameImpl n = new NameImpl(pUserName);
		if (n.isHierarchical()) {
			return n.canonical();
		}
		Note person = Access.findPerson(this, pUserName);
		return person == null ? pUserName : new NameImpl(person.getText("FullName")).canonical();
	}

	// notes.ini: "$name" for getEnvironmentString(name), "name" for system variables
	public synchronized String getEnv(String pName) {
		String v = mEnv.get(pName.toLowerCase(Locale.ROOT));
		return v == null ? "" : v;
	}

	public synchronized void setEnv(String pName, String pValue) {
		mEnv.put(pName.toLowerCase(Locale.ROOT), pValue);
	}
}
