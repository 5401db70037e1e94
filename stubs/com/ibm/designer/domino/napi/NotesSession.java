// Stand-in for the host server's designer API (not its real code): a designer API session on the stand-in server's note store.
package com.ibm.designer.domino.napi;

import com.ibm.domino.napi.c.BackendBridge;

import lotus.domino.standin.Db;
import lotus.domino.standin.Server;

public class NotesSession {

	public NotesSession() {
	}

	public static void notesInitThread() throws NotesAPIException {
	}

	public static void notesTermThread() throws NotesAPIException {
	}

	public boolean databaseExists(String pPath) throws NotesAPIException {
		return databaseExists(null, pPath);
	}

	public boolean databaseExists(String pServer, String pPath) throws NotesAPIException {
		Server s = Server.get();
		return s != null && pPath != null && s.getDb(pPath) != null;
	}

	/** The database behind a handle given by BackendBridge.getDatabaseHandleRO. */
	public NotesDatabase getDatabase(int pHandle) throws NotesAPIException {
		Db db = BackendBridge.getDb(pHandle);
		if (db == null) {
			throw new NotesAPIException("Invalid database handle: " + pHandle);
		}
		return new NotesDatabase(db, pHandle);
	}

	public void recycle() throws NotesAPIException {
	}
}
