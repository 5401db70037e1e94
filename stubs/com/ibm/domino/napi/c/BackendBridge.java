// Stand-in for the host server's Java API (not its real code): hands out designer API handles for Java API databases.
package com.ibm.domino.napi.c;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import lotus.domino.Database;
import lotus.domino.standin.DatabaseImpl;
import lotus.domino.standin.Db;

public final class BackendBridge {

	private static final Map<Db, Integer> sHandles = new IdentityHashMap<Db, Integer>();
	private static final Map<Integer, Db> sDbs = new HashMap<Integer, Db>();
	private static int sNext = 0x10;

	private BackendBridge() {
	}

	/** A handle (a small positive number) for the database's store; 0 for null. */
	public static long getDatabaseHandleRO(Database pDb) {
		if (!(pDb instanceof DatabaseImpl)) {
			return 0;
		}
		Db db = ((DatabaseImpl) pDb).getDb();
		if (db == null) {
			return 0;
		}
		synchronized (BackendBridge.class) {
			Integer h = sHandles.get(db);
			if (h == null) {
				h = sNext++;
				sHandles.put(db, h);
				sDbs.put(h, db);
			}
			return h;
		}
	}

	/** The store behind a handle, or null (also when the database was removed from the server). */
	public static synchronized Db getDb(int pHandle) {
		Db db = sDbs.get(pHandle);
		if (db != null && db.getServer().getDb(db.getPath()) != db) {
			return null;
		}
		return db;
	}
}
