/*
 * Exercises the application data store against the server returned by Server.get(): each test
 * stores app definitions through the model factory, then checks both the notes written to the
 * builder database and what the data-access objects return for different users. Every test makes
 * its own random UUID, so tests share one server and database without seeing each other's apps.
 * The helpers build a fixed app XML, store it through createApplication, find builder notes by
 * their Form and Uid items, and collect labels from result iterators in order. Calls that depend
 * on a user are wrapped in as with a user name; checks on builder notes run outside it.
 */
package obmerix;

import static obmerix.Host.as;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.NotImplementedException;
import org.junit.Test;

import com.ibm.form.nitro.datastore.model.IApp;
import com.ibm.form.nitro.datastore.model.IAppDeployer;
import com.ibm.form.nitro.datastore.model.IApplicationAccess;
import com.ibm.form.nitro.datastore.model.IApplicationWithServices;
import com.ibm.form.nitro.datastore.model.IContentMap;
import com.ibm.form.nitro.datastore.model.IDataStoreFactory;
import com.ibm.form.nitro.datastore.model.IForm;
import com.ibm.form.nitro.datastore.model.ILocalStorage;
import com.ibm.form.nitro.datastore.model.IStoredPropertyData;
import com.ibm.form.nitro.service.model.impl.ApplicationSourceService;
import com.ibm.form.nitro.service.storage.StorageFileFactory;
import com.ibm.form.nitro.util.thread.ThreadUtils;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;

import lotus.domino.standin.Note;
import lotus.domino.standin.NoteItem;
import lotus.domino.standin.Server;
import obmerix.impl.datastore.DAppLimited;
import obmerix.util.NSFUtils;

public class AppsTest {

	/**
	 * Host.get() is called before Activator.sRootModel is read, so whatever it sets up is in place
	 * for every test that goes through here.
	 */
	private static IDataStoreFactory factory() throws Exception {
		Host.get();
		return Activator.sRootModel.getModelFactory();
	}

	/** An app definition: one form with one stage, an inner form, a page, Bob and LocalDomainAdmins as designers. */
	private static String xml(String pUid, String pLabel, String pFiles) {
		// The designer role lists one user and one group, and later tests take the designer off by
		// replacing that exact user element string, so the literal and those replace calls must
		// match. pUid, pLabel and pFiles are pasted in unescaped, so they must not hold quotes or
		// markup of their own.
		return "<application uid=\"" + pUid + "\" name=\"n\" label=\"" + pLabel + "\" lang=\"en-Latn-US\" defaultLaunchUid=\"f1\"><ui>"
				+ "<form uid=\"f1\" name=\"F_Order\" label=\"Order\"><states><state uid=\"s1\" id=\"Start\"/><state uid=\"s2\" id=\"Review\"/></states><items/></form>"
				+ "<form uid=\"f2\" name=\"F_Row\" label=\"Row\" innerForm=\"true\"><items/></form>"
				+ "<appPage uid=\"p1\" name=\"P_Home\" label=\"Home\"/></ui>"
				+ "<security><roles><role uid=\"r1\" name=\"Administrator\" designer=\"true\"><external>"
				+ "<user>CN=Bob User/O=Org</user><group>LocalDomainAdmins</group></external></role></roles></security>"
				+ "<files>" + pFiles + "</files></application>";
	}

	/**
	 * Tests call this a second time with the same UUID to save a changed definition of an app
	 * already stored.
	 */
	private static void store(String pUser, String pUid, String pLabel, String pStatus, String pContent) throws Exception {
		IDataStoreFactory factory = factory();
		as(pUser, () -> {
			IApp app = factory.createApplication();
			app.setUuid(pUid);
			app.setLabel(pLabel);
			app.setStatus(pStatus);
			app.setContent(pContent);
			factory.getApplicationData().createApplication(app);
			return null;
		});
	}

