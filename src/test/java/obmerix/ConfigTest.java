/*
 * Tests the startup checks of the system databases, the settings poller in DConfigManager, its
 * housekeeping of files, previews and deleted app databases, and the service catalogs. The helpers
 * reach DConfigManager's private static fields through reflection. That lets them run its poller
 * task directly and reset the guards that space out its work, so a test can force a pass now.
 * Settings are written into the config database, and a pass picks them up only after applyConfig
 * stamps the ConfigUpdate profile. All tests share one server and one config database, so each one
 * restores the settings it changes, most of them in finally blocks.
 */
package obmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import com.ibm.form.nitro.endpoints.secure.SecureEntryPoint;
import com.ibm.form.nitro.service.services.IGsdManager;
import com.ibm.form.nitro.service.services.IServiceCatalog;
import com.ibm.form.nitro.service.services.impl.ServiceManagerImpl;
import com.ibm.form.nitro.service.services.impl.ServicesService;
import com.ibm.form.nitro.service.services.impl.link.LinkCatalogManager;

import lotus.domino.ACL;
import lotus.domino.ACLEntry;
import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.MIMEEntity;
import lotus.domino.NotesFactory;
import lotus.domino.Session;
import lotus.domino.standin.Db;
import lotus.domino.standin.Note;
import lotus.domino.standin.Server;
import obmerix.util.DConfigManager;
import obmerix.util.NSFUtils;

/** System databases, the settings poller and its housekeeping, the service catalogs. */
public class ConfigTest {
	/**
	 * Paths relative to the server's data directory, opened with an empty server name, so they are
	 * local.
	 */
	static final String CONFIG = "volt/VoltConfig.nsf";
	static final String BUILDER = "volt/VoltBuilder.nsf";

	/**
	 * Static, so only the first session() call in the test run triggers the start pass.
	 */
	private static boolean sStarted;

	/** A full-access server session, once the poller's first pass (run at start) is over. */
	static Session session() throws Exception {
		Host.get();
		if (!sStarted) {
			// The flag is set before the pass, so if that pass throws, later calls don't retry it.
			sStarted = true;
			pass();
		}
		return NotesFactory.createSessionWithFullAccess();
	}

	/** A field of DConfigManager (its schedule and the guards that space out its work). */
	static Field managerField(String pName) throws Exception {
		// getDeclaredField finds only DConfigManager's own fields. setAccessible opens private
		// statics, and callers pass null as the instance.
		Field f = DConfigManager.class.getDeclaredField(pName);
		f.setAccessible(true);
		return f;
	}

	/** One pass of the poller: its own task on its own single-thread scheduler, so passes never overlap. */
	static void pass() throws Exception {
		// An exception thrown by the task comes back from get as an ExecutionException. A pass
		// that runs past 60 seconds fails the test with a TimeoutException.
		Runnable task = (Runnable) managerField("sCheckDominoConfig").get(null);
		((ScheduledExecutorService) managerField("sScheduler").get(null)).submit(task).get(60, TimeUnit.SECONDS);
	}

	/** Marks the config database as changed (profile ConfigUpdate/Volt), then runs one pass. */
	static void applyConfig() throws Exception {
		// The short sleep keeps the stamp later than any save made just before it.
		Thread.sleep(5);
		Session s = session();
		Document profile = s.getDatabase("", CONFIG).getProfileDocument("ConfigUpdate", "Volt");
		// A pass reloads only after a new stamp: the poller test shows that a pass without one
		// leaves the old value in place.
		profile.replaceItemValue("updatedTimeStamp", s.createDateTime(new Date()));
		profile.save();
		pass();
	}

