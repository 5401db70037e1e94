// Stand-in for the host server's Java API (not its real code): who a session is (names, groups, roles) and what it may read.
package lotus.domino.standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import lotus.domino.Session;

public final class Access {
	private Access() {
	}

	// elevated sessions and the server itself see everything
	public static boolean isElevated(Session pSession) {
		SessionImpl s = (SessionImpl) pSession;
		return s == null || s.isElevated() || s.getUserName().equalsIgnoreCase(s.getServer().getServerName());
	}

	// the ACL level of a user (the server has manager access)
	public static int level(Server pServer, String pUser, Db pDb) {
		String user = pServer.canonicalUser(pUser);
		if (user.equalsIgnoreCase(pServer.getServerName())) {
			return 6;
		}
		return pDb.getAcl().levelFor(userNames(pServer, user));
	}

	public static int level(Session pSession, Db pDb) {
		return isElevated(pSession) ? 6 : level(((SessionImpl) pSession).getServer(), ((SessionImpl) pSession).getUserName(), pDb);
	}

	// readers/authors: a note with readers items is seen only by the names listed in its readers and authors items
	public static boolean canRead(Session pSession, Note pNote) {
		if (isElevated(pSession)) {
			return true;
		}
		List<String> allowed = new ArrayList<>();
		boolean hasReaders = false;
		for (NoteItem i : pNote.getItems()) {
			if (i.readers && !i.values.isEmpty()) {
				hasReaders = true;
			}
			if (i.readers || i.authors) {
				for (Object v : i.values) {
					allowed.add(key(NoteItem.text(v)));
				}
			}
		}
		if (!hasReaders) {
			return true;
		}
		for (String n : namesOf(pSession, pNote.getDb())) {
			if (allowed.contains(key(n))) {
				return true;
			}
		}
		return false;
	}

	// may the session change this note (authors access)?
	public static boolean canEdit(Session pSession, Note pNote) {
		if (isElevated(pSession)) {
			return true;
		}
		List<String> names = namesOf(pSession, pNote.getDb());
		int level = level(pSession, pNote.getDb());
		if (level >= 4 || !pNote.isSaved()) {
			return level >= 3;
		}
		if (level < 3) {
			return false;
		}
		for (NoteItem i : pNote.getItems()) {
			if (i.authors) {
				for (Object v : i.values) {
					for (String n : names) {
						if (key(n).equals(key(NoteItem.text(v)))) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	static String key(String pName) {
		return new NameImpl(pName).canonical().toLowerCase(Locale.ROOT);
	}

	// the user's name forms, wildcards, groups and the [roles] the db's ACL gives them
	public static List<String> namesOf(Session pSession, Db pDb) {
		SessionImpl s = (SessionImpl) pSession;
		List<String> names = new ArrayList<>(userNames(s.getServer(), s.getUserName()));
		Set<String> all = new LinkedHashSet<>(names);
		if (pDb != null) {
			all.addAll(s.isElevated() ? pDb.getAcl().roles : pDb.getAcl().rolesFor(names));
		}
		return new ArrayList<>(all);
	}

	// name forms, wildcards and groups (no roles)
	static List<String> userNames(Server pServer, String pUser) {
		Set<String> r = new LinkedHashSet<>();
		if (pUser.equalsIgnoreCase("Anonymous")) {
			r.add("Anonymous");
			return new ArrayList<>(r);
		}
		NameImpl n = new NameImpl(pUser);
		r.add(n.canonical());
		r.add(n.abbreviated());
		r.add(n.getCommon());
		r.addAll(n.wildcards());
		r.addAll(groupsOf(pServer, new ArrayList<>(r)));
		return new ArrayList<>(r);
	}

	// the names.nsf groups whose Members hold one of the names (nested)
	public static List<String> groupsOf(Server pServer, List<String> pNames) {
		List<String> found = new ArrayList<>();
		Db dir = pServer.getDb("names.nsf");
		if (dir == null) {
			return found;
		}
		Set<String> keys = new LinkedHashSet<>();
		for (String n : pNames) {
			keys.add(key(n));
		}
		boolean more = true;
		while (more) {
			more = false;
			for (Note g : dir.getNotes()) {
				if (g.getNoteClass() != Note.DOCUMENT || !g.getText("Form").equalsIgnoreCase("Group")) {
					continue;
				}
				String name = g.getText("ListName");
				if (name.isEmpty() || keys.contains(key(name))) {
					continue;
				}
				for (Object m : g.getValues("Members")) {
					if (keys.contains(key(NoteItem.text(m)))) {
						found.add(name);
						keys.add(key(name));
						more = true;
						break;
					}
				}
			}
		}
		return found;
	}

	// the names.nsf Person whose FullName, ShortName or InternetAddress is the name
	public static Note findPerson(Server pServer, String pName) {
		Db dir = pServer.getDb("names.nsf");
		if (dir == null) {
			return null;
		}
		String k = key(pName);
		for (Note p : dir.getNotes()) {
			if (p.getNoteClass() != Note.DOCUMENT || !p.getText("Form").equalsIgnoreCase("Person")) {
				continue;
			}
			List<Object> v = p.getValues("FullName");
			v.addAll(p.getValues("ShortName"));
			v.addAll(p.getValues("InternetAddress"));
			for (Object o : v) {
				if (key(NoteItem.text(o)).equals(k)) {
					return p;
				}
			}
		}
		return null;
	}
}
