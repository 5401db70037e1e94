/*
 * Tests ApplicationHistoryService through its HTTP service path. Entries are added directly to an
 * app that Bob owns, then listed, paged, sorted and deleted over HTTP as different users. newApp
 * stores the app through DeployTest's factory inside Host.as, so the work runs in that user's
 * session and ends as a request does. historyIds reduces a JSON answer to its entry IDs in order,
 * so the sort and page checks compare short strings.
 */
package obmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.UUID;

import org.junit.Test;

import com.ibm.form.nitro.datastore.model.IApp;
import com.ibm.form.nitro.service.ApplicationHistory;
import com.ibm.form.nitro.service.ApplicationHistoryService;

public class HistoryTest {

	/**
	 * The path starts with /run/, so Host.http sends it without the /volt-apps prefix.
	 */
	private static final String URL = "/run/service/ApplicationHistoryService?appId=";

	/** A new application stored by pUser, who owns it. */
	static String newApp(String pUser) throws Exception {
		String uid = UUID.randomUUID().toString();
		Host.as(pUser, () -> {
			// The app is built and stored with DeployTest's factory, in the given user's session.
			IApp app = DeployTest.factory().createApplication();
			app.setUuid(uid);
			app.setLabel("App " + uid);
			app.setStatus("new");
			return DeployTest.factory().getApplicationData().createApplication(app);
		});
		return uid;
	}

	/** An app of Bob User's with one history entry per author (the n-th dated n seconds), logged as Bob does. */
	private static String appWithHistory(String... pAuthors) throws Exception {
		// Entry h1 is dated 1000 ms after the epoch, h2 2000 ms, and so on, with the n-th author
		// given.
		String uid = newApp("buser");
		ApplicationHistoryService service = Activator.sRootModel.getApplicationHistoryService();
		Host.as("buser", () -> {
			for (int i = 0; i < pAuthors.length; i++) {
				// Each entry carries id hN, the app, its date, action "save", "C" plus the index,
				// description "entry N" and the author.
				service.add(new ApplicationHistory("h" + (i + 1), uid, new Date((i + 1) * 1000L), "save", "C" + i, "entry " + (i + 1), pAuthors[i], null));
			}
			return null;
		});
		return uid;
	}

	private static String[] historyIds(String pJson) {
		// Each stretch of text up to a "historyId":"hN" and on to the next historyId or the end is
		// replaced by "hN ". For example, [{"historyId":"h3",..},{"historyId":"h2",..}] becomes
		// "h3 h2". Only one digit is read, and it assumes the JSON has no line breaks.
		return pJson.replaceAll("[^\\n]*?\"historyId\":\"(h\\d)\"[^\\n]*?(?=\"historyId\"|$)", "$1 ").trim().split(" ");
	}

	@Test
	public void historyIsLoggedListedByDateAndByAuthorAndDeleted() throws Exception {
		String uid = appWithHistory("CN=Carol Reader/O=Org", "CN=Ada Admin/O=Org", "CN=Bob User/O=Org");
		String[] byDate = Host.http("GET", URL + uid, "buser", null);
		assertEquals(byDate[1], "200", byDate[0]);
		// The default order is newest first, so h3 h2 h1.
		assertEquals("h3 h2 h1", String.join(" ", historyIds(byDate[1])));
		// Authors come back in the short form "Carol Reader/Org".
		assertTrue(byDate[1], byDate[1].contains("\"author\":\"Carol Reader/Org\"") && byDate[1].contains("\"description\":\"entry 1\""));
		// Sorted ascending by author: Ada wrote h2, Bob h3 and Carol h1.
		assertEquals("h2 h3 h1", String.join(" ", historyIds(Host.http("GET", URL + uid + "&sortBy=Author&order=asc", "buser", null)[1])));

		// aadmin deletes all of the app's history with 204, and the list is then empty.
		assertEquals("204", Host.http("DELETE", URL + uid, "aadmin", null)[0]);
		assertEquals("[]", Host.http("GET", URL + uid, "buser", null)[1]);
	}

	@Test
	public void pagesCountFromOneAndHoldTheirSize() throws Exception {
		String uid = appWithHistory("CN=Bob User/O=Org", "CN=Bob User/O=Org", "CN=Bob User/O=Org");
		// Pages count from 1; the first page of two in ascending order holds h1 and h2.
		assertEquals("h1 h2", String.join(" ", historyIds(Host.http("GET", URL + uid + "&pageSize=2&page=1&order=asc", "buser", null)[1])));
		assertEquals("h3", String.join(" ", historyIds(Host.http("GET", URL + uid + "&pageSize=2&page=2&order=asc", "buser", null)[1])));
		// In the default newest-first order h3 h2 h1, page 2 of size 1 is h2.
		assertEquals("h2", String.join(" ", historyIds(Host.http("GET", URL + uid + "&pageSize=1&page=2", "buser", null)[1])));
		// A page past the end gives an empty list, not an error.
		assertEquals("[]", Host.http("GET", URL + uid + "&pageSize=2&page=5", "buser", null)[1]);
	}

	@Test
	public void onlyTheOwnerReadsAndOnlyAManagerDeletes() throws Exception {
		String uid = appWithHistory("CN=Bob User/O=Org");
		// creader does not own the app, so reading fails with 500 and code CLFNI3023E.
		String[] other = Host.http("GET", URL + uid, "creader", null);
		assertEquals("500", other[0]);
		assertTrue(other[1], other[1].contains("CLFNI3023E"));
		// Bob owns the app but cannot delete its history, and the entry stays.
		String[] denied = Host.http("DELETE", URL + uid, "buser", null);
		assertEquals("500", denied[0]);
		assertTrue(denied[1], denied[1].contains("not authorized"));
		assertEquals("h1", String.join(" ", historyIds(Host.http("GET", URL + uid, "buser", null)[1])));

		// Without appId the service answers 400 with this message.
		String[] noId = Host.http("GET", "/run/service/ApplicationHistoryService", "buser", null);
		assertEquals("400", noId[0]);
		assertTrue(noId[1], noId[1].contains("Cannot retreive Application History without Application Id."));
		ApplicationHistoryService service = Activator.sRootModel.getApplicationHistoryService();
		try {
			// A blank app id is rejected when adding, with the message shown below.
			service.add(new ApplicationHistory("h9", " ", new Date(), "save", "C", "blank app id", "CN=Bob User/O=Org", null));
			fail();
		} catch (IllegalArgumentException ex) {
			assertEquals("Cannot log null application history entry.", ex.getMessage());
		}
	}
}
