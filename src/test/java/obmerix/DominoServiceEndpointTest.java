/*
 * Tests the dominoservice REST paths over HTTP: browsing a contacts database made once by
 * ContactsDb.create, and registering deployed applications into the builder. Browse calls go
 * through get as buser and register calls as aadmin, and db builds paths under the test database.
 * deploy creates an application database from the volt/VoltApp.ntf template and writes its
 * application.xml, and optionally its logo, through DStorageFile while Ada's session is bound.
 * Answers are checked as exact or partial JSON text.
 */
package obmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.domino.osgi.core.context.ContextInfo;

import lotus.domino.Session;
import lotus.domino.standin.Note;
import lotus.domino.standin.Server;
import obmerix.impl.datastore.DAppUtils;
import obmerix.impl.storagefile.DStorageFile;

/**
 * The REST browse of databases, views, forms, agents, columns and categories and the
 * import of a deployed application into the builder, over HTTP through FSPServlet.
 */
public class DominoServiceEndpointTest {
	/**
	 * Ada is the designer named in each deployed application.xml and the session used to deploy
	 * and read apps back.
	 */
	private static final String ADA = "CN=Ada Admin/O=Org";
	/**
	 * Path of the contacts database, shared by all tests in the class.
	 */
	private static String sDb;

	@BeforeClass
	public static void setUp() throws Exception {
		sDb = ContactsDb.create();
	}

	// ---- browse ----

	@Test
	public void browsesDatabaseViewsFormsAgentsColumnsAndCategories() throws Exception {
		// The filter is upper-cased yet still finds the database, so filtering ignores case.
		assertTrue(get("/databases?filter=" + sDb.toUpperCase())[1].contains("{\"databaseTitle\":\"Contacts\",\"databasePath\":\"" + sDb + "\""));
		// Exact match: only the two visible views, sorted by name, each with alias and a
		// categorized flag.
		assertEquals("[{\"viewAliases\":\"bycategory\",\"viewName\":\"By Category\",\"isCategorized\":true,\"viewAlias\":\"bycategory\"},"
				+ "{\"viewAliases\":\"contacts\",\"viewName\":\"Contacts\",\"isCategorized\":false,\"viewAlias\":\"contacts\"}]", get(db("/views"))[1]);
		assertTrue(get(db("/forms"))[1].contains("\"formName\":\"Contact\",\"formAliases\":\"contact\""));
		assertTrue(get(db("/agents"))[1].contains("\"agentAlias\":\"markdone\""));
		assertTrue(get(db("/agents"))[1].contains("\"agentName\":\"Mark Done\""));
		// The field list maps each item to a type, e.g. Amount to DECIMAL and Body to RICH_TEXT.
		assertTrue(get(db("/forms/contact"))[1].contains("{\"fieldName\":\"Amount\",\"fieldType\":\"DECIMAL\"},{\"fieldName\":\"Due\",\"fieldType\":\"DATE\"},{\"fieldName\":\"Body\",\"fieldType\":\"RICH_TEXT\"}"));
		String columns = get(db("/views/contacts"))[1];
		assertTrue(columns, columns.contains("{\"itemName\":\"Amount\",\"sortDirection\":\"Ascending,Descending\",\"dataType\":\"DECIMAL\",\"isSorted\":true,\"title\":\"Amount\"}"));
		// East holds 2 documents and West 1; top-level categories have a null parent.
		assertEquals("[{\"categoryPath\":\"East\",\"categoryChildrenCount\":2,\"categoryParent\":null,\"categoryName\":\"East\"},"
				+ "{\"categoryPath\":\"West\",\"categoryChildrenCount\":1,\"categoryParent\":null,\"categoryName\":\"West\"}]", get(db("/views/bycategory/categories"))[1]);
	}

	@Test
	public void pagesFiltersAndServerAreApplied() throws Exception {
		String all = get("/databases?pageSize=1&page=2")[1];
		// Splitting on "databaseTitle" gives 2 pieces only when the page holds exactly one
		// database.
		assertTrue(all, all.contains("\"pageSize\":1,\"page\":2") && all.split("databaseTitle").length == 2);
		String views = get(db("/views?inclHidden=true&inclSystem=true&pageSize=2&page=1"))[1];
		// With hidden and system views included, the first page of size 2 holds ($All) and
		// (Lookup) and not Contacts.
		assertTrue(views, views.contains("\"viewName\":\"($All)\"") && views.contains("\"viewName\":\"(Lookup)\"") && !views.contains("Contacts"));
		// inclHidden alone includes (Lookup) but not ($All).
		assertTrue(get(db("/views?inclHidden=true"))[1].contains("(Lookup)") && !get(db("/views?inclHidden=true"))[1].contains("($All)"));
		// Page 2 of size 1 holds the Contact form, along with the caller's database access level.
		assertEquals("[{\"databaseAcl\":4,\"formName\":\"Contact\",\"formAliases\":\"contact\",\"formAlias\":\"contact\"}]", get(db("/forms?pageSize=1&page=2"))[1]);

		String[] other = get(db("/views/bycategory/categories?server=CN=Other/O=Org"));
		// For a server that is not the database's server, categories come back empty.
		assertEquals("[]", other[1]);
		// Splitting on "categoryName" gives one more piece than the count, so the minus 1 yields 2
		// categories.
		assertEquals(2, get(db("/views/bycategory/categories?server=CN=Server/O=Org"))[1].split("categoryName").length - 1);
		String second = get(db("/views/bycategory/categories?pageSize=1&page=2"))[1];
		assertTrue(second, second.contains("\"categoryName\":\"West\"") && !second.contains("East"));
		// The same foreign server makes the views call fail with 500, whereas categories answered
		// with [].
		assertEquals("500", get(db("/views?server=CN=Other/O=Org"))[0]);
		// VoltConfig.nsf is hidden from the database list unless inclVoltApps=true is given, as
		// the next line shows.
		assertFalse(get("/databases?filter=volt/VoltConfig.nsf")[1].contains("VoltConfig"));
		assertTrue(get("/databases?filter=volt/VoltConfig.nsf&inclVoltApps=true")[1].contains("VoltConfig"));
		// A missing database answers only an errorMsg object.
		assertEquals("{\"errorMsg\":\"CLFNI3010E: There is no access to the database nosuch.nsf.\"}", get("/databases/nosuch.nsf/views")[1]);
	}