	/**
	 * Scans every note of the builder database and returns the first whose Form and Uid items both
	 * match, or null; the same UUID is looked up as different kinds such as Application,
	 * DeletionStub or File.
	 */
	private static Note builderNote(String pForm, String pUid) {
		for (Note note : Server.get().getDb("volt/VoltBuilder.nsf").getNotes()) {
			if (pForm.equals(note.getText("Form")) && pUid.equals(note.getText("Uid"))) {
				return note;
			}
		}
		return null;
	}

	/**
	 * Drains the iterator in order, so list equality in the tests also checks the sort order.
	 */
	private static List<String> labels(Iterator<? extends IApp> pApps) {
		List<String> labels = new ArrayList<String>();
		pApps.forEachRemaining(app -> labels.add(app.getLabel()));
		return labels;
	}

	// application definitions in the builder database
	@Test
	public void anAppIsStoredReadListedAndDeletedLeavingAStub() throws Exception {
		String id = UUID.randomUUID().toString();
		String label = "Stored " + id;
		IDataStoreFactory factory = factory();
		store("aadmin", id, label, "new", xml(id, label, ""));
		Note doc = builderNote("Application", id);
		// The designer role's user goes to Administrators and its group to ReadersGroups, each
		// after [VoltAppsManager]; List equality compares by position, so that order is part of
		// the check.
		assertEquals(List.of("[VoltAppsManager]", "CN=Bob User/O=Org"), doc.getValues("Administrators"));
		assertEquals(List.of("[VoltAppsManager]", "LocalDomainAdmins"), doc.getValues("ReadersGroups"));
		assertTrue(doc.getItem("Readers").readers);
		assertEquals(NoteItem.MIME_PART, doc.getItem("Body").type);
		as("aadmin", () -> {
			IApp app = factory.getApplicationData().getApplicationById("1", id);
			assertEquals(label, app.getLabel());
			assertEquals("new", app.getStatus());
			// The owner is the canonical name of the user who stored the app, not the designer.
			assertEquals("CN=Ada Admin/O=Org", app.getOwnerId());
			// The name comes from the UUID: a leading underscore and hyphens turned into
			// underscores, so 12ab-34cd becomes _12ab_34cd.
			assertEquals("_" + id.replace("-", "_"), app.getName());
			assertEquals(xml(id, label, ""), app.getContent());
			// Filtering by the exact, unique label returns just this app.
			assertEquals(List.of(label), labels(factory.getApplicationSearchData().getAllApplicationsASC("1", 1, label, null, null)));
			IApplicationWithServices exposed = factory.getApplicationData().getApplicationWithExposedServices("1", "x", id).next();
			assertTrue(exposed.isExposeRead() && exposed.isExposeWrite());
			assertEquals(xml(id, label, ""), exposed.getContent());
			factory.getApplicationData().deleteApplication("1", id);
			return null;
		});
		// Deleting removes the Application note and leaves a DeletionStub note under the same Uid.
		assertNull(builderNote("Application", id));
		Note stub = builderNote("DeletionStub", id);
		// The Java literal holds one backslash, so the stored path reads volt\ followed by the
		// UUID and .nsf.
		assertEquals("volt\\" + id + ".nsf", stub.getText("FilePath"));
		assertEquals(label, stub.getText("Name"));
		// no deployed database on this server: the server counts as done
		assertEquals(Server.get().getServerName(), stub.getText("DeletedOnServers"));
		as("aadmin", () -> {
			// The normal lookup now finds nothing, yet the elevated count still finds one match
			// for the UUID.
			assertNull(factory.getApplicationData().getApplicationById("1", id));
			assertEquals(1, factory.getApplicationData().countApplicationsByIdWithURElevated(id));
			return null;
		});
	}

