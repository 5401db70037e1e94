/*
 * Keeps two persisted queues of application ids, a refresh queue and a redeploy queue, and drains
 * them on a scheduled background task that recomputes the reminder references stored on each
 * application's documents. Each queue lives in stored property data under one namespace as a
 * single Base64 string of "!"-joined ids, and every helper reads the whole list, changes it and
 * writes it back inside a class-wide lock. The first processor run drains the refresh queue and
 * every later run drains the redeploy queue. Scheduling starts only after both start() and
 * initialized() have been called, in either order. Static fields for the app being processed and a
 * stop flag let queue changes made mid-run end the current walk so that app is requeued.
 */
package obmerix.impl.service;

import com.ibm.form.nitro.datastore.model.IReminderRef;
import com.ibm.form.nitro.datastore.model.IStoredPropertyData;
import com.ibm.form.nitro.service.IReminderAppRefreshQueue;
import com.ibm.form.nitro.service.config.ServiceStatus;
import com.ibm.form.nitro.service.data.IApplicationHandler;
import com.ibm.form.nitro.service.data.IBOGenerator;
import com.ibm.form.nitro.service.data.IBusinessObjectHandler;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.form.nitro.service.reminders.IReminderService;
import com.ibm.form.nitro.service.reminders.IReminderServiceListener;
import com.ibm.form.nitro.service.reminders.ReminderScenario;
import com.ibm.form.nitro.service.reminders.ReminderServiceProvider;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.nitro.util.thread.ThreadUtils;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;
import com.ibm.hrl.groovybase.ApplicationHandlerBase;

import obmerix.Activator;
import obmerix.impl.data.DCRUDService;
import obmerix.impl.datastore.DReminderDataHandler;
import obmerix.impl.datastore.DReminderRefImpl;
import obmerix.util.DCRUDUtils;
import obmerix.util.NSFUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewNavigator;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;

/**
 * Scheduler, task handle, run flags and queue state are static, so every instance shares one
 * processor and one pair of stored queues; only the start status and its lock are per instance.
 */
public class DReminderAppRefreshQueue implements IReminderAppRefreshQueue, IReminderServiceListener
{

	private static final String NAMESPACE = "VoltReminderRefreshQueue";
	private static final String STORED_QUEUE_FIELD = "VoltAppIdQueue";
	private static final String STORED_REDEPLOY_QUEUE_FIELD = "VoltRedeployQueue";
	/**
	 * Entries are split on this character when read back, so an id containing it would come back
	 * as two entries.
	 */
	private static final String QUEUEENTRYSEPERATOR = "!";
	private static Log sLog = LogFactory.getLog(DReminderAppRefreshQueue.class);

	private final static ScheduledExecutorService sScheduler = Executors.newScheduledThreadPool(2);
	private static ScheduledFuture<?> sQProcessorHandle = null;
	/**
	 * Chooses the queue a run drains: false until the first run ends, which reads the refresh
	 * queue; it is set in the run's finally block even if that run threw.
	 */
	private static boolean sFirstRunCompleted = false;
	/**
	 * Holds the lowercased id the processor is working on, or null between apps, so removal and
	 * redeploy calls can tell whether they affect the app in progress.
	 */
	private static String mCurrentlyProcessingAppId = null;
	/**
	 * Set by removal and redeploy calls and polled between documents; it makes refreshAppById
	 * return false so the processor moves that app to the queue tail.
	 */
	private static boolean mStopAndReQueueCurrentlyProcessingApp = false;

	// Implement AS Service interface
	private ServiceStatus status = ServiceStatus.INIT;
	private boolean mRminderServiceInitialized = false;
	/**
	 * Only the write lock is used, serialising start, stop and initialized so a start request
	 * cannot slip in while initialisation is being recorded.
	 */
	private final ReadWriteLock mRW_LOCK = new ReentrantReadWriteLock();
	private final Lock mSRV_START_SYNC = mRW_LOCK.writeLock();

