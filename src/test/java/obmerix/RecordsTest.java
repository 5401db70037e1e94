/*
 * Drives record work through the DApplicationHandler that the Activator's locator gives for a
 * deployed app, and through the per-form DBusinessObjectHandler from its BO list, each call made
 * under a login by Host.as. Records are inserted, read, updated and deleted together with their
 * table rows, which live in a helper form and point back through fkey. selectAll is checked with
 * FiltersTuple constraints for operators, OR, sorting and paging, alongside selectCount and
 * full-text search across forms. Reader lists, author rights and dynamic roles are checked on
 * stored notes and through the permission and role data. The static helpers are shared with the
 * other tests, RecordExtrasTest among them.
 */
package obmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.ibm.form.nitro.datastore.model.IDataStoreFactory;
import com.ibm.form.nitro.datastore.model.IPermissionsData;
import com.ibm.form.nitro.service.data.FiltersTuple;
import com.ibm.form.nitro.service.data.ICRUDService;
import com.ibm.form.nitro.service.data.ISelectContext;
import com.ibm.form.nitro.service.data.UpdateOptions;
import com.ibm.form.nitro.service.ftsearch.IFtSearchResult;
import com.ibm.hrl.groovybase.ApplicationHandlerBase;

import obmerix.impl.data.DApplicationHandler;
import obmerix.impl.data.DBusinessObjectHandler;
import obmerix.impl.service.DApplicationLocator;

import lotus.domino.standin.Note;
import lotus.domino.standin.Server;

/** Record CRUD and queries, full-text search, record security. */
public class RecordsTest {

	/** The handler that the Activator's locator makes for the deployed app. */
	static DApplicationHandler handler(String pAppUid) {
		// The app uid is first mapped to its indicator, and the indicator is then used to ask for
		// the handler.
		DApplicationLocator locator = Activator.getApplicationLocator();
		return (DApplicationHandler) locator.getApplicationHandler("1", locator.getApplicationIndicatorFromApplicationUID(pAppUid));
	}

	static DBusinessObjectHandler form(String pAppUid, String pForm) {
		// The cast to ApplicationHandlerBase gives access to getBoList, whose map is keyed by form
		// id such as "F_Order".
		return (DBusinessObjectHandler) ((ApplicationHandlerBase) handler(pAppUid)).getBoList().get(pForm);
	}

	/**
	 * Arguments alternate key and value: bo("uid", "c1", "flow_state", "Start") gives {uid=c1,
	 * flow_state=Start}. A repeated key keeps its last value, an odd count fails on pPairs[i + 1],
	 * and a key that is not a String fails the cast.
	 */
	static Map<String, Object> bo(Object... pPairs) {
		Map<String, Object> bo = new HashMap<String, Object>();
		for (int i = 0; i < pPairs.length; i += 2) {
			bo.put((String) pPairs[i], pPairs[i + 1]);
		}
		return bo;
	}

	static FiltersTuple where(String pOperator, Object... pTriples) {
		// A null operator uses the default FiltersTuple; "OR" is passed when any one filter may
		// match. Arguments come in threes of field, operator and value, and names such as sortBy,
		// order and maxToRetrieve travel the same way as ordinary filters.
		FiltersTuple tuple = pOperator == null ? new FiltersTuple() : new FiltersTuple(pOperator);
		for (int i = 0; i < pTriples.length; i += 3) {
			tuple.addFilter((String) pTriples[i], (String) pTriples[i + 1], pTriples[i + 2]);
		}
		return tuple;
	}

	/** The rows selectAll gives, in order. */
	static List<Map<String, Object>> selectAll(DBusinessObjectHandler pForm, int pFrom, int pTo, FiltersTuple... pConstraints) throws Exception {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		ICRUDService crud = handler(pForm.getApplicationUID()).getCRUDService();
		// Rows arrive only through addResult; the has-next flag and the summary are ignored. A pTo
		// of -1 is what the tests pass to get every row.
		crud.selectAll(null, null, new ArrayList<Object>(), pFrom, pTo, new ISelectContext() {
			public void addResult(Map<String, Object> pRow) {
				rows.add(pRow);
			}

			public void setHasNext(boolean pHasNext) {
			}

			public void finishedResults(Map<String, Object> pSummary) {
			}
		}, Arrays.asList(pConstraints), pForm);
		return rows;
	}

