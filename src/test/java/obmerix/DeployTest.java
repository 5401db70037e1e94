package obmerix;

import static obmerix.Host.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import com.ibm.form.nitro.datastore.model.IApp;
import com.ibm.form.nitro.datastore.model.IDataStoreFactory;
import com.ibm.form.nitro.endpoints.secure.SecureEntryPoint;
import com.ibm.form.nitro.service.model.IDataEntryApplication;
import com.ibm.form.nitro.service.model.IForm;
import com.ibm.form.nitro.service.model.IOrg;
import com.ibm.form.nitro.service.model.IStage;
import com.ibm.freedom.service.application.ApplicationService;
import com.ibm.form.nitro.service.archive.ApplicationArchiveService;
import com.ibm.form.nitro.service.exception.UseUserException;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;

import obmerix.impl.service.DApplicationCompilerService;
import obmerix.util.NSFUtils;
import obmerix.impl.service.DApplicationDeployerService;
import obmerix.util.AccessUtils;
import obmerix.util.DAppAccessUtils;

import lotus.domino.standin.ColumnDesign;
import lotus.domino.standin.Db;
import lotus.domino.standin.Note;
import lotus.domino.standin.Server;
import lotus.domino.standin.ViewDesign;

/** Compile, deploy and redeploy, ACL alignment, upgrade in a transaction. */
public class DeployTest {

	/** src/test/resources/obmerix/app.xml with its uid set. */
	static String appXml(String pUid) throws Exception {
		// Every occurrence of the APPUID placeholder is replaced, so each app's definition carries
		// its own uid.
		try (InputStream in = DeployTest.class.getResourceAsStream("/obmerix/app.xml")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("APPUID", pUid);
		}
	}

	static String newUid() {
		// A t prefix followed by 32 hexadecimal digits without dashes, fresh on each call, so
		// every test works on its own databases.
		return "t" + UUID.randomUUID().toString().replace("-", "");
	}

	/** The org service "app" that the Activator registered on the secure entry point. */
	static ApplicationService appService() throws Exception {
		BundleContext ctx = Host.get().getBundle().getBundleContext();
		// Scans every registered service (no class, no filter); the first SecureEntryPoint
		// supplies "app", and AssertionError is thrown if none is found.
		for (ServiceReference<?> ref : ctx.getServiceReferences((String) null, null)) {
			if (ctx.getService(ref) instanceof SecureEntryPoint) {
				return (ApplicationService) ((SecureEntryPoint) ctx.getService(ref)).getOrgService("app");
			}
		}
		throw new AssertionError("no secure entry point");
	}

	static IDataStoreFactory factory() {
		// Data-store factory shared through the Activator's root model, used here for apps, forms,
		// stages and deployment locks.
		return Activator.sRootModel.getModelFactory();
	}

	/** The platform's application: its definition, stored through the data store, and its deployed forms and stages. */
	static class App implements IDataEntryApplication {
		/**
		 * Stored definition that every getter and setter of App reads or writes through.
		 */
		final IApp mApp;

		App(IApp pApp) {
			mApp = pApp;
		}

		public String getUid() {
			return mApp.getUuid();
		}

		public String getLabel() {
			return mApp.getLabel();
		}

		public IOrg getOrg() {
			// Org id fixed to "1", matching setOrgId in createApp and the "1" used in the
			// data-store lookups.
			return () -> "1";
		}

		public String getContent() {
			return mApp.getContent();
		}

		public void setContent(String pContent) {
			mApp.setContent(pContent);
		}

		public void setStatus(String pStatus) {
			mApp.setStatus(pStatus);
		}

		public void save() {
			// Persists the wrapped IApp through the data store's update.
			factory().getApplicationData().updateApplication(mApp);
		}