	/** Sets (or with null removes) a setting document of the config database. */
	static void setting(String pName, String pValue) throws Exception {
		Database db = session().getDatabase("", CONFIG);
		// An exact-key lookup in the settings view; the first match is the one updated or removed.
		Document doc = db.getView("lkp-SettingsbySettingName").getDocumentByKey(pName, true);
		// A null value removes the setting and does nothing when it is absent.
		if (pValue == null) {
			if (doc != null) {
				doc.remove(true);
			}
			return;
		}
		// New settings get the Setting form and start enabled. An existing document keeps its
		// enabled flag and only gets the new value.
		if (doc == null) {
			doc = db.createDocument();
			doc.replaceItemValue("Form", "Setting");
			doc.replaceItemValue("settingName", pName);
			doc.replaceItemValue("enabled", "1");
		}
		doc.replaceItemValue("settingValue", pValue);
		doc.save();
	}

	/**
	 * pItems alternates name and value, so an odd count throws ArrayIndexOutOfBoundsException. For
	 * example, create(db, "Form", "Note") sets one item. The document is saved before it is
	 * returned, so the next pass sees it.
	 */
	static Document create(Database pDb, String... pItems) throws Exception {
		Document doc = pDb.createDocument();
		for (int i = 0; i < pItems.length; i += 2) {
			doc.replaceItemValue(pItems[i], pItems[i + 1]);
		}
		doc.save();
		return doc;
	}

	static boolean exists(Database pDb, Document pDoc) throws Exception {
		// Asks the server's note store directly by universal id, so a document the pass deleted
		// counts as gone even while the session still holds it.
		return Server.get().getDb(pDb.getFilePath()).getNoteByUnid(pDoc.getUniversalID()) != null;
	}

	/** Moves the stand-in's created and modified dates of a document back by some hours. */
	static void age(Document pDoc, int pHours) throws Exception {
		Note note = Server.get().getDb(pDoc.getParentDatabase().getFilePath()).getNoteByUnid(pDoc.getUniversalID());
		for (String name : new String[] { "mCreated", "mModified" }) {
			Field f = Note.class.getDeclaredField(name);
			f.setAccessible(true);
			// Long arithmetic avoids int overflow. For example, 72 hours gives 72 × 3,600,000 =
			// 259,200,000 ms back from now, applied to both the creation and the modification
			// date.
			f.set(note, new Date(System.currentTimeMillis() - pHours * 3600000L));
		}
	}

	/** The service manager the Activator built, as the org service "services" holds it. */
	static ServiceManagerImpl serviceManager() throws Exception {
		BundleContext context = Host.get().getBundle().getBundleContext();
		// Searches the services registered as REST roots. The first one that is a SecureEntryPoint
		// supplies the manager, and when none matches, the method throws AssertionError.
		for (ServiceReference<?> ref : context.getServiceReferences(Object.class.getName(), "(ibm.REST.root=true)")) {
			if (context.getService(ref) instanceof SecureEntryPoint) {
				SecureEntryPoint secure = (SecureEntryPoint) context.getService(ref);
				return (ServiceManagerImpl) ((ServicesService) secure.getOrgService("services")).getServiceManager();
			}
		}
		throw new AssertionError("no secure entry point");
	}

	static String id(String pPrefix) {
		// The prefix plus the first 10 hex digits of a random UUID with its dashes removed; for
		// example, "cred" yields a 14-character id.
		return pPrefix + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
	}

	static String groupServiceXml(String pId) {
		// The id is inserted without escaping; ids from id() hold only letters, digits and
		// underscores. The two inbound parameters match the invoke body in the catalog test.
		return "<serviceDescription id=\"" + pId + "\" transportId=\"DirectoryServiceTransport\"><inbound>"
				+ "<parameter id=\"nameOrEmail\" type=\"STRING\"/><parameter id=\"groupName\" type=\"STRING\"/></inbound>"
				+ "<outbound><parameter id=\"result\" type=\"BOOLEAN\"/></outbound></serviceDescription>";
	}

