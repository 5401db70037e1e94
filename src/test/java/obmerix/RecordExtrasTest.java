/*
 * Exercises the data store factory held by Activator.sRootModel for attachments, reminders and app
 * statistics, running each call under a named login through Host.as. An attachment is created,
 * read by id and by uuid, then linked to a record by marking it in use with the record's form and
 * key, which changes who may list it, and finally unlinked. Reminder refs are written with
 * next-check dates and queried by a cut-off date. A plain refresh is run against a substituted
 * reminder service, and the redeploy queue is watched until its schedule empties it. Statistics
 * are recomputed per top-level form after records and a linked file are stored.
 */
package obmerix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

import com.ibm.form.nitro.datastore.model.IAttachment;
import com.ibm.form.nitro.datastore.model.IAppStats;
import com.ibm.form.nitro.datastore.model.IAppStatsData;
import com.ibm.form.nitro.datastore.model.IAttachmentData;
import com.ibm.form.nitro.datastore.model.IDataStoreFactory;
import com.ibm.form.nitro.datastore.model.IReminderRef;
import com.ibm.form.nitro.service.IReminderAppRefreshQueue;
import com.ibm.form.nitro.service.data.IBusinessObjectHandler;
import com.ibm.form.nitro.service.data.UpdateOptions;
import com.ibm.form.nitro.service.reminders.IReminderService;
import com.ibm.form.nitro.service.reminders.ReminderScenario;
import com.ibm.form.nitro.service.reminders.ReminderServiceProvider;
import com.ibm.form.nitro.service.reminders.impl.ReminderService;

import obmerix.impl.datastore.DAttachmentData;
import obmerix.impl.datastore.DReminderDataHandler;
import obmerix.impl.datastore.DReminderRefImpl;
import obmerix.impl.service.DReminderAppRefreshQueue;

/** Record attachments, reminders, app statistics. */
public class RecordExtrasTest {

	/**
	 * Looked up afresh on each call, so every test uses whatever factory the root model holds at
	 * that moment.
	 */
	static IDataStoreFactory factory() {
		return Activator.sRootModel.getModelFactory();
	}

	/**
	 * Drains the iterator, so the caller's iterator is spent afterwards.
	 */
	static List<String> ids(Iterator<IAttachment> pAttachments) {
		List<String> ids = new ArrayList<String>();
		pAttachments.forEachRemaining(a -> ids.add(a.getId()));
		return ids;
	}