		/**
		 * Null when the data store has no such form; stages are read once here, so the returned
		 * form does not follow later changes.
		 */
		public IForm getForm(String pFormUid) {
			com.ibm.form.nitro.datastore.model.IForm form = factory().getFormData().getForm(getUid(), pFormUid);
			if (form == null) {
				return null;
			}
			List<IStage> stages = new ArrayList<IStage>();
			// Stages are looked up under org "1" for this app and form.
			for (Iterator<com.ibm.form.nitro.datastore.model.IStage> it = factory().getStageData().getStagesByFormId("1", getUid(), pFormUid); it.hasNext();) {
				com.ibm.form.nitro.datastore.model.IStage stage = it.next();
				stages.add(new IStage() {
					public String getStageId() {
						return stage.getStageId();
					}

					public String getStageName() {
						return stage.getStageName();
					}
				});
			}
			return new IForm() {
				public String getFormId() {
					return form.getFormId();
				}

				public List<IStage> getStages() {
					return stages;
				}
			};
		}
	}

	/** Creates an app with pXml as its definition through the "app" service, as pUser. */
	static App createApp(String pUser, String pUid, String pXml) throws Exception {
		// Runs as pUser: builds the stored record in the "saved" status with pXml as content, then
		// hands the wrapper to the service's createApplication.
		return as(pUser, () -> {
			IApp stored = factory().createApplication();
			stored.setUuid(pUid);
			stored.setOrgId("1");
			stored.setName("orders" + pUid);
			stored.setLabel("Orders");
			stored.setStatus("saved");
			stored.setContent(pXml);
			App app = new App(stored);
			appService().createApplication(app);
			return app;
		});
	}

	static DApplicationCompilerService compiler() throws Exception {
		// The compiler and deployer are sub-services of "app", named "compiled" and "deployed".
		return (DApplicationCompilerService) appService().getService("compiled");
	}

	static DApplicationDeployerService deployer() throws Exception {
		return (DApplicationDeployerService) appService().getService("deployed");
	}

	static boolean compile(App pApp) throws Exception {
		// Compiles as aadmin from the app's current content; tests assert that the boolean result
		// is true.
		return as("aadmin", () -> compiler().generateDojoBasedApplication(pApp, pApp.getContent(), "", null, null, false, null));
	}

	/** Deploys the app's latest source under the deploy lock, as aadmin. */
	static void deploy(App pApp) throws Exception {
		// preventConcurrentDeployments takes the lock and its result is passed into the deploy;
		// the settings callback does nothing.
		as("aadmin", () -> {
			deployer().deployToLatestInternal(pApp, Activator.getApplicationSourceService().getLatestSource("1", pApp.getUid()),
					pSettings -> { }, false, compiler().preventConcurrentDeployments(pApp.getUid()));
			return null;
		});
	}

	/** A new app of app.xml, compiled and deployed. */
	static App deployedApp() throws Exception {
		// Created, compiled and deployed as aadmin; compile must succeed before the deploy.
		String uid = newUid();
		App app = createApp("aadmin", uid, appXml(uid));
		assertTrue(compile(app));
		deploy(app);
		return app;
	}

	static List<Note> forms(Db pDb, String pName) {
		List<Note> forms = new ArrayList<Note>();
		for (Note note : pDb.getNotes()) {
			// $TITLE matches forms and subforms alike, which is why the compile test expects two
			// notes per form name.
			if (note.getNoteClass() == Note.FORM && note.getValues("$TITLE").contains(pName)) {
				forms.add(note);
			}
		}
		return forms;
	}

	static ViewDesign view(Db pDb, String pAlias) {
		for (Note note : pDb.getNotes()) {
			// Returns the first view design whose aliases include pAlias, or null.
			if (note.design instanceof ViewDesign && ((ViewDesign) note.design).aliases.contains(pAlias)) {
				return (ViewDesign) note.design;
			}
		}
		return null;
	}

	static ColumnDesign column(ViewDesign pView, String pItem) {
		for (ColumnDesign column : pView.columns) {
			// Matches by item name and returns the first such column, or null.
			if (pItem.equals(column.itemName)) {
				return column;
			}
		}
		return null;
	}

	static Object[] aclEntry(Db pDb, String pName) {
		// Names are lower-cased before lookup, so callers may pass any case; the result is null
		// when the ACL has no such entry.
		return pDb.getAcl().entries.get(pName.toLowerCase());
	}

