/*
 * Publishes pages into per-user previews of an app through the publisher servlet, then checks them
 * over HTTP with Host.http, which answers {status, body}. The first test follows one preview from
 * start to end. Publishing creates a database "volt/preview/<uid>.nsf" titled with the app uid,
 * holding a note whose $TITLE is "<folder>/<path>". The launch, main and plain preview URLs then
 * serve that page, the folder listing names every publisher, and a DELETE removes it all. The
 * second test sends encoded ".." and slash sequences through the launch and main services and
 * expects a 500 with a fixed error body.
 */
package obmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import lotus.domino.standin.Db;
import lotus.domino.standin.Note;
import lotus.domino.standin.Server;

public class PreviewTest {

	/**
	 * Percent-encoded form of buser's preview folder name, as it must appear in a URL path; the
	 * publish response and the note titles carry it decoded.
	 */
	private static final String BOB = "CN%3DBob%20User__O%3DOrg";

	/** Publishes pPath with pContent in pUser's preview of the app through the publisher servlet; answers {status, body}. */
	private static String[] publish(String pUser, String pUid, String pPath, String pContent) throws Exception {
		// The app id is the uid with a leading underscore and each hyphen turned into an
		// underscore, so a uid "a-b" is sent as "_a_b".
		return Host.http("POST", "/run/service/ApplicationPublisherService?appId=_" + pUid.replace('-', '_') + "&path=" + pPath, pUser, pContent);
	}

	@Test
	public void previewIsCreatedServedListedAndRemoved() throws Exception {
		String uid = HistoryTest.newApp("buser");
		String[] published = publish("buser", uid, "index.html", "<p>preview</p>");
		assertEquals(published[1], "200", published[0]);
		assertTrue(published[1], published[1].endsWith("/p1/preview/_" + uid.replace('-', '_') + "/CN=Bob User__O=Org\"}"));
		Db db = Server.get().getDb("volt/preview/" + uid + ".nsf");
		assertNotNull(db);
		assertEquals(uid, db.getTitle());
		boolean stored = false;
		for (Note note : db.getNotes()) {
			// The |= keeps the flag set once any note matches, whatever order the notes come in.
			stored |= "CN=Bob User__O=Org/index.html".equals(note.getText("$TITLE"));
		}
		assertTrue(stored);

		String[] launched = Host.http("GET", "/secure/org/app/" + uid + "/preview_launch/" + BOB + "/index.html", "buser", null);
		assertEquals("200", launched[0]);
		assertEquals("<p>preview</p>", launched[1]);
		assertEquals("<p>preview</p>", Host.http("GET", "/secure/org/app/" + uid + "/preview_main/" + BOB + "/index.html", "buser", null)[1]);
		assertEquals("<p>preview</p>", Host.http("GET", "/secure/org/preview/" + uid + "/" + BOB + "/index.html", "creader", null)[1]);

		// A second publisher adds its own folder to the same preview database rather than
		// replacing buser's.
		assertEquals("200", publish("creader", uid, "index.html", "<p>carol</p>")[0]);
		String folders = Host.http("GET", "/secure/org/app/" + uid + "/preview", "buser", null)[1];
		assertTrue(folders, folders.contains("\"CN=Bob User__O=Org\"") && folders.contains("\"CN=Carol Reader__O=Org\""));

		assertEquals("204", Host.http("DELETE", "/secure/org/app/" + uid + "/preview", "buser", null)[0]);
		// The DELETE drops the whole database, so the launch URL that served the page a moment ago
		// now answers 404.
		assertNull(Server.get().getDb("volt/preview/" + uid + ".nsf"));
		assertEquals("404", Host.http("GET", "/secure/org/app/" + uid + "/preview_launch/" + BOB + "/index.html", "buser", null)[0]);
	}

	@Test
	public void aPreviewRequestStaysInsideItsUsersFolder() throws Exception {
		String uid = HistoryTest.newApp("buser");
		publish("buser", uid, "index.html", "<p>bob</p>");
		publish("creader", uid, "index.html", "<p>carol</p>");
		String carol = "CN%3DCarol%20Reader__O%3DOrg";
		assertEquals("<p>carol</p>", Host.http("GET", "/secure/org/app/" + uid + "/preview_launch/" + carol + "/index.html", "creader", null)[1]);
		for (String service : new String[] { "preview_launch", "preview_main" }) {
			// The three paths climb from buser's folder into creader's, climb out of the preview
			// tree, and put an encoded ".." where the uid belongs; each is asked as buser.
			for (String escape : new String[] { uid + "/" + service + "/" + BOB + "/..%2F" + carol + "%2Findex.html",
					uid + "/" + service + "/" + BOB + "/..%2F..%2F..%2Fpreview%2Findex.html", "%2E%2E/" + service + "/%2E%2E/p1%2Findex.html" }) {
				String[] refused = Host.http("GET", "/secure/org/app/" + escape, "buser", null);
				assertEquals(escape, "500", refused[0]);
				assertEquals("{\"errorMsg\":\"Invalid preview path\"}", refused[1]);
			}
		}
	}
}