	/**
	 * Decodes the whole stored list on every call and returns null when the index is past its end;
	 * the processor asks only for index 0, so it sees the head as it stands after each removal or
	 * requeue.
	 */
	private static synchronized String getQueueEntry(int pEntryIndex, boolean pRedeploy)
	{
		String returnString = null;
		List<String> qList = getStoredQueueList(pRedeploy);
		if (qList != null && qList.size() > pEntryIndex)
		{
			returnString = qList.get(pEntryIndex);
		}
		return returnString;
	}

	/**
	 * Not synchronized itself; every caller holds the class lock. A null or empty list is stored
	 * as an empty string, otherwise entries are joined and Base64-encoded from UTF-8, e.g.
	 * ["a","b"] becomes the encoding of "a!b". Any exception is logged and the stored value is
	 * left as it was.
	 */
	private static void saveStoredQueueList(List<String> pStoredQueueList, boolean pUseRedeploymentQueue)
	{
		try
		{
			String queueField = (pUseRedeploymentQueue) ? STORED_REDEPLOY_QUEUE_FIELD : STORED_QUEUE_FIELD;
			IStoredPropertyData spd = RootModelImpl.sDataStoreFactory.getStoredPropertyData();
			if (pStoredQueueList == null || pStoredQueueList.isEmpty())
			{
				spd.setValue(NAMESPACE, queueField, "");
			}
			else
			{
				String[] qListArray = pStoredQueueList.toArray(new String[0]);
				String storedQueueString = String.join(QUEUEENTRYSEPERATOR, qListArray);

				// A list holding a single empty string joins to "", which is stored as an empty
				// value rather than encoded.
				String encoded = "";
				if (StringUtils.isNotEmpty(storedQueueString))
					encoded = Base64.getEncoder().encodeToString(storedQueueString.getBytes("UTF-8"));
				spd.setValue(NAMESPACE, queueField, encoded);
			}
		}
		catch (Exception ex)
		{
			sLog.warn("Error encoding storedQueueList" + ex.getMessage());
		}
	}

	/**
	 * Returns a new mutable list, empty when nothing is stored, so callers can edit it before
	 * saving it back.
	 */
	private static List<String> getStoredQueueList(boolean pRedeploy)
	{

		ArrayList<String> queueList = new ArrayList<String>();
		IStoredPropertyData spd = RootModelImpl.sDataStoreFactory.getStoredPropertyData();

		String queueField = (pRedeploy) ? STORED_REDEPLOY_QUEUE_FIELD : STORED_QUEUE_FIELD;
		String s = spd.getValue(NAMESPACE, queueField);
		if (StringUtils.isNotEmpty(s))
		{
			try
			{
				s = new String(Base64.getDecoder().decode(s), "UTF-8");
				String[] queueArray = s.split(QUEUEENTRYSEPERATOR);
				queueList.addAll(Arrays.asList(queueArray));
				// List.remove(Object) drops only the first match, so the loop repeats until no
				// single-space entry remains.
				while (queueList.contains(" "))
					queueList.remove(" ");
			}
			catch (UnsupportedEncodingException ex)
			{
				sLog.warn("Error decoding storedQueueList" + ex.getMessage());
			}
		}
		return queueList;
	}

	/**
	 * Moves the id to the tail of the chosen queue so the other waiting apps run before it is
	 * retried, e.g. [a,b,c] requeuing a gives [b,c,a].
	 */
	private static synchronized void internalReQueue(String pAppId, boolean pIsRedeploy)
	{
		List<String> queueList = getStoredQueueList(pIsRedeploy);

		String newAppId = pAppId.toLowerCase();
		if (queueList.contains(newAppId))
			queueList.remove(newAppId);
		queueList.add(newAppId);
		saveStoredQueueList(queueList, pIsRedeploy);

	}

