// Stand-in for the host server's Java API (not its real code): creates server sessions.
package lotus.domino;

import lotus.domino.standin.Server;

public class NotesFactory {
	public static Session createSession() throws NotesException {
		Server s = Server.get();
		return s.openSession(s.getServerName(), false);
	}

	public static Session createSessionWithFullAccess() throws NotesException {
		Server s = Server.get();
		return s.openSession(s.getServerName(), true);
	}
}