	@Test
	public void attachmentsAddedReadListedAndLinked() throws Exception {
		String app = DeployTest.deployedApp().getUid();
		IAttachmentData files = factory().getAttachmentData();
		// The key that insert returns is what the attachment is later linked to.
		String key = Host.as("buser", () -> RecordsTest.form(app, "F_Contact").insert(null, RecordsTest.bo("uid", "c1", "flow_state", "Start",
				"F_Person", "Ann"), new UpdateOptions()));
		String uuid = UUID.randomUUID().toString();
		IAttachment created = Host.as("buser", () -> {
			// A non-ASCII name is stored both as the file name and, as UTF-8 bytes, as the
			// content, so both round trips are checked.
			IAttachment a = factory().createAttachment("plan ü.txt".getBytes(StandardCharsets.UTF_8), "plan ü.txt", "text/plain", app, uuid);
			files.createAttachment(a);
			return a;
		});
		IAttachment read = Host.as("buser", () -> files.getAttachmentById("1", app, created.getId()));
		assertEquals("plan ü.txt", read.getFileName());
		assertArrayEquals("plan ü.txt".getBytes(StandardCharsets.UTF_8), read.getContent());
		// A new attachment starts unlinked, with in-use 0, and so stays out of the in-use listing
		// below.
		assertEquals(0, read.getInUse());
		assertEquals(created.getId(), Host.as("buser", () -> files.getAttachmentByUuid("1", app, uuid).getId()));
		assertEquals(0, Host.as("buser", () -> ids(files.listReducedInUseAttachmentsByAppId("1", app))).size());
		// not linked yet: listed for its uploader, by its name
		assertEquals("plan ü.txt", Host.as("buser", () -> RecordsTest.handler(app).getAvailableAttachmentList(null, "F_Contact")).get(0).get("fileName"));
		// linked to the record, the file takes its readers: Carol (a reviewer of the first stage) now lists it
		Host.as("buser", () -> files.markAttachmentAsInUse("1", created.getId(), app, "F_Contact", key, null));
		// Linking sets in-use to 1 and records the record key as the item id.
		IAttachment linked = Host.as("buser", () -> files.getReducedAttachmentById("1", app, created.getId()));
		assertEquals(1, linked.getInUse());
		assertEquals(key, linked.getItemId());
		assertEquals(created.getId(), Host.as("buser", () -> ids(files.listReducedInUseAttachmentsByAppId("1", app))).get(0));
		List<Map<String, Object>> available = Host.as("creader", () -> RecordsTest.handler(app).getAvailableAttachmentList("c1", "F_Contact"));
		assertEquals(uuid, available.get(0).get("uid"));
		// Unlinking goes by form and record key, not by attachment id, and resets in-use to 0.
		Host.as("buser", () -> files.markAttachmentsAsNotInUse("1", app, "F_Contact", key));
		assertEquals(0, (int) Host.as("buser", () -> files.getReducedAttachmentById("1", app, created.getId()).getInUse()));
		assertEquals("The attachment nosuch was not found.", RecordsTest.failure(() -> Host.as("buser", () -> files.getAttachmentByUuid("1", app, "nosuch"))));
		// A whitespace-only app id counts as blank; the check is reached through DAttachmentData,
		// since the interface does not declare this method.
		assertEquals("The application ID of the attachment is blank.",
				RecordsTest.failure(() -> ((DAttachmentData) files).getInUseAttachmentById("1", " ", created.getId())));
	}
	@Test
	public void remindersSetOnRecordsFoundDueAndQueueDrained() throws Exception {
		DeployTest.App deployed = DeployTest.deployedApp();
		// The app is set to "published" and saved before any records or reminders are written.
		Host.as("aadmin", () -> {
			deployed.setStatus("published");
			deployed.save();
			return null;
		});
		String app = deployed.getUid();
		Host.as("buser", () -> {
			RecordsTest.form(app, "F_Order").insert(null, RecordsTest.bo("uid", "due", "flow_state", "Submitted", "F_Title", "Due"), new UpdateOptions());
			RecordsTest.form(app, "F_Order").insert(null, RecordsTest.bo("uid", "later", "flow_state", "Submitted", "F_Title", "Later"), new UpdateOptions());
			return null;
		});
		// A single base time makes every stored date an exact offset from the query date.
		long now = System.currentTimeMillis();
		DReminderDataHandler reminders = (DReminderDataHandler) factory().getReminderRefData();
		Host.as("aadmin", () -> {
			// Record "due" gets a next check 60 s in the past, a stage update 1 h ago and a last
			// reminder 2 h ago, while "later" is next checked 1 h ahead with the rest left null.
			reminders.updateNextCheckData(new DReminderRefImpl("1", app, "F_Order", "due", null, new Date(now - 60000), new Date(now - 3600000), new Date(now - 7200000), "Submitted", null, "2024-01-01", "fixed", "5", "F_Due"));
			reminders.updateNextCheckData(new DReminderRefImpl("1", app, "F_Order", "later", null, new Date(now + 3600000), null, null, "Submitted", null, null, null, null, null));
			return null;
		});
		// At now only "due" is pending: its next check, now-60000, is not after the cut-off, while
		// "later" at now+3600000 is.
		List<IReminderRef> due = Host.as("aadmin", () -> reminders.getAllPendingReminders("1", app, new Date(now)));
		assertEquals(1, due.size());
		IReminderRef ref = due.get(0);
		assertEquals("due", ref.getRecordUUID());
		// A 1000 ms tolerance allows for stored times that do not keep full millisecond precision.
		assertEquals(now - 3600000, ref.getStageUpdatedTime().getTime(), 1000);
		assertEquals(now - 7200000, ref.getLastReminderTime().getTime(), 1000);
		assertEquals("Submitted", ref.getCurrentStage());
		assertEquals("F_Due", ref.getMetaFieldName());
		// Two hours on, both next-check times have passed, so both refs are pending.
		assertEquals(2, Host.as("aadmin", () -> reminders.getAllPendingReminders("1", app, new Date(now + 7200000))).size());
		// a plain refresh (the queue's first pass after a start) asks the reminder service about each record with reminders
		List<String> asked = new ArrayList<String>();
		// The current default service is kept so that the finally block can put it back for later
		// tests.
		IReminderService service = ReminderServiceProvider.getDefaultReminderService();
		ReminderServiceProvider provider = new ReminderServiceProvider();
		provider.setReminderService(new ReminderService() {
			@Override
			public IReminderRef getUpdatedReminderRef(IReminderRef pRef, IBusinessObjectHandler pBoHandler, Map<String, Object> pBo, ReminderScenario pScenario) {
				asked.add(pRef.getRecordUUID());
				return pRef;
			}
		});
		// activate is called after each setReminderService, both here and in the finally block, so
		// the provider takes up the service just set.
		provider.activate(null);
		try {
			// refreshAppById is a private static method, so it is reached by reflection and
			// invoked with a null target; false selects the plain refresh.
			Method refresh = DReminderAppRefreshQueue.class.getDeclaredMethod("refreshAppById", String.class, boolean.class);
			refresh.setAccessible(true);
			assertEquals(true, Host.as("aadmin", () -> refresh.invoke(null, app, false)));
		} finally {
			provider.setReminderService(service);
			provider.activate(null);
		}
		// The order of the calls is not fixed, so the uuids are sorted before comparing.
		assertEquals(List.of("due", "later"), asked.stream().sorted().toList());
		// the redeploy queue is kept in the builder database and drained by the queue's own schedule (every 60 s)
		IReminderAppRefreshQueue queue = Activator.getReminderAppRefreshQueue();
		Host.as("aadmin", () -> {
			queue.addToRedeployQueue(app);
			return null;
		});
		assertTrue(Host.as("aadmin", () -> queue.getApplicationIdsInQueue(true)).contains(app));
		long start = System.currentTimeMillis();
		// Polls every 500 ms for up to 150 s, a little more than two 60 s schedule periods.
		while (Host.as("aadmin", () -> queue.getApplicationIdsInQueue(true)).contains(app) && System.currentTimeMillis() - start < 150000) {
			Thread.sleep(500);
		}
		assertTrue(Host.as("aadmin", () -> queue.getApplicationIdsInQueue(true)).isEmpty());
	}
	@Test
	public void statisticsCountRecordsAndFilesPerForm() throws Exception {
		DeployTest.App deployed = DeployTest.deployedApp();
		String app = deployed.getUid();
		Host.as("buser", () -> {
			// Two orders, one with a single table row, and one contact carrying a linked 3000-byte
			// file give the figures checked below.
			RecordsTest.form(app, "F_Order").insert(null, RecordsTest.bo("uid", "o1", "flow_state", "Submitted", "F_Title", "A",
					"F_Lines", java.util.Arrays.asList(RecordsTest.bo("F_Item", "x"))), new UpdateOptions());
			RecordsTest.form(app, "F_Order").insert(null, RecordsTest.bo("uid", "o2", "flow_state", "Submitted", "F_Title", "B"), new UpdateOptions());
			String key = RecordsTest.form(app, "F_Contact").insert(null, RecordsTest.bo("uid", "c1", "flow_state", "Start"), new UpdateOptions());
			IAttachment file = factory().createAttachment(new byte[3000], "a.bin", "application/octet-stream", app, UUID.randomUUID().toString());
			factory().getAttachmentData().createAttachment(file);
			factory().getAttachmentData().markAttachmentAsInUse("1", file.getId(), app, "F_Contact", key, null);
			return null;
		});
		// a saved app gives one record without figures
		List<? extends IAppStats> stats = Host.as("aadmin", () -> {
			factory().getAppStatsData().updateStatsForApp("1", app);
			return factory().getAppStatsData().getAppStatsByAppId("1", app);
		});
		// Before publishing, the app yields one stats entry with status "saved" and no record
		// count.
		assertEquals(1, stats.size());
		assertEquals("saved", stats.get(0).getAppStatus());
		assertEquals(null, stats.get(0).getRecordCount());
		Host.as("aadmin", () -> {
			deployed.setStatus("published");
			deployed.save();
			IAppStatsData data = factory().getAppStatsData();
			data.updateStatsForApp("1", app);
			// A TreeMap keeps the form ids sorted, so the toString comparison below does not
			// depend on the order the stats come in.
			Map<String, String> figures = new java.util.TreeMap<String, String>();
			for (IAppStats form : data.getAppStatsByAppId("1", app)) {
				figures.put(form.getFormUid(), form.getRecordCount() + " " + form.getAttachmentCount() + " " + form.getAttachmentSize());
			}
			// records (table rows left out), files and their size in KB per top-level form
			assertEquals("{F_Contact=1 1 3, F_Order=2 0 0}", figures.toString());
			for (Iterator<? extends IAppStats> i = data.getAllAppsAndStats("1", false); i.hasNext();) {
				IAppStats whole = i.next();
				if (app.equals(whole.getAppId())) {
					// The app-wide count is 3, the two orders plus the contact, with the table row
					// left out as in the per-form figures.
					assertEquals(3L, (long) whole.getRecordCount());
				}
			}
			// Deleting returns 2, one for each per-form entry.
			assertEquals(2, data.deleteAppStatsByAppId("1", app));
			return null;
		});
	}
}