	@Test
	public void recordCreateReadUpdateDeleteWithTableRows() throws Exception {
		String app = DeployTest.deployedApp().getUid();
		// The F_Lines list of maps becomes one table row per map, and insert returns the record
		// key that those rows point back to.
		String key = Host.as("buser", () -> form(app, "F_Order").insert(null, bo("uid", "r1", "flow_state", "Submitted",
				"F_Title", "Desk", "F_Quantity", "3", "F_Price", "9.5", "F_Due", "2024-05-01", "F_Urgent", "true",
				"F_Lines", Arrays.asList(bo("F_Item", "leg", "F_Count", "4"), bo("F_Item", "top"))), new UpdateOptions()));
		// Read as creader, the record comes back with lower-cased field names and typed values:
		// "3" becomes 3L, "true" becomes 1, and the author login uses the slash form.
		Map<String, Object> read = Host.as("creader", () -> form(app, "F_Order").select(null, Arrays.asList(where(null, "uid", "equals", "r1")), true));
		assertEquals(key, read.get("id"));
		assertEquals("Desk", read.get("f_title"));
		assertEquals(3L, read.get("f_quantity"));
		assertEquals("2024-05-01", read.get("f_due"));
		assertEquals(1, read.get("f_urgent"));
		assertEquals("CN=Bob User/O=Org", read.get("author_login"));
		assertEquals(Arrays.asList("leg", "top"), items(lines(app, key)));
		// A numeric field inside a table row comes back as a BigDecimal, so "4" reads as 4.
		assertEquals(new java.math.BigDecimal(4), lines(app, key).get(0).get("f_count"));
		// an update rewrites the main record and row 0 and drops the row the table no longer has
		Host.as("buser", () -> form(app, "F_Order").update(null, bo("uid", "r1", "flow_state", "Submitted", "_reserved", new HashMap<String, Object>(),
				"F_Title", "Chair", "F_Lines", Arrays.asList(bo("F_Item", "seat"))), "r1", null));
		assertEquals("Chair", Host.as("buser", () -> form(app, "F_Order").select(null, Arrays.asList(where(null, "uid", "equals", "r1")), true)).get("f_title"));
		assertEquals(Arrays.asList("seat"), items(lines(app, key)));
		Host.as("buser", () -> {
			// The delete names the record by both uid and key; its table rows go with it, as the
			// empty lines() result below shows.
			form(app, "F_Order").delete(null, bo("uid", "r1", "key", key));
			return null;
		});
		assertNull(Host.as("buser", () -> form(app, "F_Order").select(null, Arrays.asList(where(null, "uid", "equals", "r1")), true)));
		assertEquals(0, lines(app, key).size());
	}

	static List<Map<String, Object>> lines(String pApp, String pKey) throws Exception {
		// Table rows are read from the F_Lines helper form of F_Order, filtered on fkey equal to
		// the main record's key.
		return Host.as("buser", () -> selectAll((DBusinessObjectHandler) form(pApp, "F_Order").getHelpersMap().get("F_Lines"), 0, -1, where(null, "fkey", "equals", pKey)));
	}

	static List<Object> items(List<Map<String, Object>> pRows) {
		List<Object> items = new ArrayList<Object>();
		for (Map<String, Object> row : pRows) {
			items.add(row.get("f_item"));
		}
		return items;
	}

	/** The message of what pWork throws. */
	static String failure(Callable<?> pWork) {
		// Answers the message of the first exception thrown, which may be null; a call that
		// returns normally fails the test with an AssertionError.
		try {
			pWork.call();
		} catch (Exception ex) {
			return ex.getMessage();
		}
		throw new AssertionError("no failure");
	}

	static List<String> titles(List<Map<String, Object>> pRows) {
		List<String> titles = new ArrayList<String>();
		for (Map<String, Object> row : pRows) {
			titles.add((String) row.get("f_title"));
		}
		return titles;
	}