	/**
	 * Appends to the refresh queue only ids found in neither queue, keeping their order; an id
	 * repeated in the argument is added once because the check sees the list as it grows. The
	 * store is written once, and only if something was added.
	 */
	private static synchronized void internalAddToQueue(List<String> pAppIdList)
	{
		boolean changed = false;
		List<String> queueList = getStoredQueueList(false);
		List<String> redeployList = getStoredQueueList(true);

		for (String newAppId : pAppIdList)
		{
			newAppId = newAppId.toLowerCase();
			if (!redeployList.contains(newAppId) && !queueList.contains(newAppId))
			{
				queueList.add(newAppId);
				changed = true;
			}
		}
		if (changed)
		{
			saveStoredQueueList(queueList, false);
		}

	}
	
	/**
	 * A redeploy request puts the id on the redeploy queue and takes it off the refresh queue,
	 * since a redeploy walk covers every form view. If the id already waits for redeploy, only a
	 * redeploy request for the app currently being processed has an effect: it raises the stop
	 * flag so the run restarts that app from its tail position.
	 */
	private static synchronized void internalAddTQueue(String pAppId, boolean pIsRedeploy)
	{

		boolean changed = false;
		boolean rchanged = false;
		List<String> queueList = getStoredQueueList(false);
		List<String> redeployList = getStoredQueueList(true);
		String newAppId = pAppId.toLowerCase();

		if (!redeployList.contains(newAppId))
		{
			if (pIsRedeploy)
			{
				redeployList.add(newAppId);
				rchanged = true;
				if (queueList.contains(newAppId))
				{
					queueList.remove(newAppId);
					changed = true;
				}

			}
			else
			{
				if (!queueList.contains(newAppId))
				{
					queueList.add(newAppId);
					changed = true;
				}
			}

		}
		else
		{
			// delta changes for active listener
			if (pIsRedeploy && StringUtils.isNotEmpty(mCurrentlyProcessingAppId)
					&& mCurrentlyProcessingAppId.equals(newAppId))
			{
				mStopAndReQueueCurrentlyProcessingApp = true;
			}
		}

		if (changed)
		{
			saveStoredQueueList(queueList, false);
		}
		if (rchanged)
		{
			saveStoredQueueList(redeployList, true);
		}

	}

	/**
	 * With configQueueOnly true the redeploy queue is left untouched. The processor passes the
	 * inverse of the queue it drains, so a refresh run removes the id from the refresh queue only
	 * while a redeploy run removes it from both.
	 */
	private static synchronized void internalRemoveFromQueue(List<String> pAppIdList, boolean pInterrupt,
			boolean configQueueOnly)
	{
		boolean changed = false;
		boolean rchanged = false;
		List<String> queueList = getStoredQueueList(false);
		List<String> redeployList = getStoredQueueList(true);
		String newAppId;

		for (Object objAppId : pAppIdList)
		{
			// Elements are cast to String, so the list must contain only strings.
			newAppId = ((String) objAppId).toLowerCase();

			if (!configQueueOnly && redeployList.contains(newAppId))
			{
				redeployList.remove(newAppId);
				rchanged = true;
			}

			if (queueList.contains(newAppId))
			{
				queueList.remove(newAppId);
				changed = true;
			}

			if (pInterrupt && newAppId.equals(mCurrentlyProcessingAppId))
				mStopAndReQueueCurrentlyProcessingApp = true;
		}

		if (changed)
		{
			saveStoredQueueList(queueList, false);
		}
		if (rchanged)
		{
			saveStoredQueueList(redeployList, true);
		}

	}

	/**
	 * Removes the id from both queues and, when asked, flags the app in progress so its walk
	 * stops.
	 */
	private static synchronized void internalRemoveFromQueue(String pAppId, boolean pInterrupt)
	{
		boolean changed = false;
		boolean rchanged = false;
		List<String> queueList = getStoredQueueList(false);
		List<String> redeployList = getStoredQueueList(true);
		String newAppId = pAppId.toLowerCase();

		if (redeployList.contains(newAppId))
		{
			redeployList.remove(newAppId);
			rchanged = true;
		}

		if (queueList.contains(newAppId))
		{
			queueList.remove(newAppId);
			changed = true;
		}

		if (pInterrupt && newAppId.equals(mCurrentlyProcessingAppId))
			mStopAndReQueueCurrentlyProcessingApp = true;

		if (changed)
			saveStoredQueueList(queueList, false);

		if (rchanged)
			saveStoredQueueList(redeployList, true);
	}