	// system databases at start
	@Test
	public void startCopiesSystemDatabasesFromTemplatesAndRefreshesTheirDesign() throws Exception {
		Session s = session();
		assertEquals("1", Server.get().getEnv("CLUSTER_ADMIN_ON"));
		for (String path : new String[] { BUILDER, CONFIG, "volt/VoltAppHistory.nsf" }) {
			assertTrue(path, s.getDatabase("", path).isOpen());
		}
		assertNotNull(s.getDatabase("", BUILDER).getView("DeletionStubs"));
		Db config = Server.get().getDb(CONFIG);
		// Deletes every view whose title begins with "(GSDs)" straight from the note store, so the
		// check has a design element to restore.
		for (Note n : config.getNotes()) {
			if (n.getNoteClass() == Note.VIEW && n.getText("$TITLE").startsWith("(GSDs)")) {
				config.delete(n);
			}
		}
		// Created before the check and asserted to survive it, which shows that refreshing the
		// design keeps the data.
		Document kept = create(s.getDatabase("", CONFIG), "Form", "Note");
		assertNull(s.getDatabase("", CONFIG).getView("(GSDs)"));
		// Clears the completion guard so the startup check runs again in this test run.
		managerField("sDatabaseCheckCompleted").set(null, false);
		DConfigManager.startupDatabaseCheck();
		assertNotNull(s.getDatabase("", CONFIG).getView("(GSDs)"));
		assertTrue(exists(s.getDatabase("", CONFIG), kept));
		kept.remove(true);
	}

	// settings poller
	@Test
	public void changedSettingReachesNitroConfigAfterTheStampAndRemovedOneReturnsToDefault() throws Exception {
		session();
		assertEquals("30", Activator.getNitroConfig().getProperty("userGroupsCacheMinutes"));
		try {
			setting("userGroupsCacheMinutes", "45");
			// Without a new stamp this pass keeps the old 30; only applyConfig brings in 45.
			pass();
			assertEquals("30", Activator.getNitroConfig().getProperty("userGroupsCacheMinutes"));
			applyConfig();
			assertEquals(45, Activator.getNitroConfig().getUserGroupsCacheMinutes());
			assertEquals("45", DConfigManager.getConfigPropByName("userGroupsCacheMinutes"));
			setting("userGroupsCacheMinutes", null);
			applyConfig();
			// A removed setting reads as "0" through NitroConfig but as null from DConfigManager.
			assertEquals("0", Activator.getNitroConfig().getProperty("userGroupsCacheMinutes"));
			assertNull(DConfigManager.getConfigPropByName("userGroupsCacheMinutes"));
		} finally {
			setting("userGroupsCacheMinutes", "30");
			applyConfig();
		}
	}

	@Test
	public void settingsGoWhereTheirNameSaysAndServiceAuthorizationComesFromDescriptions() throws Exception {
		Database config = session().getDatabase("", CONFIG);
		String svc = id("isUserInGroup__auth");
		Document sd = create(config, "Form", "ServiceDescription", "Name", "Auth", "Description", "d", "XML", groupServiceXml(svc));
		Vector<String> users = new Vector<String>();
		users.add("Staff");
		users.add("Bob User/Org");
		// A plain name and a hierarchical name are mixed here. In the record, the plain one lands
		// in groups and the other in users in canonical form, and "Anonymous" is lowercased under
		// special.
		sd.replaceItemValue("discover_users", users);
		sd.replaceItemValue("invoke_special", "Anonymous");
		sd.save();
		// Its XML is invalid, so it must not appear in the authorization record, and it must not
		// block the valid one.
		Document broken = create(config, "Form", "ServiceDescription", "Name", "Broken", "XML", "<nope/>");
		try {
			setting("secureJS", "false");
			setting("purgeOrphanFilesHours", "5");
			applyConfig();
			// These two settings go to the compiler service and to a manager field, and neither
			// shows up as a NitroConfig property.
			assertFalse(Activator.getAppCompilerService().getSecureJS());
			assertNull(Activator.getNitroConfig().getProperty("secureJS"));
			assertNull(Activator.getNitroConfig().getProperty("purgeOrphanFilesHours"));
			assertEquals(5, managerField("sPurgeOrphanedFileHours").get(null));
			String auth = Activator.getNitroConfig().getProperty("serviceAuthorization");
			// Finds the record by its comment, built from Name and Description as "Auth: d". Only
			// the start is compared, because other records may follow it.
			String record = auth.substring(auth.indexOf("\"comment\":\"Auth: d\""));
			assertTrue(auth, record.startsWith("\"comment\":\"Auth: d\",\"discover\":{\"groups\":[\"Staff\"],\"special\":[],"
					+ "\"users\":[\"CN=Bob User/O=Org\"]},\"invoke\":{\"groups\":[],\"special\":[\"anonymous\"],\"users\":[]},"
					+ "\"serviceIds\":[\"" + svc + "\"]}"));
			assertFalse(auth, auth.contains("Broken"));
			// 3000 is not taken, and the earlier 5 stays in place.
			setting("purgeOrphanFilesHours", "3000");
			applyConfig();
			assertEquals(5, managerField("sPurgeOrphanedFileHours").get(null));
		} finally {
			sd.remove(true);
			broken.remove(true);
			// Restores the defaults true and 48, which the other housekeeping tests rely on.
			setting("secureJS", "true");
			setting("purgeOrphanFilesHours", "48");
			applyConfig();
		}
		assertTrue(Activator.getAppCompilerService().getSecureJS());
	}