	// readers and administrators, and an update without content
	@Test
	public void onlyDesignersAndManagersSeeAnAppAndAnUpdateWithoutContentKeepsTheXml() throws Exception {
		String id = UUID.randomUUID().toString();
		IDataStoreFactory factory = factory();
		store("aadmin", id, "Readers " + id, "new", xml(id, "Readers " + id, ""));
		// A user outside the designer role gets null rather than an exception, and the app is not
		// editable for that user.
		assertNull(as("creader", () -> factory.getApplicationData().getApplicationById("1", id)));
		assertFalse(as("creader", () -> factory.getApplicationData().isApplicationEditable("1", id, "x")));
		as("aadmin", () -> {
			IApp app = factory.getApplicationData().getApplicationById("1", id);
			app.setLabel("Renamed " + id);
			// An empty content on update changes the label but keeps the stored XML, as the
			// designer's read below shows.
			app.setContent("");
			factory.getApplicationData().updateApplication(app);
			return null;
		});
		as("buser", () -> {
			IApp app = factory.getApplicationData().getApplicationById("1", id);
			assertEquals("Renamed " + id, app.getLabel());
			assertEquals(xml(id, "Readers " + id, ""), app.getContent());
			// a designer saves it too
			app.setLabel("By Bob " + id);
			factory.getApplicationData().updateApplication(app);
			return null;
		});
		// The builder note's Name item follows the label of the last save.
		assertEquals("By Bob " + id, builderNote("Application", id).getText("Name"));
	}

	// a designer taken off the app no longer sees it
	@Test
	public void aDesignerTakenOffTheAppLosesIt() throws Exception {
		String id = UUID.randomUUID().toString();
		store("aadmin", id, "Off " + id, "new", xml(id, "Off " + id, ""));
		// The second store drops the role's user but keeps its group, and the whole Administrators
		// item goes, [VoltAppsManager] included.
		store("aadmin", id, "Off " + id, "new", xml(id, "Off " + id, "").replace("<user>CN=Bob User/O=Org</user>", ""));
		assertNull(builderNote("Application", id).getItem("Administrators"));
		// The user taken off the role can no longer read the app.
		assertNull(as("buser", () -> factory().getApplicationData().getApplicationById("1", id)));
	}

	// lists by name and by last update, filters, pages and counts by status
	@Test
	public void listsSortFilterPageAndCountTheApps() throws Exception {
		// The token in every label lets the LIKE filter pick only these three apps, and the status
		// built from its first eight characters does the same for the count.
		String token = UUID.randomUUID().toString();
		String status = "st" + token.substring(0, 8);
		for (String name : new String[] { "b", "a", "c" }) {
			String id = UUID.randomUUID().toString();
			store("aadmin", id, token + " " + name, status, xml(id, token + " " + name, ""));
			// The pause gives the three apps distinct update times, so the update order b, a, c is
			// stable.
			Thread.sleep(5);
		}
		IDataStoreFactory factory = factory();
		as("aadmin", () -> {
			String filter = "%" + token + "%";
			// Sort 1 orders by label ascending.
			assertEquals(List.of(token + " a", token + " b", token + " c"),
					labels(factory.getApplicationSearchData().getAllApplicationsASC("1", 1, filter, null, null)));
			// The DESC variant returns the labels in reverse order.
			assertEquals(List.of(token + " c", token + " b", token + " a"),
					labels(factory.getApplicationSearchData().getMyApplicationsDESC("1", "x", 1, filter, null, null)));
			// Sort 2 follows the order of last update, which is the store order b, a, c.
			assertEquals(List.of(token + " b", token + " a", token + " c"),
					labels(factory.getApplicationSearchData().getAllApplicationsASC("1", 2, filter, null, null)));
			// page 2 of size 1, with one more to tell that a next page exists
			assertEquals(List.of(token + " b", token + " c"), labels(factory.getApplicationSearchData().getAllApplicationsASC("1", 1, filter, null,
					factory.createApplicationPageResultSetHandlerWithNextResultSetCheck(2, 1))));
			// The upper-cased token still matches, so the label filter ignores case, and only the
			// a app fits.
			assertEquals(List.of(token + " a"),
					labels(factory.getApplicationSearchData().getAllApplicationsASC("1", 1, "%" + token.toUpperCase() + " A%", null, null)));
			assertEquals(3, factory.getApplicationData().countAllApplicationsByStatusLike("1", "%" + status + "%"));
			try {
				// A bare % pattern is rejected with IllegalArgumentException instead of counting
				// every app.
				factory.getApplicationData().countAllApplicationsByStatusLike("1", "%");
				fail();
			} catch (IllegalArgumentException expected) {
			}
			return null;
		});
	}

