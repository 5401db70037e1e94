package obmerix;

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
import java.util.concurrent.Callable;

import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import com.ibm.domino.osgi.core.context.ContextInfo;
import com.ibm.form.nitro.datastore.model.IApp;
import com.ibm.form.nitro.datastore.model.IDataStoreFactory;
import com.ibm.form.nitro.endpoints.secure.SecureEntryPoint;
import com.ibm.form.nitro.service.model.IDataEntryApplication;
import com.ibm.form.nitro.service.model.IForm;
import com.ibm.form.nitro.service.model.IOrg;
import com.ibm.form.nitro.service.model.IStage;
import com.ibm.form.platform.service.framework.util.ThreadLocalStorage;
import com.ibm.freedom.service.application.ApplicationService;

import obmerix.impl.service.DApplicationCompilerService;
import obmerix.impl.service.DApplicationDeployerService;

import lotus.domino.standin.ColumnDesign;
import lotus.domino.standin.Db;
import lotus.domino.standin.Note;
import lotus.domino.standin.Server;
import lotus.domino.standin.ViewDesign;

/** Jobs 13, 14, 15 and 17: compile, deploy and redeploy, ACL alignment, upgrade in a transaction. */
public class DeployTest {

	/** src/test/resources/obmerix/app.xml with its uid set. */
	static String appXml(String pUid) throws Exception {
		try (InputStream in = DeployTest.class.getResourceAsStream("/obmerix/app.xml")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("APPUID", pUid);
		}
	}

	static String newUid() {
		return "t" + UUID.randomUUID().toString().replace("-", "");
	}

	/** Runs pWork as a request of pUser does (user session, request-scoped caches cleared at the end). */
	static <T> T as(String pUser, Callable<T> pWork) throws Exception {
		Host.get();
		ContextInfo.setUserSession(Server.get().openSession(pUser, false));
		try {
			return pWork.call();
		} finally {
			ThreadLocalStorage.clear(ThreadLocalStorage.ON_REQUEST_COMPLETE);
			ContextInfo.setUserSession(null);
		}
	}

	/** The org service "app" that the Activator registered on the secure entry point. */
	static ApplicationService appService() throws Exception {
		BundleContext ctx = Host.get().getBundle().getBundleContext();
		for (ServiceReference<?> ref : ctx.getServiceReferences((String) null, null)) {
			if (ctx.getService(ref) instanceof SecureEntryPoint) {
				return (ApplicationService) ((SecureEntryPoint) ctx.getService(ref)).getOrgService("app");
			}
		}
		throw new AssertionError("no secure entry point");
	}

	static IDataStoreFactory factory() {
		return Activator.sRootModel.getModelFactory();
	}

	/** The platform's view of an application: its stored definition, its deployed forms and stages. */
	static class App implements IDataEntryApplication {
		final String mUid;

		App(String pUid) {
			mUid = pUid;
		}

		IApp stored() {
			return factory().getApplicationData().getApplicationByIdElevated("1", mUid);
		}

		public String getUid() {
			return mUid;
		}

		public String getLabel() {
			return stored().getLabel();
		}

		public IOrg getOrg() {
			return () -> "1";
		}

		public String getContent() {
			return stored().getContent();
		}

		public void setContent(String pContent) {
			IApp app = stored();
			app.setContent(pContent);
			factory().getApplicationData().updateApplication(app);
		}

		public void setStatus(String pStatus) {
			IApp app = stored();
			app.setStatus(pStatus);
			factory().getApplicationData().updateApplication(app);
		}

		public void save() {
		}