	@Test
	public void bundledDefinitionsRestoreMissingSettingsAndBlockHtmlFiles() throws Exception {
		Database config = session().getDatabase("", CONFIG);
		// Removes one setting and sets a block list without html. Clearing the checked flag makes
		// the next pass apply the bundled definitions again.
		setting("useEmailCache", null);
		setting("appFilesBlackList", "exe bat");
		managerField("sConfigTemplatesChecked").set(null, false);
		pass();
		assertTrue((Boolean) managerField("sConfigTemplatesChecked").get(null));
		Document restored = config.getView("lkp-SettingsbySettingName").getDocumentByKey("useEmailCache", true);
		assertEquals("true", restored.getItemValueString("settingValue"));
		// The restored document carries the bundled value, its version item and a MIME
		// description.
		assertEquals("1", restored.getItemValueString("SettingDescVersion"));
		MIMEEntity description = restored.getMIMEEntity("settingDescription");
		assertTrue(description.getContentAsText(), description.getContentAsText().startsWith("When true, the e-mail address"));
		Document blocked = config.getView("lkp-SettingsbySettingName").getDocumentByKey("appFilesBlackList", true);
		// html is appended to the existing list instead of replacing it, and the forced-update
		// version item is written.
		assertEquals("exe bat html", blocked.getItemValueString("settingValue"));
		assertEquals("20221024", blocked.getItemValueString("$DefaultValueForcedUpdateVer"));
		setting("appFilesBlackList", "exe bat cmd com msi vbs html");
	}