	private static synchronized List<String> internalGetApplicationIdsInQueue(boolean isRedeploy)
	{
		return getStoredQueueList(isRedeploy);
	}

	/**
	 * Takes the head of one queue repeatedly until that queue is empty. After each attempt the app
	 * is removed whether it succeeded or failed, so a failing app is not retried forever; only an
	 * interrupted attempt puts it back at the tail. Throwable is caught because a periodic task
	 * that throws is not scheduled again.
	 */
	private final static Runnable sQueueProcessor = new Runnable()
	{

		@Override
		public void run()
		{
			sLog.trace("Checking the Reminder App Refresh Queue");
			try
			{
				ThreadUtils.initThread();
				Thread.currentThread().setName(this.getClass().getName());
				// The queue is fixed for the whole run, so ids added to the other queue wait for a
				// later run.
				boolean usingRedeployQueue = sFirstRunCompleted;
				String appId = getQueueEntry(0, usingRedeployQueue);
				while (StringUtils.isNotEmpty(appId))
				{
					sLog.trace("Refreshing reminders in app: " + appId + " redeploy: " + usingRedeployQueue);
					// Published before the refresh starts so concurrent removal or redeploy calls
					// can match it and raise the stop flag.
					mCurrentlyProcessingAppId = appId;
					boolean refreshResult = refreshAppById(appId, usingRedeployQueue);
					mCurrentlyProcessingAppId = null;
					// An interrupt wins over the refresh result: the app is requeued and the flag
					// cleared for the next app.
					if (mStopAndReQueueCurrentlyProcessingApp)
					{
						sLog.trace("Interrupted while refreshing reminders in app: " + appId);
						mStopAndReQueueCurrentlyProcessingApp = false;
						internalReQueue(appId, usingRedeployQueue);
					}
					else
					{
						if (!refreshResult)
						{
							sLog.warn("Failed to fully refresh reminders in application: " + appId + " Redeply: "
									+ usingRedeployQueue);
							internalRemoveFromQueue(Arrays.asList(appId), false, !usingRedeployQueue);
						}
						else
						{
							sLog.trace("Finished processing reminders in app: " + appId);
							internalRemoveFromQueue(Arrays.asList(appId), false, !usingRedeployQueue);
						}
					}
					// The previous head has been removed or moved to the tail, so re-reading index
					// 0 advances the loop.
					appId = getQueueEntry(0, usingRedeployQueue);
				}
			}
			catch (Throwable e)
			{
				String errorMessage = e.getLocalizedMessage();
				if (StringUtils.isEmpty(errorMessage))
					errorMessage = e.getMessage();
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				sLog.error("Problem in the reminder notification refresh queue: " + sw.toString());
			}
			finally
			{
				ThreadUtils.termThread();
				sFirstRunCompleted = true;
			}

		}
	};

