package obmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import com.ibm.domino.osgi.core.context.ContextInfo;
import com.ibm.form.nitro.endpoints.secure.SecureEntryPoint;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceParameter;
import com.ibm.form.nitro.service.services.ServiceResult;
import com.ibm.form.nitro.service.services.impl.ServicesService;
import com.ibm.json.saj.JSONReader;
import com.ibm.json.saj.JSONValue;

import lotus.domino.standin.MimePart;
import lotus.domino.standin.Note;
import lotus.domino.standin.NoteItem;
import lotus.domino.standin.Server;

/**
 * Data services on any database, described by descriptions generated from JSON requests,
 * run through the services service and service manager that the Activator wired.
 */
public class DataServiceTest {
	/**
	 * User every call runs as unless a test passes another; describe always generates descriptions
	 * in this user's session.
	 */
	private static final String BOB = "CN=Bob User/O=Org";
	/**
	 * Written with single quotes, which describe turns into double quotes; it covers string,
	 * decimal, date and rich-text items, so each generated document service maps all five fields.
	 */
	private static final String FIELDS = "'fields':[{'title':'Name','itemName':'Name','dataType':'STRING'},{'title':'Amount','itemName':'Amount','dataType':'DECIMAL'},"
			+ "{'title':'Due','itemName':'Due','dataType':'DATE'},{'title':'Owner','itemName':'Owner','dataType':'STRING'},{'title':'Body','itemName':'Body','dataType':'RICH_TEXT'}]";
	/**
	 * Database only read by the tests that use it; writing tests create their own so their changes
	 * cannot reach other tests.
	 */
	private static String sDb;