	/** Runs the once-a-day purge now (the check hour set to this hour) and the half-hourly stub scan. */
	static void housekeeping() throws Exception {
		// The check hour is set to the current hour. Day 0 and the epoch date make both the daily
		// purge and the stub scan due on the next pass. The hour goes back to 0 in finally.
		setting("orphanFileCheckHour", String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
		managerField("sLastPurgeCheckDay").set(null, 0);
		managerField("sLastDeletionCheck").set(null, new Date(0));
		try {
			applyConfig();
		} finally {
			setting("orphanFileCheckHour", "0");
		}
	}

	// housekeeping
	@Test
	public void housekeepingPurgesOrphansAndOldPreviewsAndRemovesDeletedAppDatabases() throws Exception {
		Session s = session();
		Database builder = s.getDatabase("", BUILDER);
		// An empty ApplicationId aged 72 hours makes the file an orphan, so the pass purges it.
		Document orphan = create(builder, "Form", "File", "FileName", "orphan.txt", "ApplicationId", "");
		age(orphan, 72);
		String oldPreview = "volt/preview" + id("") + ".nsf";
		Field created = Db.class.getDeclaredField("mCreated");
		created.setAccessible(true);
		// The preview database is dated 8 hours back so the pass counts it as old and removes it;
		// the next test shows a fresh one is kept.
		created.set(Server.get().createDb(oldPreview), new Date(System.currentTimeMillis() - 8 * 3600000L));
		String appId = id("del");
		String appPath = "volt/" + appId + ".nsf";
		Server.get().createDb(appPath);
		// A stub under volt/ makes the pass remove that database, add the server to
		// DeletedOnServers and put the uid on the deletion list.
		Document stub = create(builder, "Form", "DeletionStub", "FilePath", appPath, "Uid", appId, "DeletedOnServers", "");
		housekeeping();
		assertFalse(exists(builder, orphan));
		assertNull(Server.get().getDb(oldPreview));
		assertNull(Server.get().getDb(appPath));
		assertTrue(builder.getDocumentByUNID(stub.getUniversalID()).getItemValue("DeletedOnServers").contains(Server.get().getServerName()));
		assertTrue(DConfigManager.isInDeletionList(appId));
		stub.remove(true);
	}

	@Test
	public void purgeKeepsRecentFilesFilesOfKnownAppsAndYoungPreviews() throws Exception {
		Session s = session();
		Database builder = s.getDatabase("", BUILDER);
		String appId = id("app");
		Document app = create(builder, "Form", "Application", "Uid", appId);
		Document recent = create(builder, "Form", "File", "ApplicationId", "");
		// 47 hours is kept and 72 is purged, one on each side of the 48 hours restored as
		// purgeOrphanFilesHours.
		age(recent, 47);
		// An old file of a known app is kept, but a temporary one of the same app is purged.
		Document owned = create(builder, "Form", "File", "ApplicationId", appId);
		age(owned, 72);
		Document temporary = create(builder, "Form", "File", "ApplicationId", appId, "IsTemporary", "1");
		age(temporary, 72);
		// Copies the template to the deployed-app path so the app database exists. In it, a file
		// with an empty ParentUnid is purged and one with a parent is kept.
		Server.get().getDb("volt/VoltApp.ntf").copyTo(NSFUtils.getDeployedAppFilename(appId));
		Database appDb = s.getDatabase("", NSFUtils.getDeployedAppFilename(appId));
		Document parentless = create(appDb, "Form", "File", "ParentUnid", "");
		age(parentless, 72);
		Document attached = create(appDb, "Form", "File", "ParentUnid", "ABC");
		age(attached, 72);
		String youngPreview = "volt/preview" + id("") + ".nsf";
		// Just created, so the purge keeps it.
		Server.get().createDb(youngPreview);
		try {
			housekeeping();
			assertTrue(exists(builder, recent));
			assertTrue(exists(builder, owned));
			assertFalse(exists(builder, temporary));
			assertFalse(exists(appDb, parentless));
			assertTrue(exists(appDb, attached));
			assertNotNull(Server.get().getDb(youngPreview));
		} finally {
			app.remove(true);
			Server.get().removeDb(NSFUtils.getDeployedAppFilename(appId));
			Server.get().removeDb(youngPreview);
		}
	}

	@Test
	public void deletionStubsExpireSkipPathsOutsideVoltAndClusterGivesTheServerItsRole() throws Exception {
		Session s = session();
		Database builder = s.getDatabase("", BUILDER);
		String outside = "other/" + id("x") + ".nsf";
		Server.get().createDb(outside);
		// A stub whose path lies outside volt/ is ignored: its database stays and DeletedOnServers
		// stays empty.
		Document outsideStub = create(builder, "Form", "DeletionStub", "FilePath", outside, "Uid", id("o"), "DeletedOnServers", "");
		String expiredPath = "volt/" + id("exp") + ".nsf";
		Server.get().createDb(expiredPath);
		Document expired = create(builder, "Form", "DeletionStub", "FilePath", expiredPath, "Uid", id("e"), "DeletedOnServers", "");
		// A stub aged 15 days is removed itself, but its database is left in place.
		age(expired, 15 * 24);
		String server = Server.get().getServerName();
		ACL acl = builder.getACL();
		// Takes the role from the server's own ACL entry. With cluster replication on,
		// housekeeping gives the role back, and the expected access level is 6.
		for (ACLEntry e = acl.getFirstEntry(); e != null; e = acl.getNextEntry()) {
			if (e.getName().equalsIgnoreCase(server)) {
				e.disableRole("[VoltAppsManager]");
			}
		}
		acl.save();
		assertFalse(builder.queryAccessRoles(server).contains("[VoltAppsManager]"));
		// Set directly on the database object and turned off again in finally.
		Server.get().getDb(BUILDER).clusterReplication = true;
		try {
			housekeeping();
		} finally {
			Server.get().getDb(BUILDER).clusterReplication = false;
		}
		assertNotNull(Server.get().getDb(outside));
		assertEquals("", builder.getDocumentByUNID(outsideStub.getUniversalID()).getItemValueString("DeletedOnServers"));
		assertFalse(exists(builder, expired));
		assertNotNull(Server.get().getDb(expiredPath));
		assertTrue(builder.queryAccessRoles(server).contains("[VoltAppsManager]"));
		assertEquals(6, builder.queryAccess(server));
		outsideStub.remove(true);
		Server.get().removeDb(outside);
		Server.get().removeDb(expiredPath);
	}

	// catalog of admin-written service descriptions
	@Test
	public void adminServiceDescriptionsFillTheCatalogAndRun() throws Exception {
		Database config = session().getDatabase("", CONFIG);
		String svc = id("isUserInGroup__cfg");
		// One valid and one broken description; the broken one doesn't stop the valid one from
		// loading.
		Document sd = create(config, "Form", "ServiceDescription", "Name", "In group", "XML", groupServiceXml(svc));
		Document broken = create(config, "Form", "ServiceDescription", "Name", "A broken one", "XML", "<serviceDescription/>");
		try {
			applyConfig();
			assertNotNull(Activator.getServiceCatalog().getServiceDescription(null, null, null, svc));
			// Invoked through REST as buser, with the two inbound parameters of groupServiceXml;
			// the answer must hold result true.
			String[] run = Host.http("POST", "/secure/org/services/invoke/" + svc, "buser",
					"{\"nameOrEmail\":\"Carol Reader\",\"groupName\":\"Staff\"}");
			assertEquals(run[1], "200", run[0]);
			assertTrue(run[1], run[1].contains("\"result\":true"));
		} finally {
			sd.remove(true);
			broken.remove(true);
			// Removing both documents and applying again takes svc out of the catalog.
			applyConfig();
		}
		assertNull(Activator.getServiceCatalog().getServiceDescription(null, null, null, svc));
	}

	// store for generated service descriptions
	@Test
	public void generatedServiceDescriptionsAreStoredFoundAndRemoved() throws Exception {
		ServiceManagerImpl manager = serviceManager();
		IGsdManager store = null;
		// The store comes from the link catalog among the manager's catalogs.
		for (IServiceCatalog catalog : manager.getServiceCatalogs()) {
			if (catalog instanceof LinkCatalogManager) {
				store = ((LinkCatalogManager) catalog).getDGsdManager();
			}
		}
		String svc = id("isUserInGroup__gen");
		store.createServiceDescription(svc, groupServiceXml(svc));
		assertTrue(store.getServiceDescriptionIds().contains(svc));
		assertEquals(svc, manager.getServiceDescription(null, null, svc).getId());
		try {
			// A second create with the same id throws, and the stored XML stays the first one.
			store.createServiceDescription(svc, "<other/>");
			fail();
		} catch (IllegalArgumentException ex) {
			assertEquals("Generated service description already exists with that ID.", ex.getMessage());
		}
		assertEquals(groupServiceXml(svc), store.getServiceDescriptionXml(svc));
		store.removeServiceDescription(svc);
		// The second removal of an id that is already gone doesn't throw.
		store.removeServiceDescription(svc);
		assertNull(store.getServiceDescriptionXml(svc));
		assertNull(manager.getServiceDescription(null, null, svc));
	}
}