	@Test
	public void compileGeneratesFormsSubformsAndViewsIntoTheDesignTemplate() throws Exception {
		// Compile only, so the design template still exists for inspection.
		String uid = newUid();
		App app = createApp("aadmin", uid, appXml(uid));
		assertTrue(compile(app));

		Db ntf = Server.get().getDb("volt/" + uid + ".ntf");
		assertEquals("Orders", ntf.getTitle());
		// One shared base form; each app form gets a form and a subform, and a view whose
		// selection also leaves out stage-deleted records.
		assertEquals(1, forms(ntf, "VoltForm").size());
		for (String form : new String[] { "F_Order", "F_Line", "F_Contact" }) {
			assertEquals(form, 2, forms(ntf, form).size());
			assertEquals("SELECT ((Form = \"" + form + "\") & ($VoltStageDeleted != \"1\"))", view(ntf, form).selection);
		}
		Note orderForm = null, orderSubform = null, lineSubform = null;
		for (Note note : forms(ntf, "F_Order")) {
			// A U in $Flags marks the subform, so each loop sorts the two notes of a name into
			// form and subform.
			orderForm = note.getText("$Flags").contains("U") ? orderForm : note;
			orderSubform = note.getText("$Flags").contains("U") ? note : orderSubform;
		}
		for (Note note : forms(ntf, "F_Line")) {
			lineSubform = note.getText("$Flags").contains("U") ? note : lineSubform;
		}
		// the form holds its fields (not the table) and the template's metadata fields
		assertTrue(orderForm.getValues("$Fields").containsAll(List.of("F_Title", "F_Buyer", "F_Notes", "uid", "stage")));
		assertFalse(orderForm.getValues("$Fields").contains("F_Lines"));
		// the subform lays out the fields and shows the table as an embedded view of its rows
		String body = orderSubform.getText("$Body");
		assertTrue(body, body.contains("name=\"F_Buyer\" type=\"names\"") && body.matches("(?s).*<embeddedview[^>]*name=\"F_Line\".*"));
		// The table's subform lists parentID first, then its own fields.
		assertEquals(List.of("parentID", "F_Item", "F_Count"), lineSubform.getValues("$Fields"));

		ViewDesign orders = view(ntf, "F_Order");
		// Sort settings come from the definition: Title resorts ascending only, Due descending,
		// and Notes is hidden.
		assertTrue(column(orders, "F_Title").resortAscending && !column(orders, "F_Title").resortDescending);
		assertTrue(column(orders, "F_Due").resortDescending);
		assertTrue(column(orders, "F_Notes").hidden);
		// The table's view has no stage column.
		assertNull(column(view(ntf, "F_Line"), "stage"));
		// the designer of the app manages the template
		assertEquals(6, aclEntry(ntf, "CN=Ada Admin/O=Org")[1]);
	}