	/**
	 * Runs once before any test, so sDb holds a fresh copy of the contacts database for the whole
	 * class.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		sDb = ContactsDb.create();
	}

	// ---- data services ----

	@Test
	public void documentIsCreatedReadWorkedOnByTheAgentAndDeleted() throws Exception {
		// A private database, because this test creates, changes and deletes documents.
		String db = ContactsDb.create();
		// run writes the service's outputs into this same map, which is why universalID can be
		// read from p after the call.
		Map<String, Object> p = params("input_Name", "Dora", "input_Amount", "5", "input_Due", "2024-05-06");
		// Only the inputs listed as mapped are written; status 200 marks success.
		assertEquals(200, run(doc(db, "createDocument"), BOB, p, Arrays.asList("input_Name", "input_Amount", "input_Due")).getStatusCode());
		String unid = (String) p.get("universalID");

		// p is replaced by the output map of getDocumentByUNID: the decimal input "5" comes back
		// as the double 5.0, and the date in the same ISO form it was given.
		p = read(db, unid);
		assertEquals("Dora", p.get("Name"));
		assertEquals(5.0, p.get("Amount"));
		assertEquals("2024-05-06", p.get("Due"));

		// With agentParamDocId set, the agent is given the new document, and its Status must read
		// Done afterwards.
		assertEquals(200, run(describe(base(db) + "'agentId':'markdone','serviceType':'runAgent'}"), BOB, params("agentParamDocId", unid), null).getStatusCode());
		assertEquals("Done", note(db, unid).getText("Status"));
		// Run again without agentParamDocId, then checked on a seeded contact that was never
		// passed, so this case covers the agent reaching documents without a given id.
		assertEquals(200, run(describe(base(db) + "'agentId':'markdone','serviceType':'runAgent'}"), BOB, params(), null).getStatusCode());
		assertEquals("Done", note(db, ContactsDb.unid(db, "Ann")).getText("Status"));

		// note() answers null for deleted notes, so a null result after each delete proves the
		// deletion.
		assertEquals(200, run(doc(db, "deleteDocumentByUNID"), BOB, params("universalID", unid), null).getStatusCode());
		assertNull(note(db, unid));
		String ben = ContactsDb.unid(db, "Ben");
		// Deletion through a view service rather than the form service, using a seeded contact's
		// UNID.
		assertEquals(200, run(describe(base(db) + "'view':'contacts','serviceType':'deleteViewDocument'}"), BOB, params("universalID", ben), null).getStatusCode());
		assertNull(note(db, ben));
	}

	@Test
	public void viewDataIsSortedPagedFoundAndCategorized() throws Exception {
		// Sorted by Amount descending with pages of two: page 1 holds Ann then Cid, and page 2 the
		// one contact left, Ben.
		IServiceDescription sorted = describe(base(sDb) + "'view':'contacts','serviceType':'getViewData','sortByColumn':'Amount','sortDirection':'Descending',"
				+ "'fields':[{'title':'Name','itemName':'Name','dataType':'STRING','isSorted':'true'},{'title':'Amount','itemName':'Amount','dataType':'DECIMAL'}]}");
		// Pages count from 1, as the second query for page 2 shows.
		Map<String, Object> p = params("page", "1", "pageSize", "2");
		run(sorted, BOB, p, null);
		assertEquals(Arrays.asList("Ann", "Cid"), column(p.get("viewDataList"), "Name"));
		p = params("page", "2", "pageSize", "2");
		run(sorted, BOB, p, null);
		assertEquals(Arrays.asList("Ben"), column(p.get("viewDataList"), "Name"));

		// findViewData by key yields one entry, exposes the hit's Name as root_Name, and lists its
		// row with Amount 10.0.
		p = params("filterByKey", "Ben");
		run(describe(base(sDb) + "'view':'contacts','serviceType':'findViewData'," + FIELDS + "}"), BOB, p, null);
		assertEquals(1, p.get("entryCount"));
		assertEquals("Ben", p.get("root_Name"));
		assertEquals(Arrays.asList(10.0), column(p.get("viewDataList"), "Amount"));

		// In the categorized view, categoryName limits the rows to category East.
		p = params("categoryName", "East");
		run(describe(base(sDb) + "'view':'bycategory','isCategorized':'true','serviceType':'getViewData'," + FIELDS + "}"), BOB, p, null);
		assertEquals(Arrays.asList("Ann", "Cid"), column(p.get("viewDataList"), "Name"));
		// getViewCategories lists each category with its number of children: East 2 and West 1,
		// which together cover the three contacts.
		p = params();
		run(describe(base(sDb) + "'view':'bycategory','isCategorized':'true','serviceType':'getViewCategories'," + FIELDS + "}"), BOB, p, null);
		assertEquals(Arrays.asList("East", "West"), column(p.get("categoryList"), "categoryName"));
		assertEquals(Arrays.asList(2, 1), column(p.get("categoryList"), "categoryChildrenCount"));

		// getDocumentFields reports one entry per item, and the loop indexes their types by field
		// name.
		p = params("databaseName", sDb);
		run(doc(sDb, "getDocumentFields"), BOB, p, null);
		Map<Object, Object> types = new HashMap<Object, Object>();
		for (Object f : (List<?>) p.get("fieldList")) {
			types.put(((Map<?, ?>) f).get("fieldName"), ((Map<?, ?>) f).get("fieldType"));
		}
		// Compared through toString, so the check holds whatever type the fieldType value carries.
		assertEquals("DECIMAL", types.get("Amount").toString());
		assertEquals("DATE", types.get("Due").toString());
	}

	@Test
	public void richTextIsReadAsHtmlAndRewrittenKeepingOnlyTheAttachmentItLinks() throws Exception {
		// A private database, because Ann's Body is rewritten.
		String db = ContactsDb.create();
		String ann = ContactsDb.unid(db, "Ann");
		Map<String, Object> p = read(db, ann);
		// The plain-text output joins the paragraph and the attachment's name with a newline.
		assertEquals("Call Ann about the plan.\nplan.pdf", p.get("Body_text"));
		String html = (String) p.get("Body_html");
		// Passing html as the assertion message shows the whole markup on failure; the html marks
		// dynamic attachments and links the file through a $FILE path.
		assertTrue(html, html.contains("data-nitro-dynamicattachments=\"1\"") && html.contains("data-nitro-attachments-pdf=\"1\"") && html.contains("/$FILE/plan.pdf"));
		assertTrue((String) p.get("Body_attachments"), ((String) p.get("Body_attachments")).contains("{\"objectName\":\"plan.pdf\"}"));

		// A new paragraph is put before the old html, which still links plan.pdf; only input_Body
		// is mapped.
		run(doc(db, "updateDocumentByUNID"), BOB, params("universalID", ann, "input_Body", "<p>New</p>" + html), Arrays.asList("input_Body"));
		// After the update, Body is stored as a MIME part: its pdf child keeps the attachment's
		// bytes, and a gif child holds non-empty content.
		assertEquals(NoteItem.MIME_PART, note(db, ann).getItem("Body").type);
		assertEquals("PLAN", content(note(db, ann).getItem("Body").mime, "pdf"));
		assertTrue(content(note(db, ann).getItem("Body").mime, "gif").length() > 0);
		html = (String) read(db, ann).get("Body_html");
		// Read back, the link now points into the Body MIME path while its text stays the file
		// name.
		assertTrue(html, html.startsWith("<p>New</p>") && html.contains("/Body/M") && html.contains(">plan.pdf</a>"));
		// a mail link has no path to rewrite
		run(doc(db, "updateDocumentByUNID"), BOB, params("universalID", ann, "input_Body", "<p><a href=\"mailto:ann@org.example\">Mail</a></p>" + html), Arrays.asList("input_Body"));
		// The mail address survives the rewrite unchanged.
		assertTrue(((String) read(db, ann).get("Body_html")).contains("mailto:ann@org.example"));

		// A body that no longer links the file drops the pdf part, so only linked attachments are
		// kept.
		run(doc(db, "updateDocumentByUNID"), BOB, params("universalID", ann, "input_Body", "<p>No file</p>"), Arrays.asList("input_Body"));
		assertNull(content(note(db, ann).getItem("Body").mime, "pdf"));
		assertFalse(((String) read(db, ann).get("Body_html")).contains("plan.pdf"));
	}

	@Test
	public void onlyMappedInputsAreWrittenAndReadersCannotWrite() throws Exception {
		// A private database, because Ben is changed.
		String db = ContactsDb.create();
		String ben = ContactsDb.unid(db, "Ben");
		// Name and Amount are both given but only Amount is mapped, so Name stays Ben and Amount
		// becomes 11.0.
		run(doc(db, "updateDocumentByUNID"), BOB, params("universalID", ben, "input_Name", "Bert", "input_Amount", "11"), Arrays.asList("input_Amount"));
		assertEquals("Ben", note(db, ben).getText("Name"));
		assertEquals(11.0, note(db, ben).getValues("Amount").get(0));

		Map<String, Object> p = params("input_Name", "Rita");
		// A user without write access gets status 500 with a "not authorized" message, and no
		// document is created.
		ServiceResult r = run(doc(db, "createDocument"), "CN=Carol Reader/O=Org", p, Arrays.asList("input_Name"));
		assertEquals(500, r.getStatusCode());
		assertTrue(r.getMessage(), r.getMessage().contains("not authorized"));
		assertNull(ContactsDb.unid(db, "Rita"));
	}

	@Test
	public void wrongInputGivesTheMessageOfItsCode() throws Exception {
		// A blank UNID fails with code CLFNI3008E; the message repeats the value it was given,
		// which is why it holds a double space.
		ServiceResult r = run(doc(sDb, "getDocumentByUNID"), BOB, params("input_universalID", " "), null);
		assertEquals("CLFNI3008E", r.getErrorCode());
		assertEquals("CLFNI3008E: The document universal ID  is not valid.", r.getMessage());

		// A well-formed 32-digit hexadecimal UNID that matches no document gets its own not-found
		// message.
		r = run(doc(sDb, "getDocumentByUNID"), BOB, params("input_universalID", "0123456789ABCDEF0123456789ABCDEF"), null);
		assertEquals("CLFNI3024E: The document 0123456789ABCDEF0123456789ABCDEF was not found.", r.getMessage());

		// An agent id the database does not know is reported by name.
		r = run(describe(base(sDb) + "'agentId':'nosuchagent','serviceType':'runAgent'}"), BOB, params(), null);
		assertEquals("CLFNI3031E: The agent nosuchagent has no alias.", r.getMessage());

		// An unknown view is checked only by its error code.
		r = run(describe(base(sDb) + "'view':'nosuchview','serviceType':'getViewData'," + FIELDS + "}"), BOB, params(), null);
		assertEquals("CLFNI3006E", r.getErrorCode());
	}

	// ---- descriptions ----

	@Test
	public void descriptionIsGeneratedOverRest() throws Exception {
		// Goes over the REST endpoint as a logged-in user; r[0] is the status and r[1] the body,
		// which is shown as the message on failure.
		String[] r = Host.http("POST", "/secure/org/services/generate", "buser",
				("{'type':'domino','id':'domino:app1:list','database':'" + sDb + "','view':'contacts','serviceType':'getViewData'," + FIELDS + "}").replace('\'', '"'));
		assertEquals(r[1], "200", r[0]);
		assertTrue(r[1], r[1].contains("\"id\":\"domino:app1:list\"") && r[1].contains("\"transportId\":\"DominoServiceTransport\""));
		// The body is JSON holding the description's XML as an escaped string, hence the
		// backslash-quoted attributes.
		assertTrue(r[1], r[1].contains("<constant name=\\\"viewName\\\">contacts</constant>") && r[1].contains("id=\\\"viewDataList\\\""));
		// An unknown serviceType is rejected with status 400.
		assertEquals("400", Host.http("POST", "/secure/org/services/generate", "buser",
				("{'type':'domino','database':'" + sDb + "','view':'contacts','serviceType':'noSuchAction'}").replace('\'', '"'))[0]);
	}

	@Test
	public void presetValuesBecomeConstantsAndTheRestInputs() throws Exception {
		// With nothing preset, category, paging and both sort settings all become inputs.
		IServiceDescription d = describe(base(sDb) + "'view':'bycategory','isCategorized':'true','serviceType':'getViewData','fields':[{'title':'Name','itemName':'Name','dataType':'STRING','isSorted':'true'}]}");
		assertEquals(Arrays.asList("categoryName", "page", "pageSize", "sortBy", "sortDirection"), ids(d.getInbound().getServiceParameters()));
		// Preset category and sort become mapping constants, so only paging remains as input.
		d = describe(base(sDb) + "'view':'bycategory','isCategorized':'true','categoryName':'East','sortByColumn':'Name','sortDirection':'Ascending','serviceType':'getViewData',"
				+ "'fields':[{'title':'Name','itemName':'Name','dataType':'STRING','isSorted':'true'},{'title':'X','itemName':'HiddenX','dataType':'STRING'}]}");
		assertEquals(Arrays.asList("page", "pageSize"), ids(d.getInbound().getServiceParameters()));
		assertEquals("East", d.getInbound().getServiceMapping().getConstant("categoryName"));
		assertEquals("Name", d.getInbound().getServiceMapping().getConstant("sortBy"));
		// The second outbound parameter describes a row: its UNID, plus each field once as a value
		// and once with a _multiValue suffix.
		assertEquals(Arrays.asList("universalID", "Name", "Name_multiValue"), ids(d.getOutbound().getServiceParameters().get(1).getParameters()));

		d = doc(sDb, "getDocumentByUNID");
		// A document read offers both text and html outputs for rich text, and a multi-value twin
		// for each field.
		assertTrue(ids(d.getOutbound().getServiceParameters()).containsAll(Arrays.asList("Body_text", "Body_html", "Amount", "Amount_multiValue")));
		d = describe(base(sDb) + "'agentId':'markdone','serviceType':'runAgent'}");
		// For runAgent, the agent id is fixed as a constant and the document id is the only input.
		assertEquals(Arrays.asList("agentParamDocId"), ids(d.getInbound().getServiceParameters()));
		assertEquals("markdone", d.getInbound().getServiceMapping().getConstant("agentId"));
	}

	// ---- helpers ----

	private static String base(String pDb) {
		// A random id keeps each generated description distinct; the object is left open for the
		// caller to add its own members and close it.
		return "{'type':'domino','id':'domino:" + UUID.randomUUID() + ":contacts','database':'" + pDb + "',";
	}

	private static IServiceDescription doc(String pDb, String pAction) throws Exception {
		// Form-based description over the Contact form with the shared fields.
		return describe(base(pDb) + "'form':'Contact','serviceType':'" + pAction + "'," + FIELDS + "}");
	}

	/**
	 * Runs getDocumentByUNID as BOB, asserts status 200 (reporting the service's message
	 * otherwise), and returns the map the outputs were written into.
	 */
	private static Map<String, Object> read(String pDb, String pUnid) throws Exception {
		Map<String, Object> p = params("input_universalID", pUnid);
		ServiceResult r = run(doc(pDb, "getDocumentByUNID"), BOB, p, null);
		assertEquals(r.getMessage(), 200, r.getStatusCode());
		return p;
	}