	// ---- import ----

	@Test
	public void deployedApplicationIsImportedIntoTheBuilder() throws Exception {
		// With its logo written, the app registers cleanly and the answer reports result 1.
		String appId = deploy(true);
		assertEquals("{\"result\":1,\"status\":\"success\",\"errorMsg\":\"\"}", register(appId, "")[1]);
		// Reading the app back needs a session, which is bound only for the checks and unbound in
		// finally.
		ContextInfo.setUserSession(Server.get().openSession(ADA, false));
		try {
			assertEquals("oos-published", DAppUtils.getAppById(appId).getStatus());
			assertEquals("Imported " + appId, DAppUtils.getAppById(appId).getLabel());
			// The file entry of application.xml is carried into the builder content as a
			// self-closing element.
			assertTrue(DAppUtils.getAppById(appId).getContent().contains("<file uid=\"f-" + appId + "\" name=\"logo.png\" type=\"image/png\"/>"));
		} finally {
			ContextInfo.setUserSession(null);
		}
		Note file = null;
		// Looks for the builder's file note by the uid given in application.xml; it stays null if
		// the import made none.
		for (Note n : Server.get().getDb("volt/VoltBuilder.nsf").getNotes()) {
			if (("f-" + appId).equals(n.getText("uid"))) {
				file = n;
			}
		}
		assertEquals(appId, file.getText("ApplicationId"));
		assertEquals("logo.png", file.getText("FileName"));
	}

	@Test
	public void existingRecordNeedsOverwriteAndMissingPartsAreReported() throws Exception {
		String appId = deploy(true);
		register(appId, "");
		// A second register without overwrite reports result -1 and names the app.
		assertEquals("{\"result\":-1,\"status\":\"error\",\"errorMsg\":\"CLFNI3041E: A builder record for application " + appId + " already exists.\"}", register(appId, "")[1]);
		// overwrite=TRUE replaces the existing record and answers 200.
		String[] again = register(appId, "?overwrite=TRUE");
		assertEquals("200", again[0]);

		// Each deploy(false) makes a new app without its logo, so registering it fails with 400.
		assertEquals("400", register(deploy(false), "")[0]);
		// The error names the attachment path that deploy would have written.
		assertTrue(register(deploy(false), "")[1].contains("CLFNI3042E: The attachment desktop/image/logo.png cannot be read from the source."));
		// An unknown application id is reported in errorMsg.
		assertTrue(register("nosuchapp", "")[1].contains("\"errorMsg\":\"The application nosuchapp was not found.\""));
	}

	// ---- helpers ----

	private static String db(String pRest) {
		// Slashes in the database path become %2F so the path stays one URL segment; "a/b.nsf"
		// becomes "a%2Fb.nsf".
		return "/databases/" + sDb.replace("/", "%2F") + pRest;
	}

	private static String[] get(String pPath) throws Exception {
		// Host.http adds /volt-apps in front, because this path does not start with /run/.
		return Host.http("GET", "/secure/org/dominoservice" + pPath, "buser", null);
	}

	private static String[] register(String pAppId, String pQuery) throws Exception {
		// pQuery is appended as given, so it must be empty or start with "?".
		return Host.http("GET", "/secure/org/dominoservice/application/" + pAppId + "/register" + pQuery, "aadmin", null);
	}

	/** A deployed application (from the application template) with its application.xml and, if asked, its logo file. */
	private static String deploy(boolean pWithFile) throws Exception {
		// A random UUID gives each deploy its own database and builder record.
		String appId = UUID.randomUUID().toString();
		Session s = Server.get().openSession(ADA, false);
		ContextInfo.setUserSession(s);
		try {
			// The application database is made at volt/<appId>.nsf from the template.
			s.getDatabase(null, "volt/VoltApp.ntf", false).createFromTemplate(null, "volt/" + appId + ".nsf", false);
			// Single quotes keep the Java literal readable and become double quotes before the
			// text is encoded as UTF-8.
			write(appId, "application.xml", ("<application uid='" + appId + "' name='imported' label='Imported " + appId + "' description='d'><ui/><security><roles>"
					+ "<role uid='r1' name='Designers' designer='true'><external><user>" + ADA + "</user></external></role></roles></security>"
					+ "<files><file uid='f-" + appId + "' name='logo.png' type='image/png'/></files></application>").replace('\'', '"').getBytes(StandardCharsets.UTF_8));
			if (pWithFile) {
				// The logo goes to desktop/image/logo.png, the path the register error names when
				// it is missing.
				write(appId, "desktop/image/logo.png", new byte[] { 1, 2, 3 });
			}
		} finally {
			ContextInfo.setUserSession(null);
		}
		return appId;
	}

	private static void write(String pAppId, String pPath, byte[] pContent) throws Exception {
		// try-with-resources closes the stream, which may be needed for the write to reach
		// storage.
		try (OutputStream out = new DStorageFile(pAppId, pPath, true, false, false).getOutputStream()) {
			out.write(pContent);
		}
	}
}