	/**
	 * Returns true only when every selected view was walked to the end; a missing database,
	 * indicator, handler or source, an interrupt, a scheduler shutdown or any exception gives
	 * false. Each view is walked in two phases: note ids are collected first, then each document
	 * is loaded, turned into a business object and given an updated reminder reference.
	 */
	private static boolean refreshAppById(String pAppId, boolean isRedeploy)
	{
		boolean result = false;
		View view = null;

		try
		{
			if (StringUtils.isEmpty(pAppId))
			{
				sLog.debug("Invalid App Id: " + pAppId);
				return result;
			}

			Database db = DCRUDUtils.getDeployedDatabase(pAppId);
			if (db != null && db.isOpen())
			{
				String appIndicator = Activator.getApplicationLocator()
						.getApplicationIndicatorFromApplicationUID(pAppId);
				if (StringUtils.isEmpty(appIndicator))
				{
					sLog.debug("Invalid App Id Indicator: " + pAppId);
					return result;
				}

				DApplicationLocator appLocator = Activator.getApplicationLocator();
				IApplicationHandler appHandler = appLocator.getApplicationHandler("1", appIndicator);
				if (appHandler == null)
				{
					sLog.debug("Cannot access application handler for: " + pAppId);
					return result;
				}
				DCRUDService dCrud = (DCRUDService) appHandler.getCRUDService();
				DReminderDataHandler remRefData = (DReminderDataHandler) RootModelImpl.sDataStoreFactory
						.getReminderRefData();
				IReminderService remSer = ReminderServiceProvider.getDefaultReminderService();

				// A deployed app without a source is dropped from both queues here, before the
				// processor's own removal runs.
				ApplicationSource appSource = Activator.getApplicationSourceService().getDeployedSource("1", pAppId);
				if (appSource == null)
				{
					sLog.debug("Application source not found: " + pAppId);
					internalRemoveFromQueue(pAppId, false);
					return result;
				}

				Map<String, IBusinessObjectHandler> boHList = ((ApplicationHandlerBase) appHandler).getBoList();
				List<String> viewNames = new ArrayList<String>();
				// A redeploy walks one view per form name; a plain refresh walks only the reminder
				// lookup view.
				if (isRedeploy)
					viewNames.addAll(appHandler.getFormNames());
				else
					viewNames.add("(reminderLookup)");

				ArrayList<String> docIdList = null;
				for (String formName : viewNames)
				{
					docIdList = new ArrayList<String>();
					view = db.getView(formName);
					if (view != null)
					{
						view.refresh();
						sLog.trace("Building NoteID list for: " + formName);

						ViewNavigator navigator = view.createViewNav();
						// The next entry is fetched before the current one is recycled, since the
						// navigator advances from it.
						ViewEntry entry = navigator.getFirstDocument();
						while (entry != null)
						{
							// Checked per entry so stop() or an interrupting queue change ends a
							// long walk promptly.
							if (mStopAndReQueueCurrentlyProcessingApp || sScheduler.isShutdown())
								return false;
							ViewEntry nextEntry = navigator.getNextDocument();
							docIdList.add(entry.getNoteID());
							NSFUtils.safeRecycle(entry);
							entry = nextEntry;
						}
						NSFUtils.safeRecycle(navigator);
						NSFUtils.safeRecycle(view);
					}
					else
					{
						sLog.debug("Cannot open view: " + formName);
					}

					if (!docIdList.isEmpty())
					{
						int count = 0;
						sLog.trace("Processing records for: " + formName);
						for (String noteId : docIdList)
						{
							if (mStopAndReQueueCurrentlyProcessingApp || sScheduler.isShutdown())
								return false;
							count++;
							// Logs progress every 100 records, e.g. at 100, 200 and 300.
							if (count % 100 == 0)
								sLog.trace("Processing record " + count + " of " + docIdList.size());
							Document doc = db.getDocumentByID(noteId);
							if (doc != null)
							{
								IReminderRef newRef = null;
								// When the document carries no reference data, a fresh reference
								// is built from its uid and Form items so the service has
								// something to compare against.
								IReminderRef currentRemRef = remRefData.creatReminderRefFromDocument(null, pAppId, doc);
								if (currentRemRef == null)
								{
									String pRecordUid = NSFUtils.getDocItemString(doc, "uid");
									currentRemRef = new DReminderRefImpl("1", pAppId,
											NSFUtils.getDocItemString(doc, "Form"), pRecordUid);
								}

								ReminderScenario remScenario;
								if (isRedeploy)
									remScenario = ReminderScenario.REDEPLOY;
								else
									remScenario = ReminderScenario.REFRESH;

								// A plain refresh walks a view, so the handler is found by the record's form
								String boFormName = isRedeploy ? formName : NSFUtils.getDocItemString(doc, "Form");
								IBusinessObjectHandler boH = boHList.get(boFormName);
								if (boH == null)
								{
									sLog.debug("Cannot get BoH for form: " + boFormName);
								}
								else
								{
									// The document becomes a business object through the handler's
									// generator before the reminder service computes the new
									// reference for the chosen scenario.
									IBOGenerator boGen = boH.getRs2BusinessObjectGenerator(true, false, null, null);
									Map<String, Object> bO = dCrud.documentToBO(boH, doc, new HashSet<>());
									bO = boGen.generate(bO);
									boGen.postGenerate(null, Arrays.asList(bO));

									newRef = remSer.getUpdatedReminderRef(currentRemRef, boH, bO, remScenario);
									// Documents are saved only when the reference changed: a new
									// next-check time is written, otherwise the reminder data is
									// cleared.
									if (changedReminderRef(currentRemRef, newRef))
									{
										if (newRef != null && newRef.getNextCheckTime() != null)
											remRefData.updateNextCheckData(newRef, doc, false);
										else
										{
											// no refs found, clean ref tags
											remRefData.clearReminderRefData(doc);
										}
										doc.save();
									}
								}
								NSFUtils.safeRecycle(doc);
							}
						}
					}
				}
				// Missing views or business object handlers are only logged, so the app still
				// counts as fully refreshed.
				result = true;
			}
			else
			{
				sLog.debug("Cannot open deployed application id: " + pAppId);
				result = false;
			}

		}
		catch (Throwable t)
		{
			// Logs the full stack trace; the result stays false so the processor still removes the
			// app from its queue.
			String errorMessage = t.getLocalizedMessage();
			if (StringUtils.isEmpty(errorMessage))
				errorMessage = t.getMessage();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			sLog.error("Problem in reminder refresh processing app id: " + pAppId + " " + sw.toString());
		}
		finally
		{
			NSFUtils.safeRecycle(view);
		}

		return result;
	}