	@Test
	public void selectWithConstraintsSortPagingAndCount() throws Exception {
		String app = DeployTest.deployedApp().getUid();
		String[][] orders = { { "Alpha desk", "1", "2024-01-10", "true" }, { "Beta chair", "5", "2024-03-15", "false" }, { "Gamma desk", "9", "2024-06-20", "true" } };
		for (String[] o : orders) {
			Host.as("buser", () -> form(app, "F_Order").insert(null, bo("uid", o[0], "flow_state", "Submitted", "F_Title", o[0], "F_Quantity", o[1],
					"F_Due", o[2], "F_Urgent", o[3]), new UpdateOptions()));
		}
		Host.as("buser", () -> {
			DBusinessObjectHandler f = form(app, "F_Order");
			// Rows come back in insertion order unless sorted: gt "1" drops Alpha (quantity 1),
			// lte "5" keeps Alpha and Beta (5), and the dates between Feb 1 and Jul 1 keep Beta
			// and Gamma.
			assertEquals(Arrays.asList("Beta chair"), titles(selectAll(f, 0, -1, where(null, "F_Title", "equals", "Beta chair"))));
			assertEquals(Arrays.asList("Beta chair", "Gamma desk"), titles(selectAll(f, 0, -1, where(null, "F_Quantity", "gt", "1"))));
			assertEquals(Arrays.asList("Alpha desk", "Beta chair"), titles(selectAll(f, 0, -1, where(null, "F_Quantity", "lte", "5"))));
			assertEquals(Arrays.asList("Beta chair", "Gamma desk"),
					titles(selectAll(f, 0, -1, where(null, "F_Due", "between", Arrays.asList("2024-02-01", "2024-07-01")))));
			assertEquals(Arrays.asList("Alpha desk", "Gamma desk"), titles(selectAll(f, 0, -1, where(null, "F_Title", "contains", "desk"))));
			assertEquals(Arrays.asList("Alpha desk", "Gamma desk"), titles(selectAll(f, 0, -1, where(null, "F_Urgent", "equals", "true"))));
			assertEquals(Arrays.asList("Beta chair"), titles(selectAll(f, 0, -1, where(null, "F_Urgent", "equals", "false"))));
			assertEquals(Arrays.asList("Alpha desk", "Gamma desk"), titles(selectAll(f, 0, -1, where(null, "F_Urgent", "notequals", "false"))));
			// A filter on an owner who owns nothing gives an empty result rather than an error.
			assertTrue(selectAll(f, 0, -1, where(null, "ownerid", "equals", "CN=Nobody__O=Org")).isEmpty());
			// With OR, quantity 1 passes lt 2 and quantity 9 passes gt 8, so Alpha and Gamma match
			// while Beta with 5 does not.
			assertEquals(Arrays.asList("Alpha desk", "Gamma desk"), titles(selectAll(f, 0, -1, where("OR", "F_Quantity", "lt", "2", "F_Quantity", "gt", "8"))));
			// Sorting on F_Due with order DESC reverses the dates: June, then March, then January.
			assertEquals(Arrays.asList("Gamma desk", "Beta chair", "Alpha desk"),
					titles(selectAll(f, 0, -1, where(null, "sortBy", "equals", "F_Due", "order", "equals", "DESC"))));
			// rows 1 to 2 of the title order: one row and more to come
			assertEquals(Arrays.asList("Beta chair"), titles(selectAll(f, 1, 2, where(null, "sortBy", "equals", "F_Title"))));
			ICRUDService crud = handler(app).getCRUDService();
			// selectCount applies the same filters as selectAll: 3 orders in all, 2 of them
			// urgent.
			assertEquals(3, crud.selectCount(null, null, null, null, Arrays.asList(where(null, "maxToRetrieve", "equals", "10")), f, null));
			assertEquals(2, crud.selectCount(null, null, null, null,
					Arrays.asList(where(null, "maxToRetrieve", "equals", "10", "F_Urgent", "equals", "true")), f, null));
			assertEquals("The value of the between operator is not valid.",
					failure(() -> selectAll(f, 0, -1, where(null, "F_Due", "between", Arrays.asList("2024-02-01")))));
			assertEquals("The search operator like is not valid.", failure(() -> selectAll(f, 0, -1, where(null, "F_Title", "like", "desk"))));
			// Updating a uid that no record has fails with a message and does not insert a new
			// record.
			assertEquals("The record to update was not found.", failure(() -> f.update(null,
					bo("uid", "nosuch", "_reserved", new HashMap<String, Object>(), "F_Title", "x"), "nosuch", null)));
			return null;
		});
	}