	// a deployed app without definition, until it is deleted
	@Test
	public void aRunningAppWithoutDefinitionIsLimitedUntilDeleted() throws Exception {
		String id = UUID.randomUUID().toString();
		IDataStoreFactory factory = factory();
		// Sets up the deployed database for this UUID before any definition is stored.
		as("aadmin", () -> NSFUtils.getDDBManager(id, true, "Running", true, false));
		as("aadmin", () -> {
			IApp app = factory.getApplicationData().getApplicationById("1", id);
			// With no definition the lookup gives a DAppLimited that knows its UUID but throws
			// NotImplementedException for the name.
			assertTrue(app instanceof DAppLimited);
			assertEquals(id, app.getUuid());
			try {
				app.getName();
				fail();
			} catch (NotImplementedException expected) {
			}
			assertEquals(id, factory.getRunningAppData().getRunningAppById("1", id).getAppId());
			return null;
		});
		store("aadmin", id, "Running " + id, "deployed", xml(id, "Running " + id, ""));
		as("aadmin", () -> {
			factory.getApplicationData().deleteApplication("1", id);
			// the deployed database is still there: no server has deleted it yet
			assertEquals("", builderNote("DeletionStub", id).getText("DeletedOnServers"));
			assertNull(factory.getApplicationData().getApplicationById("1", id));
			// The running-app lookup returns null along with the definition, even though the
			// database remains.
			assertNull(factory.getRunningAppData().getRunningAppById("1", id));
			return null;
		});
	}

	// per-app model lookups
	@Test
	public void perAppLookupsAnswerFromTheDeployedApp() throws Exception {
		String id = UUID.randomUUID().toString();
		IDataStoreFactory factory = factory();
		store("aadmin", id, "Lookups " + id, "deployed", xml(id, "Lookups " + id, ""));
		as("aadmin", () -> {
			// The deployed source is set to the latest stored source, so the form, page and stage
			// lookups below answer from this XML.
			NSFUtils.getDDBManager(id, true, "Lookups", true, false);
			((ApplicationSourceService) Activator.getApplicationSourceService()).setDeployedSource("1", id,
					Activator.getApplicationSourceService().getLatestSource("1", id));
			List<IForm> forms = new ArrayList<IForm>();
			factory.getFormData().getFormsByApp(id).forEachRemaining(forms::add);
			// Only f1 comes back; the inner form f2 is not listed.
			assertEquals(1, forms.size());
			assertEquals("F_Order", forms.get(0).getAlias());
			assertEquals("Order", factory.getFormData().getForm(id, "f1").getLabel());
			assertEquals("f1", factory.getFormData().getFormByAlias(id, "F_Order").getFormId());
			assertEquals("P_Home", factory.getAppPageData().getAppPagesByApp(id).next().getAlias());
			// The stage is found by its id attribute, Review, and reports its uid, s2.
			assertEquals("s2", factory.getStageData().getStageByName("1", id, "f1", "Review").getStageId());
			// The app language en-Latn-US is reported as the locale en.
			assertEquals("en", factory.getContentMapData().getLocalesForContentMap("1", id, 1, "x", 0).next());

			IAppDeployer deployer = factory.createAppDeployer(id, "c");
			factory.getAppDeployerData().createAppDeployer(deployer);
			// Count 1 after the create and 0 after the delete shows the deployer is both written
			// and removed.
			assertEquals(1, factory.getAppDeployerData().countAppDeployerWithUR(id, "c"));
			factory.getAppDeployerData().deleteAppDeployer(deployer);
			assertEquals(0, factory.getAppDeployerData().countAppDeployerWithUR(id, "c"));

			IApplicationAccess access = factory.getApplicationAccessData().getApplicationAccess(id);
			// Before any access XML is saved, content is null rather than empty.
			assertNull(access.getContent());
			access.setContent("<access app=\"" + id + "\"/>");
			factory.getApplicationAccessData().createApplicationAccess(access);

			// Writes a file under the app's storage folder, which uses the same underscore form of
			// the UUID as the app name, for the content-map lookup below.
			try (OutputStream out = StorageFileFactory.getInstance().createStorageFileOutputStream(StorageFileFactory.getInstance()
					.createStorageFile(StorageFileFactory.getInstance().getRoot(), "applications/p1/_" + id.replace("-", "_") + "/WEB-INF/app.js"))) {
				out.write("var a;".getBytes());
			}
			return null;
		});
		// The access XML ends up on the builder's Application note as the AccessXML item.
		assertEquals("<access app=\"" + id + "\"/>", builderNote("Application", id).getText("AccessXML"));
		as("aadmin", () -> {
			assertEquals("<access app=\"" + id + "\"/>", factory.getApplicationAccessData().getApplicationAccess(id).getContent());
			IContentMap map = factory.getContentMapData().getContentMapsIgnoreEncoding("1", id, 1, "WEB-INF/app.js", 0, null).next();
			// The length 6 is the byte count of "var a;" written above.
			assertEquals(6, map.getContentLength());
			assertTrue(map.getPath(), map.getPath().endsWith("applications/p1/_" + id.replace("-", "_") + "/WEB-INF/app.js"));
			return null;
		});
	}