	@Test
	public void deployCreatesTheDataDatabase() throws Exception {
		App app = deployedApp();
		String uid = app.getUid();

		Db nsf = Server.get().getDb("volt/" + uid + ".nsf");
		// Deploying removes the template once the data database exists.
		assertNull("the design template is removed", Server.get().getDb("volt/" + uid + ".ntf"));
		assertEquals(3, List.of("F_Order", "F_Line", "F_Contact").stream().filter(f -> view(nsf, f) != null).count());
		assertTrue(nsf.isFtIndexed());
		// Index properties are compared as ints after converting each stored Number.
		assertEquals(List.of(28), nsf.getProfile("DeploymentParams", "ftIndexProps").getValues("indexProperties").stream().map(v -> ((Number) v).intValue()).toList());
		assertEquals("1", nsf.getProfile("$VoltDeploymentInfo", "").getText("$Volt103DocCheck"));
		// ACL from the roles: reviewers may delete, all authenticated users create through -Default-
		assertEquals(3, aclEntry(nsf, "Staff")[1]);
		assertEquals(3, aclEntry(nsf, "CN=Carol Reader/O=Org")[1]);
		assertEquals(3, aclEntry(nsf, "-Default-")[1]);
		// Anonymous keeps an entry in the ACL.
		assertEquals(0, aclEntry(nsf, "Anonymous")[1]);
		assertEquals(6, aclEntry(nsf, "CN=Ada Admin/O=Org")[1]);
		assertTrue(nsf.getAcl().roles.containsAll(List.of("[Authenticated]", "[Anonymous]")));
		// the deployment's access and artifacts kept on the app document
		assertTrue(Server.get().getDb("volt/VoltBuilder.nsf").getNotes().stream().anyMatch(n -> uid.equals(n.getText("Uid")) && n.getText("AccessXML").startsWith("<security")));
		// The default launch id points at the order form.
		assertEquals("form:F_Order", as("aadmin", () -> factory().getApplicationData().getApplicationById("1", uid).getDeployedDefaultLaunchId()));
		// recorded as deployed, lock released
		assertEquals(uid, Activator.getApplicationSourceService().getDeployedSource("1", uid).getUid());
		// No deployer record of type "c" remains for the uid, meaning the lock was released.
		assertEquals(0, (int) as("aadmin", () -> factory().getAppDeployerData().countAppDeployerWithUR(uid, "c")));
	}

	/** A main record of pForm at pStage, saved with its access items as the record service sets them, and a table row under it. */
	static lotus.domino.Document[] record(App pApp, String pForm, String pStage) throws Exception {
		return as("aadmin", () -> {
			// Opens the deployed database through an aadmin session, as the record service would.
			lotus.domino.Database db = Server.get().openSession("aadmin", true).getDatabase(null, "volt/" + pApp.getUid() + ".nsf");
			lotus.domino.Document main = db.createDocument();
			main.replaceItemValue("Form", pForm);
			main.replaceItemValue("uid", newUid());
			main.replaceItemValue("stage", pStage);
			main.replaceItemValue("createdBy", "CN=Bob User/O=Org");
			main.replaceItemValue("F_Title", "Lamp");
			main.replaceItemValue("F_Urgent", "yes");
			// Access items are set from the deployed source before the first save.
			DAppAccessUtils.updateMainDocumentControls(Activator.getApplicationSourceService().getDeployedSource("1", pApp.getUid()), main);
			main.save();
			lotus.domino.Document row = db.createDocument();
			row.replaceItemValue("Form", "F_Line");
			row.replaceItemValue("parentID", main.getUniversalID());
			row.replaceItemValue("F_Item", "bulb");
			// The row links to its parent by UNID and copies the parent's access items.
			DAppAccessUtils.copyAccessControlsFromMainToChildRecord(row, main);
			row.save();
			return new lotus.domino.Document[] { main, row };
		});
	}

	static Note note(App pApp, lotus.domino.Document pDoc) throws Exception {
		return Server.get().getDb("volt/" + pApp.getUid() + ".nsf").getNoteByUnid(pDoc.getUniversalID());
	}