	/**
	 * Collects only the non-null metadata values under fixed keys so two references can be
	 * compared by map equality; a null reference yields an empty map.
	 */
	private static Map<String, String> fetchRemRefMetaData(IReminderRef pRemRef)
	{
		Map<String, String> metaMap = new HashMap<String, String>();

		if (pRemRef != null)
		{
			if (pRemRef.getMetaDueDate() != null)
			{
				metaMap.put("dueDate", pRemRef.getMetaDueDate());
			}
			if (pRemRef.getMetaDueDateType() != null)
			{
				metaMap.put("dueDateType", pRemRef.getMetaDueDateType());
			}
			if (pRemRef.getMetaWorkingDays() != null)
			{
				metaMap.put("workingDays", pRemRef.getMetaWorkingDays());
			}
			if (pRemRef.getMetaFieldName() != null)
			{
				metaMap.put("fieldName", pRemRef.getMetaFieldName());
			}
		}

		return metaMap;
	}

	/**
	 * True when exactly one reference is null, or when next-check time, metadata, current stage or
	 * previous stage differ; two nulls give false. Past the first test a non-null new reference
	 * implies a non-null old one. Example: equal times and stages but only the old one has a due
	 * date gives different metadata maps, so true.
	 */
	private static boolean changedReminderRef(IReminderRef pOldRef, IReminderRef pNewRef)
	{
		boolean updated = false;
		if ((pOldRef == null && pNewRef != null) || (pOldRef != null && pNewRef == null))
		{
			updated = true;
		}
		else if (pNewRef != null && !Objects.equals(pNewRef.getNextCheckTime(), pOldRef.getNextCheckTime()))
		{
			updated = true;
		}
		else if (pNewRef != null && !Objects.equals(fetchRemRefMetaData(pNewRef), fetchRemRefMetaData(pOldRef)))
		{
			updated = true;
		}
		else if (pNewRef != null && !Objects.equals(pNewRef.getCurrentStage(), pOldRef.getCurrentStage()))
		{
			updated = true;
		}
		else if (pNewRef != null && !Objects.equals(pNewRef.getPreviousStage(), pOldRef.getPreviousStage()))
		{
			updated = true;
		}
		return updated;
	}

	/**
	 * If the reminder service has already reported in, scheduling begins now; otherwise
	 * STARTREQUESTED is recorded so initialized() starts it. A call while already started does
	 * nothing.
	 */
	@Override
	public void start()
	{
		try
		{
			mSRV_START_SYNC.lock();
			sLog.trace("ReminderAppRefreshQueue start requested");
			if (status != ServiceStatus.STARTED)
			{
				if (mRminderServiceInitialized)
					start0();
				else
				{
					// Reminder Service not yet started. So record that this
					// application start is requested
					status = ServiceStatus.STARTREQUESTED;
				}
			}
		}
		finally
		{
			mSRV_START_SYNC.unlock();
		}
	}

