// Stand-in for the host server's Java API (not its real code): fills a new stand-in server with the product templates and the server's own databases.
package lotus.domino.standin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Seed {
	private static final Logger sLog = Logger.getLogger(Seed.class.getName());
	private static final String[] TEMPLATES = { "VoltBuilder", "VoltConfig", "VoltAppHistory", "VoltApp" };

	private Seed() {
	}

	/** The templates volt/<Name>.ntf from the classpath resources /volt/<Name>.ntf.dxl, then names.nsf and mail.box. */
	public static void load(Server pServer) {
		NativeBridge.register();
		for (String name : TEMPLATES) {
			String resource = "/volt/" + name + ".ntf.dxl";
			try (InputStream in = Seed.class.getResourceAsStream(resource)) {
				if (in == null) {
					sLog.warning("Template resource " + resource + " is missing: volt/" + name + ".ntf not created");
					continue;
				}
				Db db = pServer.createDb("volt/" + name + ".ntf");
				Dxl.readDatabase(db, in);
				serverEntry(pServer, db);
			} catch (Exception ex) {
				sLog.log(Level.WARNING, "Template resource " + resource + " could not be read", ex);
			}
		}
		Db names = pServer.createDb("names.nsf");
		try (InputStream in = Seed.class.getResourceAsStream("names.dxl")) {
			if (in == null) {
				sLog.warning("Directory resource names.dxl is missing: names.nsf is empty");
			} else {
				Dxl.readDatabase(names, in);
			}
		} catch (Exception ex) {
			sLog.log(Level.WARNING, "Directory resource names.dxl could not be read", ex);
		}
		serverDocuments(pServer, names);
		serverEntry(pServer, names);
		Db mailBox = pServer.createDb("mail.box");
		mailBox.setTitle("Outgoing Mail");
		serverEntry(pServer, mailBox);
	}

	// the server document and the group of the domain's servers, named after the running server
	private static void serverDocuments(Server pServer, Db pNames) {
		String server = pServer.getServerName();
		Note doc = pNames.newNote(Note.DOCUMENT);
		doc.setItem("Form", NoteItem.TEXT, List.of("Server"));
		doc.setItem("Type", NoteItem.TEXT, List.of("Server"));
		doc.setItem("ServerName", NoteItem.NAMES, List.of(server));
		doc.setItem("ServerTitle", NoteItem.TEXT, List.of("Stand-in server"));
		doc.setItem("Domain", NoteItem.TEXT, List.of("Org"));
		pNames.save(doc);
		Note group = pNames.newNote(Note.DOCUMENT);
		group.setItem("Form", NoteItem.TEXT, List.of("Group"));
		group.setItem("Type", NoteItem.TEXT, List.of("Group"));
		group.setItem("ListName", NoteItem.TEXT, List.of("LocalDomainServers"));
		group.setItem("GroupType", NoteItem.TEXT, List.of("0"));
		group.setItem("Members", NoteItem.NAMES, List.of(server));
		pNames.save(group);
	}

	// the server has Manager access, with every role, to its own databases unless their ACL names it
	@SuppressWarnings("unchecked")
	private static void serverEntry(Server pServer, Db pDb) {
		Acl acl = pDb.getAcl();
		String server = pServer.getServerName();
		if (acl.entries.containsKey(server.toLowerCase(java.util.Locale.ROOT))) {
			return;
		}
		Object[] e = acl.put(server, 6);
		e[3] = 2;
		e[4] = true;
		((Set<String>) e[2]).addAll(new ArrayList<>(acl.roles));
	}
}
