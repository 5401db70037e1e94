package obmerix;

import java.io.InputStream;
import java.util.UUID;

import lotus.domino.standin.Db;
import lotus.domino.standin.Dxl;
import lotus.domino.standin.Note;
import lotus.domino.standin.Server;

/**
 * A fresh copy of contacts.dxl (forms, views, three contacts, an agent) on the stand-in server.
 */
final class ContactsDb {
	private ContactsDb() {
	}

	/** Loads contacts.dxl into a new database; answers its path. */
	static String create() throws Exception {
		Host.get();
		// The random eight-character suffix gives every call its own database, so a test that
		// creates, changes or deletes notes never affects another test's copy.
		Db db = Server.get().createDb("demo/contacts-" + UUID.randomUUID().toString().substring(0, 8) + ".nsf");
		try (InputStream in = ContactsDb.class.getResourceAsStream("contacts.dxl")) {
			Dxl.readDatabase(db, in);
		}
		return db.getPath();
	}

	/** The UNID of the contact of that name. */
	static String unid(String pDb, String pName) {
		for (Note n : Server.get().getDb(pDb).getNotes()) {
			// Deleted notes are skipped. The first live contact with that exact Name wins, and
			// null comes back when there is none.
			if (n.getNoteClass() == Note.DOCUMENT && pName.equals(n.getText("Name")) && !n.isDeleted()) {
				return n.getUnid();
			}
		}
		return null;
	}
}
