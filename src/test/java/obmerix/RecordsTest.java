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

import org.junit.Test;

import com.ibm.form.nitro.service.data.FiltersTuple;
import com.ibm.form.nitro.service.data.ICRUDService;
import com.ibm.form.nitro.service.data.ISelectContext;
import com.ibm.form.nitro.service.data.UpdateOptions;
import com.ibm.hrl.groovybase.ApplicationHandlerBase;

import obmerix.impl.data.DApplicationHandler;
import obmerix.impl.data.DBusinessObjectHandler;
import obmerix.impl.service.DApplicationLocator;

import lotus.domino.standin.Server;

/** Jobs 19, 22 and 23: record CRUD and queries, full-text search, record security. */
public class RecordsTest {

	/** The handler that the Activator's locator makes for the deployed app. */
	static DApplicationHandler handler(String pAppUid) {
		DApplicationLocator locator = Activator.getApplicationLocator();
		return (DApplicationHandler) locator.getApplicationHandler("1", locator.getApplicationIndicatorFromApplicationUID(pAppUid));
	}

	static DBusinessObjectHandler form(String pAppUid, String pForm) {
		return (DBusinessObjectHandler) ((ApplicationHandlerBase) handler(pAppUid)).getBoList().get(pForm);
	}

	static Map<String, Object> bo(Object... pPairs) {
		Map<String, Object> bo = new HashMap<String, Object>();
		for (int i = 0; i < pPairs.length; i += 2) {
			bo.put((String) pPairs[i], pPairs[i + 1]);
		}
		return bo;
	}

	static FiltersTuple where(String pOperator, Object... pTriples) {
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
		String key = DeployTest.as("buser", () -> form(app, "F_Order").insert(null, bo("uid", "r1", "flow_state", "Submitted",
				"F_Title", "Desk", "F_Quantity", "3", "F_Price", "9.5", "F_Due", "2024-05-01", "F_Urgent", "true",
				"F_Lines", Arrays.asList(bo("F_Item", "leg", "F_Count", "4"), bo("F_Item", "top"))), new UpdateOptions()));
		Map<String, Object> read = DeployTest.as("creader", () -> form(app, "F_Order").select(null, Arrays.asList(where(null, "uid", "equals", "r1")), true));
		assertEquals(key, read.get("id"));
		assertEquals("Desk", read.get("f_title"));
		assertEquals(3L, read.get("f_quantity"));
		assertEquals("2024-05-01", read.get("f_due"));
		assertEquals(1, read.get("f_urgent"));
		assertEquals("CN=Bob User/O=Org", read.get("author_login"));
		System.out.println(lines(app, key));
		DeployTest.as("buser", () -> form(app, "F_Order").update(null, bo("uid", "r1", "flow_state", "Submitted", "_reserved", new HashMap<String, Object>(),
				"F_Title", "Chair", "F_Lines", Arrays.asList(bo("F_Item", "seat"))), "r1", null));
		System.out.println(DeployTest.as("buser", () -> form(app, "F_Order").select(null, Arrays.asList(where(null, "uid", "equals", "r1")), true)));
		System.out.println(lines(app, key));
		DeployTest.as("buser", () -> {
			form(app, "F_Order").delete(null, bo("uid", "r1", "key", key));
			return null;
		});
		System.out.println(DeployTest.as("buser", () -> form(app, "F_Order").select(null, Arrays.asList(where(null, "uid", "equals", "r1")), true)));
		System.out.println(lines(app, key));
	}

	static List<Map<String, Object>> lines(String pApp, String pKey) throws Exception {
		return DeployTest.as("buser", () -> selectAll((DBusinessObjectHandler) form(pApp, "F_Order").getHelpersMap().get("F_Lines"), 0, -1, where(null, "fkey", "equals", pKey)));
	}
}