	@Test
	public void redeployAfterAChangeUpdatesDesignRecordsAndAcl() throws Exception {
		App app = deployedApp();
		lotus.domino.Document[] submitted = record(app, "F_Order", "Submitted");
		lotus.domino.Document[] review = record(app, "F_Order", "Review");
		// Before the change, Staff cannot edit a submitted order.
		assertFalse(note(app, submitted[0]).getValues("$VoltAuthors").contains("Staff"));

		// a field renamed and one removed, a stage renamed, reviewers may edit submitted orders, Carol no longer reviews, no full-text index
		String xml = app.getContent().replace("uid=\"F_Title\" name=\"F_Title\"", "uid=\"F_Title\" name=\"F_Subject\"")
				.replaceAll("<boolean uid=\"F_Urgent\"[^>]*/>", "").replace("id=\"Review\"", "id=\"Checking\"")
				.replaceFirst("role=\"R_Reviewer\" allowRead=\"true\"", "role=\"R_Reviewer\" allowRead=\"true\" allowUpdate=\"true\"")
				.replace("<user>CN=Carol Reader/O=Org</user>", "").replace("ftIndex=\"true\"", "ftIndex=\"false\"");
		// The changed definition is saved, then compiled and deployed again like a first deploy.
		as("aadmin", () -> { appService().saveApplication(app, xml); return null; });
		assertTrue(compile(app));
		deploy(app);

		Db nsf = Server.get().getDb("volt/" + app.getUid() + ".nsf");
		assertFalse(nsf.isFtIndexed());
		assertNotNull(column(view(nsf, "F_Order"), "F_Subject"));
		assertNull(column(view(nsf, "F_Order"), "F_Title"));
		Note main = note(app, submitted[0]);
		assertEquals("Lamp", main.getText("F_Subject"));
		assertNull(main.getItem("F_Title"));
		assertNull(main.getItem("F_Urgent"));
		// A removed field's value is kept under a name that begins F_Urgent_del_.
		assertTrue(main.getItems().stream().anyMatch(i -> i.name.startsWith("F_Urgent_del_")));
		// Granting reviewers update rights adds Staff to the authors of submitted orders.
		assertTrue(main.getValues("$VoltAuthors").contains("Staff"));
		assertFalse(main.getValues("$VoltReaders").contains("CN=Carol Reader/O=Org"));
		Note row = note(app, submitted[1]);
		// The table row follows its parent's authors and form-flow hash.
		assertEquals(main.getValues("$VoltAuthors"), row.getValues("$VoltAuthors"));
		assertEquals(main.getText("$VoltFormFlowHash"), row.getText("$VoltFormFlowHash"));
		Note checked = note(app, review[0]);
		assertEquals("Checking", checked.getText("stage"));
		// The hash is recomputed from the form and the renamed stage.
		assertEquals(as("aadmin", () -> AccessUtils.generateFormFlowHashValue("F_Order", "Checking")), checked.getText("$VoltFormFlowHash"));
		assertNull(aclEntry(nsf, "CN=Carol Reader/O=Org"));
		// The renamed stage is the second state in the deployed source.
		assertEquals("Checking", Activator.getApplicationSourceService().getDeployedSource("1", app.getUid()).getServices().getService().get(0).getStates().getState().get(1).getId());
	}

	@Test
	public void aLockedOrFailingDeployIsUndoneAsFarAsItGot() throws Exception {
		App app = deployedApp();
		String uid = app.getUid();
		// a second deployment while one holds the lock
		as("aadmin", () -> compiler().preventConcurrentDeployments(uid));
		try {
			as("aadmin", () -> compiler().preventConcurrentDeployments(uid));
			throw new AssertionError("not locked");
		} catch (UseUserException ex) {
			assertEquals("CLFNI3040E: The application is locked by another deployment. Try again later.", ex.getMessage());
		}
		// Releases the lock by deleting a deployer record built with the same uid and "c".
		as("aadmin", () -> factory().getAppDeployerData().deleteAppDeployer(factory().createAppDeployer(uid, "c")));

		// Makes the redeploy fail after field ids are updated.
		Server.get().setEnv("$VOLT_DEPLOY_FI_FIELDID_FAIL", "1");
		try {
			// a failing redeploy is rolled back, its lock released and the ACL put back to the deployed roles
			as("aadmin", () -> { appService().saveApplication(app, app.getContent().replace("<user>CN=Carol Reader/O=Org</user>", "")); return null; });
			deploy(app);
			throw new AssertionError("deployed");
		} catch (ServicesPlatformException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().endsWith("Fault injection after updating fieldIDs"));
			// The removed user still has its deployed entry, and the lock is free.
			assertEquals(3, aclEntry(Server.get().getDb("volt/" + uid + ".nsf"), "CN=Carol Reader/O=Org")[1]);
			assertEquals(0, (int) as("aadmin", () -> factory().getAppDeployerData().countAppDeployerWithUR(uid, "c")));
		} finally {
			Server.get().setEnv("$VOLT_DEPLOY_FI_FIELDID_FAIL", null);
		}

