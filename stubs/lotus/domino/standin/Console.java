// Stand-in for the host server's Java API (not its real code): the server console commands the code sends (design refresh, database copy, configuration).
package lotus.domino.standin;

import java.util.Locale;

import lotus.domino.Session;

public final class Console {

	private Console() {
	}

	/** Runs a console command; the stand-in answers every command with "". */
	public static String run(Session pSession, String pCommand) {
		Server server = pSession instanceof SessionImpl ? ((SessionImpl) pSession).getServer() : Server.get();
		if (pCommand == null || server == null) {
			return "";
		}
		String cmd = pCommand.trim();
		String[] words = cmd.split("\\s+");
		String lower = cmd.toLowerCase(Locale.ROOT);
		if (lower.startsWith("load design")) {
			for (int i = 2; i + 1 < words.length; i++) {
				if (words[i].equalsIgnoreCase("-f")) {
					refreshDesign(server, words[i + 1]);
				}
			}
		} else if (lower.startsWith("cl copy") && words.length >= 4) {
			Db source = server.getDb(words[2]);
			if (source != null && server.getDb(words[3]) == null) {
				// Only design notes are copied and the copy gets a new replica ID, whereas the
				// server's cluster copy makes a full replica with documents.
				source.copyTo(words[3]);
			}
		} else if (lower.startsWith("set config") && cmd.indexOf('=') > 0) {
			String setting = cmd.substring("set config".length()).trim();
			int eq = setting.indexOf('=');
			if (eq > 0) {
				server.setEnv(setting.substring(0, eq).trim(), setting.substring(eq + 1).trim());
			}
		}
		return "";
	}

	// the design notes of path's template (same path, .ntf) replace its own; documents stay
	static void refreshDesign(Server pServer, String pPath) {
		Db db = pServer.getDb(pPath);
		String path = Server.normalize(pPath);
		Db template = pServer.getDb(path.substring(0, path.lastIndexOf('.')) + ".ntf");
		if (db == null || template == null || template == db) {
			return;
		}
		for (Note t : template.getNotes()) {
			if (t.getNoteClass() == Note.DOCUMENT) {
				continue;
			}
			Note n = match(db, t);
			if (n == null) {
				n = db.getNoteByUnid(t.getUnid()) == null ? new Note(db, t.getNoteClass(), t.getUnid()) : db.newNote(t.getNoteClass());
			} else {
				for (NoteItem i : n.getItems()) {
					n.removeItem(i);
				}
			}
			for (NoteItem i : t.getItems()) {
				n.putItem(i.copy());
			}
			n.design = Db.copyDesign(t.design);
			db.save(n);
		}
	}

	// the design note of db that stands for the template's note: same UNID, else same class and name
	private static Note match(Db pDb, Note pTemplateNote) {
		Note n = pDb.getNoteByUnid(pTemplateNote.getUnid());
		if (n != null && n.getNoteClass() == pTemplateNote.getNoteClass()) {
			return n;
		}
		String name = firstName(pTemplateNote);
		for (Note c : pDb.getNotes()) {
			if (c.getNoteClass() == pTemplateNote.getNoteClass()
					&& (c.getNoteClass() == Note.ICON || firstName(c).equalsIgnoreCase(name))) {
				return c;
			}
		}
		return null;
	}

	private static String firstName(Note pNote) {
		String t = pNote.getText("$TITLE");
		int bar = t.indexOf('|');
		return (bar < 0 ? t : t.substring(0, bar)).trim();
	}
}