	// what a deployment leaves on the app document answers once the deployed source is gone
	@Test
	public void deployedArtifactsOnTheAppAnswerWithoutTheDeployedSource() throws Exception {
		String id = UUID.randomUUID().toString();
		IDataStoreFactory factory = factory();
		store("aadmin", id, "Artifacts " + id, "deployed", xml(id, "Artifacts " + id, ""));
		as("aadmin", () -> {
			NSFUtils.getDDBManager(id, true, "Artifacts", true, false);
			IApplicationAccess access = factory.getApplicationAccessData().getApplicationAccess(id);
			access.setContent("<access/>");
			factory.getApplicationAccessData().updateApplicationAccess(access);
			return null;
		});
		Activator.getApplicationSourceService().purgeDeployedAppSource("1", id);
		as("aadmin", () -> {
			IApp app = factory.getApplicationData().getApplicationById("1", id);
			// The launch id joins the kind and the alias of the default launch form f1:
			// form:F_Order.
			assertEquals("form:F_Order", app.getDeployedDefaultLaunchId());
			IForm form = factory.getFormData().getFormsByApp(id).next();
			assertEquals("F_Order", form.getAlias());
			assertEquals("Home", factory.getAppPageData().getAppPagesByApp(id).next().getLabel());
			// An unknown CMIS path gives null rather than an error.
			assertNull(factory.getContentMapData().getContentMapByCMISPathByLatestVersion("1", "/local/x/Other.groovy"));
			return null;
		});
		try {
			// A blank app ID, here a single space, fails with exactly this message, and the
			// exception passes out of as to the caller.
			as("aadmin", () -> factory.getAppDeployerData().countAppDeployerWithUR(" ", "c"));
			fail();
		} catch (ServicesPlatformException expected) {
			assertEquals("The application ID is blank.", expected.getMessage());
		}
	}