	/**
	 * Callers hold the write lock. On a server not allowed to run background tasks nothing is
	 * scheduled and the status is left as it was. The first run comes after 60 seconds and then
	 * every 60 seconds; fixed-rate runs never overlap, so a long run delays the next.
	 */
	private void start0()
	{
		if (ReminderServiceProvider.getDefaultReminderService().isCurrentServerAllowedToRunBackgroundTasks())
		{
			status = ServiceStatus.STARTED;
			sQProcessorHandle = sScheduler.scheduleAtFixedRate(sQueueProcessor, 60, 60, TimeUnit.SECONDS);
			sLog.trace("ReminderAppRefreshQueue started ( start0ed )");
		}
	}

	/**
	 * Shuts the scheduler down and cancels the task with interruption, then waits up to 180
	 * seconds before forcing shutdown; the processor also sees isShutdown between documents and
	 * returns. Any failure is rethrown wrapped in ServicesPlatformException.
	 */
	@Override
	public void stop()
	{
		try
		{
			mSRV_START_SYNC.lock();
			if (status == ServiceStatus.STARTED)
			{
				sLog.trace("Shutting down ReminderAppRefreshQueue scheduler invoked.");
				sScheduler.shutdown();
				sQProcessorHandle.cancel(true);
				if (!sScheduler.awaitTermination(180, TimeUnit.SECONDS))
				{
					sScheduler.shutdownNow();
				}
			}
			else
			{
				sLog.trace("ReminderAppRefreshQueue scheduler wasn't started in the first place to shutdown.");
			}
		}
		catch (Throwable t)
		{
			throw new ServicesPlatformException(t);
		}
		finally
		{
			mSRV_START_SYNC.unlock();
		}
	}

	@Override
	public void addToRedeployQueue(String pAppId)
	{
		internalAddTQueue(pAppId, true);
	}

	public void addToRefreshQueue(List<String> pAppIdList)
	{
		internalAddToQueue(pAppIdList);
	}

	/**
	 * The Boolean is unboxed, so pInterruptCurrent must not be null.
	 */
	public void removeFromQueue(String pAppId, Boolean pInterruptCurrent)
	{
		internalRemoveFromQueue(pAppId, pInterruptCurrent);

	}

	/**
	 * Removes from the refresh queue only; ids waiting for redeploy stay queued.
	 */
	public void removeFromQueue(List<String> pAppIdList, Boolean pInterruptCurrent)
	{
		internalRemoveFromQueue(pAppIdList, pInterruptCurrent, true);
	}

	/**
	 * Returns a list freshly decoded from storage, so editing it does not change the queue.
	 */
	public List<String> getApplicationIdsInQueue(boolean pRedeployQueue)
	{
		return internalGetApplicationIdsInQueue(pRedeployQueue);
	}

	/**
	 * Returns the lowercased id in progress, or null while no app is being processed.
	 */
	public String getAppIdCurrentlyBeingProcessed()
	{
		return mCurrentlyProcessingAppId;
	}

	/**
	 * Called by the reminder service when it is ready; starts the processor if start() was
	 * requested earlier.
	 */
	public void initialized()
	{
		try
		{
			mSRV_START_SYNC.lock();
			mRminderServiceInitialized = true;
			sLog.trace("Reminder Service Initialized. ReminderAppRefreshQueue can be started now.");
			// Reminder service might have been started already or been
			// requested earlier. So process it.
			if (status == ServiceStatus.STARTREQUESTED)
				start0();
		}
		finally
		{
			mSRV_START_SYNC.unlock();
		}
	}

	public String peekForProcessing()
	{
		throw new NotImplementedException();
	}

	public String pollAfterProcessed()
	{
		throw new NotImplementedException();
	}

}