	private static Note note(String pDb, String pUnid) {
		Note n = Server.get().getDb(pDb).getNoteByUnid(pUnid);
		// Null both for a missing UNID and for a note marked deleted.
		return n == null || n.isDeleted() ? null : n;
	}

	// the content of the MIME part of that subtype
	private static String content(MimePart pPart, String pSubType) {
		// Searches only the direct children and returns the first match, or null when none has
		// that subtype.
		for (MimePart c : pPart.children) {
			if (c.subType.equals(pSubType)) {
				return new String(c.content, StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/**
	 * Projects one key from each row in order; a row without the key adds null.
	 */
	private static List<Object> column(Object pRows, String pKey) {
		List<Object> r = new ArrayList<Object>();
		for (Object row : (List<?>) pRows) {
			r.add(((Map<?, ?>) row).get(pKey));
		}
		return r;
	}

	/**
	 * Keeps the parameters' order, so tests can compare exact lists.
	 */
	private static List<String> ids(List<IServiceParameter> pParameters) {
		List<String> r = new ArrayList<String>();
		for (IServiceParameter p : pParameters) {
			r.add(p.getId());
		}
		return r;
	}

	/**
	 * Reads arguments as key and value pairs, so an odd count throws
	 * ArrayIndexOutOfBoundsException and a repeated key keeps its last value; the map is mutable
	 * because run adds outputs to it.
	 */
	private static Map<String, Object> params(String... pKeyValues) {
		Map<String, Object> p = new HashMap<String, Object>();
		for (int i = 0; i < pKeyValues.length; i += 2) {
			p.put(pKeyValues[i], pKeyValues[i + 1]);
		}
		return p;
	}

	private static ServicesService services() throws Exception {
		BundleContext ctx = Host.get().getBundle().getBundleContext();
		// Among services registered with ibm.REST.root=true, the first SecureEntryPoint found
		// supplies the org service "services".
		for (ServiceReference<?> ref : ctx.getServiceReferences(Object.class.getName(), "(ibm.REST.root=true)")) {
			if (ctx.getService(ref) instanceof SecureEntryPoint) {
				return (ServicesService) ((SecureEntryPoint) ctx.getService(ref)).getOrgService("services");
			}
		}
		throw new IllegalStateException("no secure entry point");
	}

	/** The description the services service generates from the JSON request (quotes written '), in Bob's request. */
	private static IServiceDescription describe(String pJson) throws Exception {
		// Generation needs a user session; the finally block clears it even on failure, so no
		// session is left for the next call.
		ContextInfo.setUserSession(Server.get().openSession(BOB, false));
		try {
			return services().generateServiceDescription(new JSONValue(new JSONReader(new StringReader(pJson.replace('\'', '"'))).readJSON()));
		} finally {
			ContextInfo.setUserSession(null);
		}
	}

	/** Invokes the description through the service manager as the user, inside that user's session as a request has it. */
	private static ServiceResult run(IServiceDescription pDescription, final String pUser, Map<String, Object> pParams, List<String> pMappedIn) throws Exception {
		// Minimal user: both ids are the given name, and it never owns an application.
		IUser user = new IUser() {
			public String getUserId() {
				return pUser;
			}

			public String getLoginId() {
				return pUser;
			}

			public boolean isOwnerOfApplication(String pAppUid) {
				return false;
			}
		};
		// The mapped-input list is passed only when given, so a null list leaves the extra map
		// empty.
		Map<String, Object> extra = new HashMap<String, Object>();
		if (pMappedIn != null) {
			extra.put("mappedInParams", pMappedIn);
		}
		// The session is opened as pUser, so the service sees that user's access; this is how the
		// reader test gets refused.
		ContextInfo.setUserSession(Server.get().openSession(pUser, false));
		try {
			return services().getServiceManager().invoke(pDescription, user, pParams, extra);
		} finally {
			ContextInfo.setUserSession(null);
		}
	}
}