		// a failing first deploy removes the database, releases the lock and leaves the app saved
		String uid2 = newUid();
		App app2 = createApp("aadmin", uid2, appXml(uid2));
		Server.get().setEnv("$VOLT_DEPLOY_FI_DESELT_FAIL", "1");
		try {
			deploy(app2);
			throw new AssertionError("deployed");
		} catch (ServicesPlatformException ex) {
			assertNull(Server.get().getDb("volt/" + uid2 + ".nsf"));
			assertEquals(0, (int) as("aadmin", () -> factory().getAppDeployerData().countAppDeployerWithUR(uid2, "c")));
			// Read elevated; the app stays in status "saved" with no deployed source.
			assertEquals("saved", as("aadmin", () -> factory().getApplicationData().getApplicationByIdElevated("1", uid2).getStatus()));
			assertNull(Activator.getApplicationSourceService().getDeployedSource("1", uid2));
		} finally {
			Server.get().setEnv("$VOLT_DEPLOY_FI_DESELT_FAIL", null);
		}
	}

	@Test
	public void savingOrCreatingAnAppAlignsTheAclsWithItsDesigners() throws Exception {
		App app = deployedApp();
		// Swaps the designer for a user and a group.
		String xml = app.getContent().replace("<user>CN=Ada Admin/O=Org</user>", "<user>CN=Bob User/O=Org</user><group>LocalDomainAdmins</group>");
		as("aadmin", () -> { appService().saveApplication(app, xml); return null; });
		Db nsf = Server.get().getDb("volt/" + app.getUid() + ".nsf");
		// Saving alone changes the deployed database's ACL: the old designer is gone and the new
		// ones are added with DesignRefresh.
		assertNull(aclEntry(nsf, "CN=Ada Admin/O=Org"));
		Object[] bob = aclEntry(nsf, "CN=Bob User/O=Org");
		assertEquals(List.of(6, 1), List.of(bob[1], bob[3]));
		assertTrue(((java.util.Set<?>) bob[2]).contains("[DesignRefresh]"));
		assertEquals(3, aclEntry(nsf, "LocalDomainAdmins")[3]);
		assertNull("no design template is made by a save", Server.get().getDb("volt/" + app.getUid() + ".ntf"));

		// a new app aligns the preview database that exists under its id, unless it has no content
		for (String content : new String[] { "", xml }) {
			String uid = newUid();
			as("aadmin", () -> NSFUtils.getDDBManager(uid, true, "Orders", true, true));
			createApp("aadmin", uid, content.replace(app.getUid(), uid));
			Object[] entry = aclEntry(Server.get().getDb("volt/preview/" + uid + ".nsf"), "CN=Bob User/O=Org");
			// The content serves as the failure message; empty content must leave no entry, and
			// the definition must give level 6.
			assertEquals(content, content.isEmpty() ? null : 6, entry == null ? null : entry[1]);
		}
	}

	@Test
	public void upgradeRewritesTheSourceInsideATransaction() throws Exception {
		String uid = newUid();
		App app = createApp("aadmin", uid, appXml(uid));
		// The archive service is another sub-service of "app".
		ApplicationArchiveService archive = (ApplicationArchiveService) appService().getService("archive");
		String upgraded = app.getContent().replace("label=\"Orders\"", "label=\"Orders 2\"");
		// Upgrades with a changed label, which the latest source then shows.
		as("aadmin", () -> { archive.upgradeApplication(null, app, null, upgraded, null, "orders", "Orders 2", ""); return null; });
		assertEquals("Orders 2", as("aadmin", () -> Activator.getApplicationSourceService().getLatestSource("1", uid).getLabel()));

		// a failing upgrade is rolled back and reported to the caller
		assertTrue(RecordsTest.failure(() -> as("aadmin", () -> { archive.upgradeApplication(null, app, null, "<application", null, "orders", "x", ""); return null; }))
				.contains("SAXParseException"));
		assertEquals("Orders 2", as("aadmin", () -> Activator.getApplicationSourceService().getLatestSource("1", uid).getLabel()));
	}
}
