// Stand-in for the host server's Java API (not its real code): the session of the user of the current request (thread-local).
package com.ibm.domino.osgi.core.context;

import lotus.domino.Session;

public final class ContextInfo {

	private static final ThreadLocal<Session> sUserSession = new ThreadLocal<Session>();

	private ContextInfo() {
	}

	/** The current request's user session, or null outside a user request. */
	public static Session getUserSession() {
		return sUserSession.get();
	}

	/** Set by the host when a request starts; null clears it when the request ends. */
	public static void setUserSession(Session pSession) {
		if (pSession == null) {
			sUserSession.remove();
		} else {
			sUserSession.set(pSession);
		}
	}
}
