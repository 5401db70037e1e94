// Stand-in for the host server's Java API (not its real code): lookups in the server's directory (names.nsf).
package lotus.domino.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import lotus.domino.Directory;
import lotus.domino.DirectoryNavigator;
import lotus.domino.NotesException;

public class DirectoryImpl implements Directory {
	private final SessionImpl mSession;

	DirectoryImpl(SessionImpl pSession) {
		mSession = pSession;
	}

	/**
	 * This setter and the next two store nothing. Lookups in this stub read only names.nsf with
	 * fixed keys for each view, while in Domino these settings change which directories are
	 * searched and which matches come back.
	 */
	@Override
	public void setSearchAllDirectories(boolean pFlag) throws NotesException {
	}

	@Override
	public void setGroupAuthorizationOnly(boolean pFlag) throws NotesException {
	}

	@Override
	public void setLimitMatches(boolean pFlag) throws NotesException {
	}

	// the keys a directory document is found by in a view
	private static List<String> keys(String pView, Note pDoc) {
		List<String> r = new ArrayList<>();
		String form = pDoc.getText("Form");
		List<Object> v = new ArrayList<>();
		if (pView.equalsIgnoreCase("($Users)") && form.equalsIgnoreCase("Person")) {
			for (String n : new String[] { "FullName", "ShortName", "InternetAddress", "FirstName", "LastName" }) {
				v.addAll(pDoc.getValues(n));
			}
			if (!pDoc.getText("FullName").isEmpty()) {
				v.add(new NameImpl(pDoc.getText("FullName")).getCommon());
			}
		} else if ((pView.equalsIgnoreCase("($Users)") || pView.equalsIgnoreCase("Groups")) && form.equalsIgnoreCase("Group")) {
			v.addAll(pDoc.getValues("ListName"));
		} else if (pView.equalsIgnoreCase("($ServerAccess)") && form.equalsIgnoreCase("Group")) {
			v.addAll(pDoc.getValues("Members"));
		} else if (pView.equalsIgnoreCase("($ServersLookup)") && form.equalsIgnoreCase("Server")) {
			v.addAll(pDoc.getValues("ServerName"));
		}
		for (Object o : v) {
			String t = NoteItem.text(o).trim();
			if (!t.isEmpty()) {
				r.add(t);
			}
		}
		return r;
	}

	// pPartialMatches: a key also finds the documents whose names start with it
	@Override
	public DirectoryNavigator lookupNames(String pView, Vector pNames, Vector pItems, boolean pPartialMatches) throws NotesException {
		if (pView == null) {
			throw new NotesException(4005, "No directory view given");
		}
		Db dir = mSession.getServer().getDb("names.nsf");
		List<Note> docs = dir == null ? new ArrayList<>() : dir.getNotes();
		boolean prefixes = pPartialMatches && !pView.equalsIgnoreCase("($ServerAccess)");
		List<List<Note>> matches = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (Object name : pNames) {
			names.add(String.valueOf(name));
			String k = Access.key(String.valueOf(name));
			String lower = String.valueOf(name).trim().toLowerCase(Locale.ROOT);
			List<Note> exact = new ArrayList<>(), prefix = new ArrayList<>();
			for (Note d : docs) {
				if (d.getNoteClass() != Note.DOCUMENT) {
					continue;
				}
				boolean found = false, starts = false;
				for (String key : keys(pView, d)) {
					found |= Access.key(key).equals(k);
					starts |= !lower.isEmpty() && key.toLowerCase(Locale.ROOT).startsWith(lower);
				}
				if (found) {
					exact.add(d);
				} else if (starts && prefixes) {
					prefix.add(d);
				}
			}
			exact.addAll(prefix);
			matches.add(exact);
		}
		List<String> items = new ArrayList<>();
		for (Object i : pItems) {
			items.add(String.valueOf(i));
		}
		return new DirectoryNavigatorImpl(names, matches, items);
	}

	@Override
	public void recycle() throws NotesException {
	}
}