	// app-level uploaded files
	@Test
	public void uploadedFilesAreStoredReadAndFollowTheirApp() throws Exception {
		String id = UUID.randomUUID().toString();
		IDataStoreFactory factory = factory();
		store("aadmin", id, "Files " + id, "new", xml(id, "Files " + id, ""));
		String keep = UUID.randomUUID().toString();
		String drop = UUID.randomUUID().toString();
		as("aadmin", () -> {
			for (String fileId : new String[] { keep, drop }) {
				ILocalStorage file = factory.createLocalStorage(-1, null, null, id, new byte[] { 1, 2, 3 }, "logo.png", "image/png", fileId);
				factory.getLocalStorage().createLocalStorage(file);
			}
			return null;
		});
		as("aadmin", () -> {
			ILocalStorage back = factory.getLocalStorage().getByFileId("1", id, keep);
			assertArrayEquals(new byte[] { 1, 2, 3 }, back.getContent());
			assertEquals("logo.png", back.getFileName());
			assertEquals("image/png", back.getContentType());
			return null;
		});
		// Until a saved source names a file, its builder note has IsTemporary set to 1.
		assertEquals("1", builderNote("File", keep).getText("IsTemporary"));
		// saving the app keeps the files its source names and drops the others
		store("aadmin", id, "Files " + id, "new", xml(id, "Files " + id, "<file uid=\"" + keep + "\" name=\"logo.png\" type=\"image/png\"/>"));
		// Naming the file in the source sets IsTemporary to 0 and gives the file note the app's
		// Administrators.
		assertEquals("0", builderNote("File", keep).getText("IsTemporary"));
		assertEquals(List.of("[VoltAppsManager]", "CN=Bob User/O=Org"), builderNote("File", keep).getValues("Administrators"));
		// a save that takes the designer off takes him off the file too
		store("aadmin", id, "Files " + id, "new", xml(id, "Files " + id, "<file uid=\"" + keep + "\" name=\"logo.png\" type=\"image/png\"/>").replace("<user>CN=Bob User/O=Org</user>", ""));
		assertNull(builderNote("File", keep).getItem("Administrators"));
		as("aadmin", () -> {
			// The file the source never named is gone after the save, while the named one stays
			// until deleteByAppId removes it.
			assertNull(factory.getLocalStorage().getByFileId("1", id, drop));
			assertNotNull(factory.getLocalStorage().getByFileId("1", id, keep));
			factory.getLocalStorage().deleteByAppId("1", id);
			assertNull(factory.getLocalStorage().getByFileId("1", id, keep));
			return null;
		});
	}

	// stored properties
	@Test
	public void storedPropertiesAreKeptPerNamespace() throws Exception {
		IStoredPropertyData properties = factory().getStoredPropertyData();
		// The namespace is random per run; the case changes below show that namespace lookup
		// ignores case.
		String space = "Ns" + UUID.randomUUID().toString().substring(0, 8);
		as("aadmin", () -> {
			properties.setValue(space, "colour", "blue");
			// The lower-cased namespace writes into the same set, as getAllValues shows with both
			// keys.
			properties.setValue(space.toLowerCase(), "size", "10");
			// The second write to colour replaces blue.
			properties.setValue(space, "colour", "red");
			return null;
		});
		as("aadmin", () -> {
			assertEquals("red", properties.getValue(space.toUpperCase(), "colour"));
			assertEquals(Map.of("colour", "red", "size", "10"), properties.getAllValues(space));
			assertTrue(properties.deleteProperty(space, "size"));
			// A second delete of the same key returns false, and a missing key then reads as an
			// empty string.
			assertFalse(properties.deleteProperty(space, "size"));
			assertEquals("", properties.getValue(space, "size"));
			// a background thread, outside any user session, reads the same profile
			Thread thread = new Thread(() -> {
				// initThread and termThread bracket the thread's work, and termThread sits in
				// finally so it runs even if setValue throws.
				ThreadUtils.initThread();
				try {
					properties.setValue(space, "fromThread", properties.getValue(space, "colour"));
				} finally {
					ThreadUtils.termThread();
				}
			});
			thread.start();
			// Joining first makes sure the thread's write is finished before it is read back.
			thread.join();
			assertEquals("red", properties.getValue(space, "fromThread"));
			// Each of these keys must be rejected: one starts with a digit, one is a single
			// letter, one has a hyphen, and the last is 34 characters long.
			for (String key : new String[] { "1abc", "a", "bad-key", "k123456789012345678901234567890123" }) {
				try {
					properties.setValue(space, key, "x");
					fail(key);
				} catch (InvalidParameterException expected) {
				}
			}
			return null;
		});
	}
}