	@Test
	public void fullTextSearchFindsRecordsThroughTheirRows() throws Exception {
		String app = DeployTest.deployedApp().getUid();
		Host.as("buser", () -> {
			form(app, "F_Order").insert(null, bo("uid", "o1", "flow_state", "Submitted", "F_Title", "Walnut desk"), new UpdateOptions());
			form(app, "F_Order").insert(null, bo("uid", "o2", "flow_state", "Submitted", "F_Title", "Chair",
					"F_Lines", Arrays.asList(bo("F_Item", "walnut leg"))), new UpdateOptions());
			form(app, "F_Contact").insert(null, bo("uid", "c1", "flow_state", "Start", "F_Person", "Walnut Smith"), new UpdateOptions());
			return null;
		});
		Host.as("creader", () -> {
			DApplicationHandler h = handler(app);
			Map<String, Object> none = new HashMap<String, Object>();
			// the row's hit stands for its main record
			Map<String, IFtSearchResult> hits = h.ftSearch("1", app, "", "walnut", true, null, 100, 10, 1, none);
			assertEquals(Arrays.asList("o1", "o2", "c1"), new ArrayList<String>(hits.keySet()));
			// o2 matches only through its row "walnut leg", yet the hit carries the main record's
			// form, stage and author.
			assertEquals("F_Order", hits.get("o2").getFormId());
			assertEquals("Submitted", hits.get("o2").getStage());
			assertEquals("Bob User/Org", hits.get("o2").getAuthorUserName());
			assertEquals(Arrays.asList("o1", "o2"), new ArrayList<String>(h.ftSearch("1", app, "F_Order", "walnut", true, null, 100, 10, 1, none).keySet()));
			// one result a page, page 2
			assertEquals(Arrays.asList("o2"), new ArrayList<String>(h.ftSearch("1", app, "F_Order", "walnut", true, null, 100, 1, 2, none).keySet()));
			// With a limit of one hit there is no second page, so page 2 is empty.
			assertEquals(0, h.ftSearch("1", app, "F_Order", "walnut", true, null, 1, 1, 2, none).size());
			// words are joined as alternatives unless the native syntax is asked for
			assertEquals(3, h.ftSearch("1", app, "", "walnut AND desk", true, null, 100, 10, 1, none).size());
			assertEquals(Arrays.asList("o1"),
					new ArrayList<String>(h.ftSearch("1", app, "", "walnut AND desk", true, null, 100, 10, 1, bo("useNativeSearchSyntax", "true")).keySet()));
			// A query of bare parentheses gives no hits and no failure.
			assertEquals(0, h.ftSearch("1", app, "", "()", true, null, 100, 10, 1, none).size());
			return null;
		});
	}
	@Test
	public void readersAuthorsAndDynamicRolesGuardRecords() throws Exception {
		String uid = DeployTest.newUid();
		// Reviewers: Carol alone, and open to members named on each record
		DeployTest.App a = DeployTest.createApp("aadmin", uid, DeployTest.appXml(uid).replace("<role uid=\"R_Reviewer\" name=\"Reviewer\">", "<role uid=\"R_Reviewer\" name=\"Reviewer\" open=\"true\">")
				.replace("<group>Staff</group>", ""));
		// Compiling must succeed before the app is deployed.
		assertTrue(DeployTest.compile(a));
		DeployTest.deploy(a);
		String app = a.getUid();
		IDataStoreFactory factory = Activator.sRootModel.getModelFactory();
		Host.as("buser", () -> {
			form(app, "F_Order").insert(null, bo("uid", "open", "flow_state", "Submitted", "F_Title", "Open"), new UpdateOptions());
			form(app, "F_Order").insert(null, bo("uid", "closed", "flow_state", "Review", "F_Title", "Closed"), new UpdateOptions());
			// The dynamic role naming aadmin's login for the record "named" is stored ahead of
			// that record's insert, and the inserted note then lists that login among its readers.
			factory.getRecordUserRoleData().createRecordUserRole(factory.createRecordUserRole(app, "F_Order", "named", "CN=Ada Admin__O=Org", "R_Reviewer", "1"));
			form(app, "F_Order").insert(null, bo("uid", "named", "flow_state", "Review", "F_Title", "Named"), new UpdateOptions());
			return null;
		});
		// the creator reads the record of its first stage only; Ada reads the one that names her in the open role
		assertEquals(Arrays.asList("Open"), Host.as("buser", () -> titles(selectAll(form(app, "F_Order"), 0, -1))));
		assertEquals(Arrays.asList("Open", "Closed", "Named"), Host.as("creader", () -> titles(selectAll(form(app, "F_Order"), 0, -1))));
		Note named = null;
		// Scans the notes of the app's main database; the last note whose uid is "named" is kept.
		for (Note note : Server.get().getDb("volt/" + app + ".nsf").getNotes()) {
			if ("named".equals(note.getText("uid"))) {
				named = note;
			}
		}
		// Readers hold the static reviewer, the login named in the open role, and two bracketed
		// entries.
		assertEquals(Arrays.asList("CN=Carol Reader/O=Org", "CN=Ada Admin/O=Org", "[DesignRefresh]", "[VoltAppsManager]"), named.getValues("$VoltReaders"));
		assertEquals(Arrays.asList("R_Reviewer"), named.getValues("$VoltDynRoles"));
		// a reader who is no author cannot save; one who cannot read finds nothing to change
		Host.as("buser", () -> form(app, "F_Order").insert(null, bo("uid", "done", "flow_state", "Done", "F_Title", "Done"), new UpdateOptions()));
		assertEquals("lotus.domino.NotesException: You are not authorized to perform that operation", failure(() -> Host.as("creader",
				() -> form(app, "F_Order").update(null, bo("uid", "done", "flow_state", "Done", "_reserved", new HashMap<String, Object>()), "done", null))));
		// For buser the "closed" record cannot be read, so update and delete report it as not
		// found rather than as refused.
		assertEquals("The record to update was not found.", failure(() -> Host.as("buser",
				() -> form(app, "F_Order").update(null, bo("uid", "closed", "flow_state", "Review", "_reserved", new HashMap<String, Object>()), "closed", null))));
		assertEquals("The record to delete was not found.", failure(() -> Host.as("buser", () -> {
			form(app, "F_Order").delete(null, bo("uid", "closed"));
			return null;
		})));
		IPermissionsData perms = factory.getPermissionsData();
		// The permission checks take the stage id, here S_Review or S_Done, and the user name in
		// the "__" form, and agree with the outcomes above.
		assertEquals(false, Host.as("buser", () -> perms.isReadable("1", app, "F_Order", "S_Review", "CN=Bob User__O=Org", true, false, "closed")));
		assertEquals(true, Host.as("creader", () -> perms.isReadable("1", app, "F_Order", "S_Review", "CN=Carol Reader__O=Org", true, false, "closed")));
		assertEquals(false, Host.as("creader", () -> perms.isUpdateable("1", app, "F_Order", "S_Done", "CN=Carol Reader__O=Org", true, false, "done")));
		// The standard deployed app keeps Staff as a reviewer group, unlike the app built above.
		String reviewedByStaff = DeployTest.deployedApp().getUid();
		Host.as("aadmin", () -> {
			assertEquals("R_Reviewer", factory.getRoleData().getUserDynamicRolesByRecord("1", app, "F_Order", "CN=Ada Admin__O=Org", "named").next().getRoleId());
			// another user's roles through his groups: Bob is in Staff, a Reviewer of the deployed app
			List<String> bobsRoles = new ArrayList<String>();
			factory.getRoleData().getUserStaticRolesByApp("1", reviewedByStaff, "CN=Bob User__O=Org").forEachRemaining(role -> bobsRoles.add(role.getRoleId()));
			assertTrue(bobsRoles.toString(), bobsRoles.contains("R_Reviewer"));
			// Dynamic users come back with slash-form login ids, unlike the "__" form used in the
			// queries.
			assertEquals("CN=Ada Admin/O=Org", factory.getUserData().getDynamicUsers("1", app, "F_Order", "R_Reviewer", "named").next().getLoginId());
			assertEquals("CN=Carol Reader/O=Org", factory.getUserData().getUsersByRoleId("1", app, "R_Reviewer").next().getLoginId());
			return null;
		});
	}
}