		public IForm getForm(String pFormUid) {
			com.ibm.form.nitro.datastore.model.IForm form = factory().getFormData().getForm(mUid, pFormUid);
			if (form == null) {
				return null;
			}
			List<IStage> stages = new ArrayList<IStage>();
			for (Iterator<com.ibm.form.nitro.datastore.model.IStage> it = factory().getStageData().getStagesByFormId("1", mUid, pFormUid); it.hasNext();) {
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

	/** Stores a new app with pXml as its definition in the builder database, as pUser. */
	static App createApp(String pUser, String pUid, String pXml) throws Exception {
		return as(pUser, () -> {
			IApp app = factory().createApplication();
			app.setUuid(pUid);
			app.setOrgId("1");
			app.setName("orders" + pUid);
			app.setLabel("Orders");
			app.setStatus("saved");
			app.setContent(pXml);
			factory().getApplicationData().createApplication(app);
			return new App(pUid);
		});
	}

	static DApplicationCompilerService compiler() throws Exception {
		return (DApplicationCompilerService) appService().getService("compiled");
	}

	static DApplicationDeployerService deployer() throws Exception {
		return (DApplicationDeployerService) appService().getService("deployed");
	}

	static boolean compile(App pApp) throws Exception {
		return as("aadmin", () -> compiler().generateDojoBasedApplication(pApp, pApp.getContent(), "", null, null, false, null));
	}

	/** Deploys the app's latest source under the deploy lock, as aadmin. */
	static void deploy(App pApp) throws Exception {
		as("aadmin", () -> {
			deployer().deployToLatestInternal(pApp, Activator.getApplicationSourceService().getLatestSource("1", pApp.getUid()),
					pSettings -> { }, false, compiler().preventConcurrentDeployments(pApp.getUid()));
			return null;
		});
	}

	/** A new app of app.xml, compiled and deployed. */
	static App deployedApp() throws Exception {
		String uid = newUid();
		App app = createApp("aadmin", uid, appXml(uid));
		assertTrue(compile(app));
		deploy(app);
		return app;
	}

	static List<Note> forms(Db pDb, String pName) {
		List<Note> forms = new ArrayList<Note>();
		for (Note note : pDb.getNotes()) {
			if (note.getNoteClass() == Note.FORM && note.getValues("$TITLE").contains(pName)) {
				forms.add(note);
			}
		}
		return forms;
	}

	static ViewDesign view(Db pDb, String pAlias) {
		for (Note note : pDb.getNotes()) {
			if (note.design instanceof ViewDesign && ((ViewDesign) note.design).aliases.contains(pAlias)) {
				return (ViewDesign) note.design;
			}
		}
		return null;
	}

	static ColumnDesign column(ViewDesign pView, String pItem) {
		for (ColumnDesign column : pView.columns) {
			if (pItem.equals(column.itemName)) {
				return column;
			}
		}
		return null;
	}

	static Object[] aclEntry(Db pDb, String pName) {
		return pDb.getAcl().entries.get(pName.toLowerCase());
	}

	@Test
	public void compileGeneratesFormsSubformsAndViewsIntoTheDesignTemplate() throws Exception {
		String uid = newUid();
		App app = createApp("aadmin", uid, appXml(uid));
		assertTrue(compile(app));

		Db ntf = Server.get().getDb("volt/" + uid + ".ntf");
		assertEquals("Orders", ntf.getTitle());
		assertEquals(1, forms(ntf, "VoltForm").size());
		for (String form : new String[] { "F_Order", "F_Line", "F_Contact" }) {
			assertEquals(form, 2, forms(ntf, form).size());
			assertEquals("SELECT ((Form = \"" + form + "\") & ($VoltStageDeleted != \"1\"))", view(ntf, form).selection);
		}
		Note orderForm = null, lineSubform = null;
		for (Note note : forms(ntf, "F_Order")) {
			orderForm = note.getText("$Flags").contains("U") ? orderForm : note;
		}
		for (Note note : forms(ntf, "F_Line")) {
			lineSubform = note.getText("$Flags").contains("U") ? note : lineSubform;
		}
		// the form holds its fields (not the table) and the template's metadata fields
		assertTrue(orderForm.getValues("$Fields").containsAll(List.of("F_Title", "F_Buyer", "F_Notes", "uid", "stage")));
		assertFalse(orderForm.getValues("$Fields").contains("F_Lines"));
		assertEquals(List.of("parentID", "F_Item", "F_Count"), lineSubform.getValues("$Fields"));

		ViewDesign orders = view(ntf, "F_Order");
		assertTrue(column(orders, "F_Title").resortAscending && !column(orders, "F_Title").resortDescending);
		assertTrue(column(orders, "F_Due").resortDescending);
		assertTrue(column(orders, "F_Notes").hidden);
		assertNull(column(view(ntf, "F_Line"), "stage"));
		// the designer of the app manages the template
		assertEquals(6, aclEntry(ntf, "CN=Ada Admin/O=Org")[1]);
	}

	@Test
	public void deployCreatesTheDataDatabase() throws Exception {
		App app = deployedApp();
		String uid = app.getUid();

		Db nsf = Server.get().getDb("volt/" + uid + ".nsf");
		assertNull("the design template is removed", Server.get().getDb("volt/" + uid + ".ntf"));
		assertEquals(3, List.of("F_Order", "F_Line", "F_Contact").stream().filter(f -> view(nsf, f) != null).count());
		assertTrue(nsf.isFtIndexed());
		assertEquals(List.of(28), nsf.getProfile("DeploymentParams", "ftIndexProps").getValues("indexProperties").stream().map(v -> ((Number) v).intValue()).toList());
		assertEquals("1", nsf.getProfile("$VoltDeploymentInfo", "").getText("$Volt103DocCheck"));
		// ACL from the roles: reviewers may delete, all authenticated users create through -Default-
		assertEquals(3, aclEntry(nsf, "Staff")[1]);
		assertEquals(3, aclEntry(nsf, "CN=Carol Reader/O=Org")[1]);
		assertEquals(3, aclEntry(nsf, "-Default-")[1]);
		assertEquals(0, aclEntry(nsf, "Anonymous")[1]);
		assertEquals(6, aclEntry(nsf, "CN=Ada Admin/O=Org")[1]);
		assertTrue(nsf.getAcl().roles.containsAll(List.of("[Authenticated]", "[Anonymous]")));
		// recorded as deployed, lock released
		assertEquals(uid, Activator.getApplicationSourceService().getDeployedSource("1", uid).getUid());
		assertEquals(0, (int) as("aadmin", () -> factory().getAppDeployerData().countAppDeployerWithUR(uid, "c")));
	}
}
