/*
 * Keeps the server's runtime settings in step with a Notes configuration database and runs
 * periodic housekeeping on the builder and application databases. startupDatabaseCheck prepares
 * the databases once, and start schedules sCheckDominoConfig every 30 seconds; each run calls
 * checkForUpdates on a thread-bound session. checkForUpdates syncs setting definitions from a
 * bundled JSON resource until one pass succeeds, reloads settings when the stored update timestamp
 * is newer than sLastUpdate, and pushes them to NitroConfig and the app compiler service. It then
 * runs the daily orphan purge at a configured hour and processes deletion stubs every 30 minutes.
 * All state is static and shared between the scheduled task and the public getters.
 */
package obmerix.util;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.form.nitro.util.thread.ThreadUtils;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;
import com.ibm.json.saj.JSONReader;
import com.ibm.json.saj.JSONValue;

import obmerix.Activator;
import obmerix.impl.config.DConfig;
import obmerix.impl.credentials.DConfigCredentials;
import obmerix.impl.datastore.DAppUtils;
import obmerix.impl.nl.Messages;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import lotus.domino.ACL;
import lotus.domino.ACLEntry;
import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.DbDirectory;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.Item;
import lotus.domino.MIMEEntity;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.Session;
import lotus.domino.Stream;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewNavigator;

import org.apache.commons.lang.StringUtils;
import org.osgi.service.cm.ConfigurationException;

public class DConfigManager implements DominoConstants {
	/**
	 * Last settings passed to NitroConfig, keyed by setting name as spelled in the view; null
	 * until the first load, which makes checkForUpdates force a load.
	 */
	private static Hashtable<String, String> sConfigProps = null;
	/**
	 * Value each setting held in NitroConfig or the compiler service before a database value was
	 * first applied, keyed by lowercase name; used to restore a setting once it leaves the active
	 * view.
	 */
	private static Hashtable<String,String> sDefaultProps = new Hashtable<String,String>();
	/**
	 * One-shot guard, set before the work starts, so a failed startup check is not retried in this
	 * process.
	 */
	private static boolean sDatabaseCheckCompleted = false;
	/**
	 * Consecutive failed runs of the scheduled task; drives warning throttling and is reset on
	 * success.
	 */
	private static long sErrorCounter = 0;
	/**
	 * True while the scheduled task body runs; stop polls it to know when the task has finished.
	 */
	private static boolean sRunning = false;
	private static Log sLog = LogFactory.getLog(DConfigManager.class);
	/**
	 * Time the configuration was last applied; the epoch start makes any stored update timestamp
	 * count as newer on the first check.
	 */
	private static Date sLastUpdate = new Date(0);
	/**
	 * One thread only, so scheduled checks never overlap.
	 */
	private static final ScheduledExecutorService sScheduler = Executors.newScheduledThreadPool(1);
	private static ScheduledFuture<?> sCheckConfigHandle = null;
	/**
	 * Set only after checkForNewDefinitions completes without an exception, so the JSON sync is
	 * attempted every cycle until one pass succeeds.
	 */
	private static boolean sConfigTemplatesChecked = false;
	
	/**
	 * Minimum age in hours for an orphaned file to be purged; 0 disables the daily purge, and
	 * values outside 0..2160 are rejected in checkForLocalConfigsSettings.
	 */
	private static int sPurgeOrphanedFileHours = 48;
	/**
	 * Day of year of the last purge run; the task fires about 120 times within the check hour, and
	 * this keeps the purge to one run per day.
	 */
	private static int sLastPurgeCheckDay = 0;
	/**
	 * Hour of day, 0 to 23, during which the daily purge runs.
	 */
	private static int sOrphanFileCheckHour = 0;
	/**
	 * Start of the epoch so the first scheduled run processes deletion stubs at once.
	 */
	private static Date sLastDeletionCheck = new Date(0);
	/**
	 * App ids taken from live deletion stubs; replaced as a whole by each stub pass and extended
	 * by markAppDeleted.
	 */
	private static ArrayList<String> sDeletedApps = new ArrayList<String>();
		
	/**
	 * Runs its body at most once per process: enables the cluster admin setting, then for each of
	 * the three databases reloads its design from the template when it already opens, or issues a
	 * cluster copy from the template of the same name when it does not.
	 */
	public static void startupDatabaseCheck() {
		Session session = null;
		try {
			if (!sDatabaseCheckCompleted) {
				sLog.trace("Startup DCONFIG Check Initialized");
				sDatabaseCheckCompleted = true;
				// A Notes thread must be initialised before createSession; the finally block pairs
				// it with stermThread.
				NotesThread.sinitThread();
				session = NotesFactory.createSession();
				
				String config = session.getEnvironmentString("CLUSTER_ADMIN_ON", true);
				// The console command is sent whenever the environment value is blank or is
				// anything other than exactly "1".
				if (StringUtils.isBlank(config) || !config.contentEquals("1")) {
					session.sendConsoleCommand("", "SET CONFIG CLUSTER_ADMIN_ON=1");
				}
				
				Database builder = session.getDatabase("", "volt/VoltBuilder.nsf");
				if ((builder!=null) && builder.isOpen()) {
					session.sendConsoleCommand("", "load design -f volt/VoltBuilder.nsf");
				} else {
					session.sendConsoleCommand("", "CL COPY volt/VoltBuilder.ntf volt/VoltBuilder.nsf");
				}
				if (builder!=null) {
					NSFUtils.safeRecycle(builder);
				}
				
				Database config2 = session.getDatabase("", "volt/VoltConfig.nsf");
				if ((config2!=null) && config2.isOpen()) {
					session.sendConsoleCommand("", "load design -f volt/VoltConfig.nsf");
				} else {
					session.sendConsoleCommand("", "CL COPY volt/VoltConfig.ntf volt/VoltConfig.nsf");
				}
				
				// Update VoltAppHistory database
				Database appHistDb = session.getDatabase("", "volt/VoltAppHistory.nsf");
				if ((appHistDb!=null) && appHistDb.isOpen()) {
					session.sendConsoleCommand("", "load design -f volt/VoltAppHistory.nsf");
				} else {
					session.sendConsoleCommand("", "CL COPY volt/VoltAppHistory.ntf volt/VoltAppHistory.nsf");
				}
				
				if (config2!=null) {
					NSFUtils.safeRecycle(config2);
				}
			}
		} catch (Throwable t) {
			String errorMessage = t.getLocalizedMessage();
			if (StringUtils.isEmpty(errorMessage)) {
				errorMessage = t.getMessage();
			}
			// Errors are only logged, not rethrown; since the guard is already set, the check is
			// not repeated after a failure.
			sLog.error(Messages.DConfigManager_CLFNI3025E_Error, new String[]{errorMessage});
		} finally {
			NSFUtils.safeRecycle(session);
			NotesThread.stermThread();
			sLog.trace("Startup DCONFIG Check Terminated");
		}
	}
	
	
	/**
	 * Rebuilds the settings from every entry of the (ActiveSettings) view, column 0 being the name
	 * and column 1 the value. secureJS goes to the compiler service, the two orphan-purge settings
	 * stay local, complexSettingsVoltConfigOnly only decides whether complex tables are cleared,
	 * and all other settings go to NitroConfig. Example: entries secureJS=true and maxRows=50
	 * yield compiler props {secureJS=true} and NitroConfig props {maxRows=50,
	 * serviceAuthorization=..., VC_SETTINGS_EVENT=...}.
	 */
	private static void updateConfigurationFromDomino(Database pConfigDB) {
		View configView = null;
		Dictionary<String,String> configProps = new Hashtable<String,String>();
		Dictionary<String,String> appCompilerSvcProps = new Hashtable<String,String>();
		HashSet<String> updatedPropsList = new HashSet<String>();
		
		try {
			configView = pConfigDB.getView("(ActiveSettings)");
			// Refreshing first makes the navigator see edits saved since the view was last
			// indexed.
			configView.refresh();
			
			ViewNavigator navigator = null;
			navigator = configView.createViewNav();
			
			ViewEntry entry = null;
			ViewEntry nextEntry = null;
			
			boolean clearComplexSettings = true;
			
			entry = navigator.getFirst();
			
			while (entry != null) {
				// The next entry is fetched before the current one is recycled, because a recycled
				// entry cannot be used to move on.
				nextEntry = navigator.getNext();
				
				String settingName = entry.getColumnValues().elementAt(0).toString().trim();
				String settingValue = entry.getColumnValues().elementAt(1).toString().trim();
				if (!StringUtils.isBlank(settingName)) {
					//store default value ..
					updateDefaultSettingValueIfNeeded(settingName.toLowerCase());
					// Names are recorded in lowercase so resetMissingPropertiesToDefaults can
					// match them against the lowercase default keys.
					updatedPropsList.add(settingName.toLowerCase());
					
					if (settingName.equalsIgnoreCase("complexSettingsVoltConfigOnly")) {
						// Only false, no (either case) or 0 keep the complex tables; any other
						// value, blank included, leaves clearing on.
						if ((settingValue.equalsIgnoreCase("false")) || (settingValue.equalsIgnoreCase("no")) || (settingValue.contentEquals("0"))) {
							clearComplexSettings = false;
						}
					} else {
						sLog.debug(settingName+"="+settingValue);
						// Only this exact spelling is routed to the compiler service; other
						// spellings fall through to NitroConfig.
						if (settingName.contentEquals("secureJS")) {
							appCompilerSvcProps.put(settingName, settingValue);
						} else if (((!settingName.toLowerCase().contentEquals("orphanfilecheckhour")) & 
								(!settingName.toLowerCase().contentEquals("purgeorphanfileshours")))) {
							configProps.put(settingName, settingValue);
						}
						
						//For privately configured configuration settings
						checkForLocalConfigsSettings(settingName, settingValue);
					}
				}
				NSFUtils.safeRecycle(entry);
				entry = nextEntry;
			}
			NSFUtils.safeRecycle(navigator);
			
			
			//Service Auth Setup
			try {
				DServiceAuthConfigBuilder authConfigBuilder = new DServiceAuthConfigBuilder();
				// A failure here is logged at debug level only; the other settings are still
				// applied, but without a serviceAuthorization entry.
				String serviceAuthJson = authConfigBuilder.createServiceAuthJson(pConfigDB);
				configProps.put("serviceAuthorization", serviceAuthJson);
			} catch (Exception ex) {
				sLog.debug("Problem processing Service Authorization Settings.", ex);
			}
			
			// When a purge setting has been removed from the view, its field reverts to the
			// built-in value (hour 0, 48 hours) instead of keeping the last one read.
			if (!updatedPropsList.contains("orphanfilecheckhour")) {
				sOrphanFileCheckHour = 0;
			}
			
			if (!updatedPropsList.contains("purgeorphanfileshours")) {
				sPurgeOrphanedFileHours = 48;
			}
			
			// Defaults for vanished settings are pushed before the main update, so a value still
			// present in the view is applied last.
			resetMissingPropertiesToDefaults(updatedPropsList);
			
			if (clearComplexSettings) {
				sLog.debug("Clearing configuration tables");
				Activator.getNitroConfig().clearComplexConfigHashTables();
			}

			// Assigned before activation, so getConfigPropByName returns the new values even if
			// the updated call below throws.
			sConfigProps = ((Hashtable<String,String>)configProps);
			
			sLog.debug("Activating updated configuration");
			// The marker entry is added after the size check, so an empty pass sends nothing to
			// NitroConfig.
			if (configProps.size()>0) {
				configProps.put("VC_SETTINGS_EVENT", "VC_SETTINGS_EVENT");
				Activator.getNitroConfig().updated(configProps);
			}
			
			if (appCompilerSvcProps.size() >0 ) {
				Activator.getAppCompilerService().updated(appCompilerSvcProps);
			}
			
		} catch (ConfigurationException ex) {
			// Checked exceptions are wrapped so they reach the catch in sCheckDominoConfig, which
			// logs them.
			throw new ServicesPlatformException(ex);
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(configView);
		}
	}
	
	/**
	 * One pass of the scheduled task: sync definitions if still needed, reload settings when the
	 * profile timestamp is newer than the last apply or when none are loaded yet, run the daily
	 * purge at the configured hour, and process deletion stubs at most every 30 minutes.
	 */
	private static void checkForUpdates(Session pSession) {
		Database configDB = null;
		Database builderDb = null;
		
		try {
			configDB =  pSession.getDatabase("", "volt/VoltConfig.nsf");
			
			if (!sConfigTemplatesChecked) {
				checkForNewDefinitions(pSession, configDB);
			}
			
			// The ConfigUpdate profile document carries the timestamp compared against
			// sLastUpdate.
			Document pDoc = configDB.getProfileDocument("ConfigUpdate", "Volt");
			Item i = pDoc.getFirstItem("updatedTimeStamp");
			
			// Only a date/time item is read as a date array. Any other type skips change
			// detection.
			if ((i!=null) && (i.getType() == Item.DATETIMES)) {
				DateTime updatedTime = (DateTime)i.getValueDateTimeArray().firstElement();
				
				// The stored time must be strictly later than the local time of the last apply;
				// sLastUpdate is set to now, not to the stored time. Example: stored 10:00:05 and
				// last apply at 10:00:30 means no reload.
				if (updatedTime != null && (updatedTime.toJavaDate().getTime() > sLastUpdate.getTime())) {
					//Update credentials tables
					DConfigCredentials.get().updateAllCredentials(configDB);
					
					sLastUpdate = new Date();
					sLog.fine("Configuration Update Detected: " + updatedTime.getLocalTime());
					
					updateConfigurationFromDomino(configDB);
					Activator.getServiceCatalog().updateServiceDescriptions(configDB);
				}
				
				NSFUtils.safeRecycle(updatedTime);
			}
			
			NSFUtils.safeRecycle(i);
			
			// Covers the first run, and any run in which the profile has no date/time timestamp,
			// so settings are always loaded at least once.
			if (sConfigProps == null) {
				//Check to see if we have any config values
				//Update credentials tables
				DConfigCredentials.get().updateAllCredentials(configDB);
				
				sLastUpdate = new Date();
				updateConfigurationFromDomino(configDB);
				Activator.getServiceCatalog().updateServiceDescriptions(configDB);
			}
			
			if (sPurgeOrphanedFileHours > 0) {
				Calendar cal = Calendar.getInstance();
				// Example: with hour 2, the first run between 02:00 and 02:59 on a new day of year
				// does the purge, and later runs that day skip it.
				if (cal.get(Calendar.HOUR_OF_DAY) == sOrphanFileCheckHour) {
					if (sLastPurgeCheckDay != cal.get(Calendar.DAY_OF_YEAR)) {
						// The day is recorded before the work, so a failing purge is not retried
						// until the next day.
						sLastPurgeCheckDay = cal.get(Calendar.DAY_OF_YEAR);
						builderDb = DAppUtils.getBuilderDatabaseFromThreadCache();
						purgeOrphanedFilesInBuilder(builderDb);
						orphanedApplicationFileAttachmentsCheck(builderDb);
						orphanedPreviewDatabaseCheck(pSession);
					}
				}
			}
			
			Date now = new Date();
			// Integer division gives whole minutes; 29 minutes 59 seconds still counts as 29, so
			// no stub pass runs yet.
			long minutesSinceDeletionCheck =(now.getTime() - sLastDeletionCheck.getTime())/(1000*60);
			if (minutesSinceDeletionCheck >= 30) {
				sLastDeletionCheck = new Date();
				checkDeletionStubQueue(pSession);
			}
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex.getLocalizedMessage());
		} finally {
			NSFUtils.safeRecycle(configDB);
		}
	}

	/**
	 * Looks up a setting by name as spelled in the view (case-sensitive). Returns null before the
	 * first load, for a blank name or for an unknown name; secureJS and the two purge settings are
	 * never present, while serviceAuthorization and the marker entry can be.
	 */
	public static String getConfigPropByName(String pPropName) {
		String result = null;
		
		if ((sConfigProps != null) && (!StringUtils.isBlank(pPropName)) && (sConfigProps.containsKey(pPropName))) {
			return sConfigProps.get(pPropName).toString();
		}
		
		return result;
	}
	
	public static Date getLastUpdate() {
		return sLastUpdate;
	}
	
	public static boolean isRunning() {
		return sRunning;
	}
	
	/**
	 * First run is immediate, then every 30 seconds; because the task catches every Throwable, no
	 * failure cancels the schedule.
	 */
	public static void start() {
		sCheckConfigHandle = sScheduler.scheduleAtFixedRate(sCheckDominoConfig, 0, 30, TimeUnit.SECONDS);
	}
	
	
	/**
	 * start must have been called first, since the handle is dereferenced without a check. Cancels
	 * with interruption, shuts the pool down and waits up to 300 one-second intervals for the
	 * running flag to clear; returns true once no run is active. The pool cannot be restarted
	 * after this, so a later start would be rejected.
	 */
	public static boolean stop() {
		sCheckConfigHandle.cancel(true);
		
		long count = 0;
		try {
			sScheduler.shutdownNow();
			while ((count < 300) && (sRunning)) {
				count++;
				sScheduler.shutdownNow();
				sScheduler.awaitTermination(1, TimeUnit.SECONDS);
			}
		} catch (Throwable t) {
			throw new ServicesPlatformException(t);
		}
		
		return !sRunning;
	}
	
	/**
	 * Each run attaches the thread to Notes, uses the thread's session and always detaches in
	 * finally. Warnings are throttled: with counter values 0, 30, 60 and so on a warning is
	 * logged, so a persistent failure at a 30-second period logs about once every 15 minutes.
	 */
	private final static Runnable sCheckDominoConfig = new Runnable() {
		@Override
		public void run() {
			Session session = null;
			try {
				sRunning = true;
				ThreadUtils.initThread();
				session = (Session) ThreadUtils.getSession();
				Thread.currentThread().setName(this.getClass().getName());
				checkForUpdates(session);
				sErrorCounter = 0;
			} catch (Throwable e) {
				if ((sErrorCounter == 0) || ((sErrorCounter % 30) == 0)) {
					sLog.warn(Messages.DConfigManager_CLFNI3026E_UpdateError.toStringAsApp(), e);
				}
				sErrorCounter++;
				// Wraps the counter back to 0 before it could overflow.
				if (sErrorCounter == Long.MAX_VALUE) {
					sErrorCounter = 0;
				}
			} finally {
				ThreadUtils.termThread();
				sRunning=false;
			}
		}
	};
	
	/**
	 * Syncs the bundled JSON definitions into the configuration database. A definition absent from
	 * the database is created unless recalled; a recalled one that exists is deleted; one whose
	 * version differs gets a new description and, when disabled and still holding a known earlier
	 * default, the new default value.
	 */
	private static void checkForNewDefinitions(Session pSession, Database configDb) {
		try {
			// The JSON is read before the null check, so a null database still costs one resource
			// read.
			HashMap<String, DConfig> settingsMap = readVoltConfigJson();
		
			if (configDb==null) {
				return;
			}
			
			// Collect the settings already present in the configuration database
			View configView = configDb.getView("lkp-SettingsbySettingName");
			configView.refresh();
			
			Document configDoc;
			Document nextDoc;

			HashMap<String, String> existingSettings = new HashMap<String, String>();
			HashMap<String, String> existingSettingsVersions = new HashMap<String, String>();
			
			// The next document is fetched before the current one is recycled, as a recycled
			// document cannot be used to continue.
			for (configDoc = configView.getFirstDocument(); configDoc!=null; configDoc=nextDoc) {
				nextDoc=configView.getNextDocument(configDoc);

				String settingName = NSFUtils.getDocItemString(configDoc, "SettingName").trim();
				if (!StringUtils.isBlank(settingName)) {
					// The blocked file types setting is patched during this scan, before the sync
					// below.
					if (settingName.equalsIgnoreCase("appFilesBlackList")) {
						pushChangesToDefaultBlockedFileTypes(configDoc);
					}
					// Keys are lowercase names mapped to UNIDs; if two documents share a name, the
					// later one in the view wins.
					existingSettings.put(settingName.toLowerCase(), configDoc.getUniversalID());
					
					String settingVersionTag = NSFUtils.getDocItemString(configDoc, "SettingDescVersion").trim();
					existingSettingsVersions.put(settingName.toLowerCase(), settingVersionTag);
				}	
				NSFUtils.safeRecycle(configDoc);
			}
			NSFUtils.safeRecycle(configView);
			
			// Check to see if there are settings in the json file that need to be added to the configuration
			//  database ...
			for (DConfig cSetting :  settingsMap.values()) {
				if (!StringUtils.isBlank(cSetting.getSettingName())) {
					if (!existingSettings.containsKey(cSetting.getSettingName().toLowerCase())) 
					{
						//Only add new settings if they are not marked as depreciated (recalled)
						if (!cSetting.getRecallSetting().equals("1")) {
							configDoc = configDb.createDocument();
							configDoc.replaceItemValue("Form", "Setting");
							configDoc.replaceItemValue("settingName", cSetting.getSettingName());
							configDoc.replaceItemValue("settingValue", cSetting.getSettingValue());
							configDoc.replaceItemValue("enabled",cSetting.getEnabled());
							configDoc.replaceItemValue("SettingDescVersion", cSetting.getSettingVersion());
							
							MIMEEntity me = configDoc.createMIMEEntity("settingDescription");
							me.encodeContent(1729);
							Stream stream = configDb.getParent().createStream();
							stream.writeText(cSetting.getSettingDescription());
							me.setContentFromText(stream, "text/html;charset=UTF-8", 1729);
							
							stream.recycle();
							me.recycle();
							
							configDoc.save();
							configDoc.recycle();
							sLog.fine("Added new configuration setting record '" + cSetting.getSettingName() + "' to VoltConfig.");
						}
					} else {
						String currentSettingVersion = existingSettingsVersions.get(cSetting.getSettingName().toLowerCase());
						if (cSetting.getRecallSetting().equals("1")) {
							//Remove depreciated settings from the configuration database
							String docUnid = existingSettings.get(cSetting.getSettingName().toLowerCase());
							configDoc = configDb.getDocumentByUNID(docUnid);
							if (configDoc != null) {
								configDoc.remove(true);
								configDoc.recycle();
								sLog.fine("Removed recalled configuration setting record '" + cSetting.getSettingName() + "' from VoltConfig.");
							}
						} else {
							
							//Update details if version has been updated.
							if (!currentSettingVersion.contentEquals(cSetting.getSettingVersion())) {
								String docUnid = existingSettings.get(cSetting.getSettingName().toLowerCase());
								configDoc = configDb.getDocumentByUNID(docUnid);
								
								if (configDoc != null) {
									configDoc.replaceItemValue("SettingDescVersion", cSetting.getSettingVersion());
									// The old description item is removed so a fresh MIME entity
									// can be created under the same name.
									if (configDoc.hasItem("settingDescription")) {
										configDoc.removeItem("settingDescription");
									}
									
									MIMEEntity me = configDoc.createMIMEEntity("settingDescription");
									me.encodeContent(1729);
									Stream stream = configDb.getParent().createStream();
									stream.writeText(cSetting.getSettingDescription());
									me.setContentFromText(stream, "text/html;charset=UTF-8", 1729);
									stream.recycle();
									me.recycle();
									
									// look at the setting value and ensure it is a default value
									boolean currentSettingIsDisabled = "0".equals(NSFUtils.getDocItemString(configDoc, "enabled"));
									if (currentSettingIsDisabled) {
										String lastKnownDefaultValuesStr = cSetting.getPrevSettingValues();

										if (!lastKnownDefaultValuesStr.isEmpty()) {
											// Get the currently set values
											String currentSettingValue = NSFUtils.getDocItemString(configDoc, "settingValue");
											if (currentSettingValue != null) {
												currentSettingValue = currentSettingValue.trim();
											}
											
											// break the multiline lastKnownDefaultValues
											boolean replaceDefaultSetting = false;
											// The split accepts any line-break sequence, so
											// definitions may use either Unix or Windows line
											// endings.
											String[] lastKnownDefaultValues = cSetting.getPrevSettingValues().split("\\R");
											for (String lastKnownDefaultValue : lastKnownDefaultValues) {
												if (lastKnownDefaultValue.trim().equals(currentSettingValue.trim())) {
													replaceDefaultSetting = true;
												}
											}
											
											// if the default setting has not been changed then update the default setting with the new 
											//  default setting
											if (replaceDefaultSetting) {
												configDoc.replaceItemValue("settingValue", cSetting.getSettingValue());
											}
										}
									}	
									
									configDoc.save();
									configDoc.recycle();
									sLog.fine("Updated configuration setting record '" + cSetting.getSettingName() + "' in VoltConfig.");
								}
							}
						}
					}
				}
			}
			// Reached only when no exception was thrown, so a failing pass is retried on the next
			// cycle.
			sConfigTemplatesChecked = true;
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex.getLocalizedMessage());
		}
	}
	
	
	/**
	 * Once per signature string, appends " html" to the blocked file types value if "html" is not
	 * already a case-insensitive substring, then stamps the signature so later scans skip the
	 * document. Example: "exe bat" becomes "exe bat html"; "EXE HTML" keeps its value but is still
	 * stamped and saved. Failures are logged at debug level only.
	 */
	private static void pushChangesToDefaultBlockedFileTypes(Document pDoc) {
	    String mostRecentSig = "20221024";
		
		if (pDoc==null) {
			return;
		}
		
		try {
			String defaultChangePushedFlag = NSFUtils.getDocItemString(pDoc, "$DefaultValueForcedUpdateVer");
			if (StringUtils.isEmpty(defaultChangePushedFlag) || !defaultChangePushedFlag.equalsIgnoreCase(mostRecentSig)) {
				String currentVal = NSFUtils.getDocItemString(pDoc, "settingValue");
				String lcaseVals = currentVal.toLowerCase();
	
				boolean htmlIndex = lcaseVals.contains("html"); 
				if (!htmlIndex) {
					currentVal += " html";
				}
	
				pDoc.replaceItemValue("settingValue", currentVal);
				pDoc.replaceItemValue("$DefaultValueForcedUpdateVer", mostRecentSig);
				pDoc.save();
			}
		} catch (NotesException e) {
			sLog.debug("Failed to push changes to appFilesBlackList");
		}
	}
	
	
	/**
	 * Loads the bundled definitions: an object whose "settings" array holds entries with
	 * settingName, settingDescription, settingValue, prevSettingValues and enabled, plus optional
	 * settingVer and settingRecalled that default to "". An entry lacking a required field throws
	 * inside the inner try and is skipped; a failure of the whole file is logged and whatever was
	 * collected is returned, possibly an empty map.
	 */
	private static HashMap<String, DConfig> readVoltConfigJson() {
		HashMap<String, DConfig> settingsMap = new HashMap<String, DConfig>();
		
		try {
			int value = 0;
			String json = "";
			String loc = "/obmerix/util/VoltConfigSettings.json";
			
			InputStream in = DConfigManager.class.getResourceAsStream(loc);
			// Each byte becomes one char, so text beyond ASCII has to be URL-encoded in the file;
			// the decode calls below restore it as UTF-8.
			while ((value=in.read()) != -1) {
				json += (char)value;
			}
			in.close();
			JSONReader reader = null;
			Reader sReader = new StringReader(json);
	    	reader = new JSONReader(sReader);
			

	    	JSONValue settingsContainer;
	    	JSONValue jsonVal = new JSONValue(reader.readJSON());		    	
	    	settingsContainer = (JSONValue) jsonVal.getObjectValue().get("settings");
	    	List<JSONValue> settingsList = settingsContainer.getArrayValue();
	    	
	    	for (JSONValue settingJson : settingsList) {
	    		try {
		    		DConfig cSetting = new DConfig();
		    		String key = null;
		    		
		    		JSONValue jSettingName = (JSONValue) settingJson.getObjectValue().get("settingName");
		    		if ((jSettingName!=null) && (!StringUtils.isBlank(jSettingName.getStringValue()))) {
		    			// URL decoding also turns a plus sign into a space, so a literal plus must
		    			// be written as %2B.
		    			key = URLDecoder.decode(jSettingName.getStringValue(), StandardCharsets.UTF_8.toString());
		    		}
		    		
		    		if (!StringUtils.isBlank(key)) {
		    			cSetting.setSettingName(key);
		    			JSONValue jSettingDescription = (JSONValue) settingJson.getObjectValue().get("settingDescription");
		    			
		    			cSetting.setSettingDescription(URLDecoder.decode(jSettingDescription.getStringValue(), StandardCharsets.UTF_8.toString()));
		    			
		    			JSONValue jSettingValue = (JSONValue) settingJson.getObjectValue().get("settingValue");
		    			
		    			cSetting.setSettingValue(URLDecoder.decode(jSettingValue.getStringValue(), StandardCharsets.UTF_8.toString()));
		    			
		    			JSONValue jPrevSettingValues = (JSONValue) settingJson.getObjectValue().get("prevSettingValues");
		    			cSetting.setPrevSettingValues(URLDecoder.decode(jPrevSettingValues.getStringValue(), StandardCharsets.UTF_8.toString()));
		    			
		    			JSONValue jEnabled = (JSONValue) settingJson.getObjectValue().get("enabled");
		    			
		    			cSetting.setEnabled(jEnabled.getStringValue());
		    			
		    			JSONValue jSettingVer = (JSONValue) settingJson.getObjectValue().get("settingVer");
		    			if (jSettingVer!=null) {
		    				cSetting.setSettingVersion(jSettingVer.getStringValue());
		    			} else {
		    				cSetting.setSettingVersion("");
		    			}
		    			
		    			JSONValue jRecallSetting = (JSONValue) settingJson.getObjectValue().get("settingRecalled");
		    			if (jRecallSetting!=null) {
		    				cSetting.setRecallSetting(jRecallSetting.getStringValue());
		    			} else {
		    				cSetting.setRecallSetting("");
		    			}
		    			
		    			
		    			// Keyed by lowercase name, so a later entry with the same name replaces an
		    			// earlier one.
		    			settingsMap.put(cSetting.getSettingName().toLowerCase(), cSetting);
		    			
		    			settingsMap.put(cSetting.getSettingName().toLowerCase(), cSetting);
		    		}
	    		} catch (Exception JSONException)
	    		{
	    			sLog.fine("Error reading an entry in VoltConfigSettings.json " + JSONException.getMessage());
	    		}
	    	}
	    	reader.close();
		} catch (Exception e) {
			sLog.error(Messages.DConfigManager_CLFNI3017E, new String[]{e.getMessage()});
		}
		
		return settingsMap;
	}
	
	

	/**
	 * For every captured default whose setting was not in the view this pass, sends the default
	 * back to NitroConfig or, for secureJS, to the compiler service. Example: a default of 100 was
	 * captured for maxRows and the admin then deletes that setting, so the next reload sends
	 * maxrows=100. Names are sent in the lowercase form used as keys, and
	 * complexsettingsvoltconfigonly=true goes to NitroConfig whenever that setting is absent.
	 */
	private static void resetMissingPropertiesToDefaults(HashSet<String> pUpdatedPropsList){
		
		Dictionary<String,String> configProps = new Hashtable<String,String>();
		Dictionary<String,String> appCompilerSvcProps = new Hashtable<String,String>();
		
		//Find any default values that have not been touched and reset them to preset value
		Iterator i = sDefaultProps.keySet().iterator();
		while (i.hasNext())
        {
			String settingName = (String) i.next();
			
			// Keys are already lowercase, so these lowercase lookups always hit the same entry.
			if (!pUpdatedPropsList.contains(settingName.toLowerCase())) {
				if (sDefaultProps.containsKey(settingName.toLowerCase())) {
					String settingValue = sDefaultProps.get(settingName.toLowerCase());
					sLog.debug("Resetting default for ["+settingName+"] to " + settingValue);
					
					if (settingName.equalsIgnoreCase("secureJS")) {
						appCompilerSvcProps.put(settingName, settingValue);
					} else {
						configProps.put(settingName, settingValue);
					}
				}
			}
        }
		
		try {
			if (configProps.size()>0) {
				Activator.getNitroConfig().updated(configProps);
			}
			if (appCompilerSvcProps.size()>0) {
				Activator.getAppCompilerService().updated(appCompilerSvcProps);
			}
		} catch (ConfigurationException ex) {
			throw new ServicesPlatformException(ex);
		}
	}
	
	
	/**
	 * Captures a setting's pre-override value only the first time the name is seen.
	 * complexSettingsVoltConfigOnly always records "true"; secureJS reads the compiler service;
	 * others go through readNitroConfigProp. A null result is not stored, so the capture is
	 * retried on the next reload.
	 */
	private static void updateDefaultSettingValueIfNeeded(String pSettingName) {
		if (sDefaultProps == null) {
			sDefaultProps = new Hashtable<String,String>();
		}
		
		if (pSettingName.equalsIgnoreCase("complexSettingsVoltConfigOnly")) {
			sDefaultProps.put(pSettingName.toLowerCase(), "true");
			sLog.debug("Storing default value for complexSettingsVoltConfigOnly (true)");
			return;
		}

		if (!sDefaultProps.containsKey(pSettingName.toLowerCase())) {
			String s = null;
			
			if (pSettingName.equalsIgnoreCase("secureJS")) {
				Boolean temp = Activator.getAppCompilerService().getSecureJS();
				s = temp.toString();
			} else {
				s = readNitroConfigProp(pSettingName);
			}
			
			if (s != null) {
				sDefaultProps.put(pSettingName.toLowerCase(), s);
				sLog.debug("Storing default value for " + pSettingName + " (" + s + ")");
			}
		}
	}
	
	
	/**
	 * Finds a public NitroConfig method named get or is plus the setting name, ignoring case, and
	 * invokes it with no arguments on the shared config. Example: "maxRows" matches getMaxRows or
	 * isMaxRows. Since getMethods returns methods in no set order, the first match wins when both
	 * exist. A match needing arguments makes invoke throw IllegalArgumentException, which returns
	 * null.
	 */
	private static String readNitroConfigProp(String pPropName) {
		Object o = null;
		Method m = null;
		
		try {
			Method[] methods = NitroConfig.class.getMethods();
			for (int x=0; x<methods.length; x++) {
				String mName = methods[x].getName();
				if (mName.equalsIgnoreCase("get"+pPropName) || (mName.equalsIgnoreCase("is"+pPropName))) {
					m = methods[x];
					break;
				}
			}
			
			if (m != null) {
				NitroConfig config = (NitroConfig)RootModelImpl.sConfig;
				o = m.invoke(config);
				if (o!=null) {
					return o.toString();
				}
			}
		} catch (InvocationTargetException e) {
			sLog.debug("DConfigManager:ReadConfigProp: " + e.getMessage());
			return null;
		} catch (IllegalAccessException ex) {
			sLog.debug("DConfigManager:ReadConfigProp: " + ex.getMessage());
			return null;
		} catch (IllegalArgumentException ex) {
			sLog.debug("DConfigManager:ReadConfigProp: " + ex.getMessage());
			return null;
		}
		return null;
	}
	
	
	/**
	 * Deletes file documents older than the cutoff when they have no ApplicationId, name an app id
	 * not found in the all-apps view, or have IsTemporary set to "1". Example: with 48 hours, only
	 * files last modified over two days ago are considered.
	 */
	private static void purgeOrphanedFilesInBuilder(Database pBuilderDb) {
		View filesView = null;
		View appsView = null;
		DateTime purgeTime = null;
		try {
			purgeTime = pBuilderDb.getParent().createDateTime(new Date());
			purgeTime.adjustHour(-1 * sPurgeOrphanedFileHours);
			
			filesView = pBuilderDb.getView("(filesByAppId)");
			filesView.refresh();
			// Auto-update is turned off so deletions do not re-index the view while it is being
			// walked.
			filesView.setAutoUpdate(false);
			
			appsView = DAppUtils.getBuilderAllByIdViewFromThreadCache(false);
			appsView.refresh();
			
			HashSet<String> appIdList = new HashSet<String>();
			Document doc;
			Document nextDoc;

			for (doc=appsView.getFirstDocument(); doc!=null; doc=nextDoc) {
				nextDoc=appsView.getNextDocument(doc);
				if (doc.isValid()) {
					String appId = NSFUtils.getDocItemString(doc, "Uid");
					if (!StringUtils.isEmpty(appId)) {
						appIdList.add(appId);
					}
				}
				NSFUtils.safeRecycle(doc);
			}
			
			for (doc=filesView.getFirstDocument(); doc!=null; doc=nextDoc) {
				// The next document is taken before the current one may be removed.
				nextDoc=filesView.getNextDocument(doc);
				if (doc.isValid()) {
					DateTime lM = doc.getLastModified();
					if (lM.toJavaDate().before(purgeTime.toJavaDate())) {
						
						String fileAppId = NSFUtils.getDocItemString(doc, "ApplicationId");
						if (StringUtils.isEmpty(fileAppId) ||
							!appIdList.contains(fileAppId) ||
							NSFUtils.getDocItemString(doc, "IsTemporary").equals("1")) {
							
							String[] args = new String[]{pBuilderDb.getFilePath(), NSFUtils.getDocItemString(doc, "FileName")};
							sLog.info(Messages.DConfigManager_CLFNI3032I_RemoveOrphanFile, args);
													
							doc.remove(true);
						}
					}
					NSFUtils.safeRecycle(lM);
				}
				NSFUtils.safeRecycle(doc);
			}
		} catch (NotesException e) {
			throw new ServicesPlatformException(e);
		} finally {
			NSFUtils.safeRecycle(purgeTime);
			NSFUtils.safeRecycle(filesView);
		}
	}
	
	
	/**
	 * Deletes file documents with no parent key that were last modified before the cutoff. The
	 * lookup key is the empty string with exact match, which selects only unparented files; a null
	 * database is ignored.
	 */
	private static void purgeOrphanedFilesInApplication(Database pApplicationDb) {
		View view = null;
		DateTime purgeTime = null;
		
		if (pApplicationDb == null) {
			return;
		}
				
		try {
			purgeTime = pApplicationDb.getParent().createDateTime(new Date());			
			purgeTime.adjustHour(-1 * sPurgeOrphanedFileHours);
			
			view = pApplicationDb.getView("(filesByParentUnid)");
			DocumentCollection col = view.getAllDocumentsByKey("", true);
			if (col.getCount()>0) {	
				
				Document doc;
				Document nextDoc;

				for (doc=col.getFirstDocument(); doc!=null; doc=nextDoc) {
					nextDoc = col.getNextDocument(doc);
					
					DateTime lM = doc.getLastModified();
					if (lM.toJavaDate().before(purgeTime.toJavaDate())) {
						String[] args = new String[]{pApplicationDb.getFilePath(), NSFUtils.getDocItemString(doc, "FileName")};
						sLog.info(Messages.DConfigManager_CLFNI3032I_RemoveOrphanFile, args);
						doc.remove(true);
					}
					NSFUtils.safeRecycle(lM);
					NSFUtils.safeRecycle(doc);
				}
			}
			NSFUtils.safeRecycle(col);
		} catch (NotesException e) {
			throw new ServicesPlatformException(e);
		} finally {
			NSFUtils.safeRecycle(purgeTime);
			NSFUtils.safeRecycle(view);
		}
	}
	
	
	/**
	 * For each app in the builder's all-apps view, derives the deployed database name from its Uid
	 * and purges orphaned files in it; apps whose database cannot be opened are skipped.
	 */
	private static void orphanedApplicationFileAttachmentsCheck(Database pBuilderDb) {
		View appsView = null;
		
		try {
			appsView = DAppUtils.getBuilderAllByIdViewFromThreadCache(false);
			
			Document doc;
			Document nextDoc;

			for (doc=appsView.getFirstDocument(); doc!=null; doc=nextDoc) {
				nextDoc = appsView.getNextDocument(doc);
				String appId = NSFUtils.getDocItemString(doc, "Uid");
				
				if (!StringUtils.isEmpty(appId)) {
					String dbPath = NSFUtils.getDeployedAppFilename(appId);
					Database appDb = pBuilderDb.getParent().getDatabase("", dbPath);
					if ((appDb != null) && (appDb.isOpen())) {
						purgeOrphanedFilesInApplication(appDb);
					}
					NSFUtils.safeRecycle(appDb);
				}
				NSFUtils.safeRecycle(doc);
			}
		} catch (NotesException e) {
			throw new ServicesPlatformException(e);
		}
	}
	
	
	/**
	 * Deletes databases in the preview folder (either path separator, any case) created more than
	 * 7 hours ago. The 7-hour age is fixed and independent of sPurgeOrphanedFileHours, though this
	 * only runs with the daily purge; databases that fail to open are skipped.
	 */
	private static void orphanedPreviewDatabaseCheck(Session pSession) {
		DbDirectory dbDir = null;
		DateTime purgeTime = null;
		
		
		try {
			purgeTime = pSession.createDateTime(new Date());
			purgeTime.adjustHour(-7);
	
			dbDir = pSession.getDbDirectory("");
			Database nextDb;
			Database db;
			
			for (db = dbDir.getFirstDatabase(1246);  db!=null ; db = nextDb){
				// The next database is fetched before the current one may be deleted and recycled.
				nextDb = dbDir.getNextDatabase();
				String dbPath = db.getFilePath().toLowerCase();
				
				if ((dbPath.startsWith("volt/preview") || dbPath.startsWith("volt\\preview")) && (db.open())) {
					DateTime lM = db.getCreated();
					if (lM.toJavaDate().before(purgeTime.toJavaDate())) {
						sLog.info(Messages.DConfigManager_CLFNI3033I_RemoveOldPreview, new String[]{dbPath});
						NSFUtils.deleteDatabase(db);
					}
					NSFUtils.safeRecycle(lM);
				}
				NSFUtils.safeRecycle(db);
			}
		} catch (NotesException e) {
			throw new ServicesPlatformException(e);
		} finally {
			NSFUtils.safeRecycle(purgeTime);
			NSFUtils.safeRecycle(dbDir);
		}
	}

	
	/**
	 * Applies the two purge settings to their static fields, matching names in any case. Example
	 * for purge hours: "72" sets 72, "3000" is out of range and keeps the previous value, while
	 * "abc" or blank reset to 48. The check hour follows the same pattern with range 0 to 23 and a
	 * reset value of 0.
	 */
	private static void checkForLocalConfigsSettings(String pSettingName, String pSettingValue) {
		if (!StringUtils.isEmpty(pSettingName) && pSettingName.equalsIgnoreCase("purgeOrphanFilesHours")) {
			//Try to put in a range check for valid values.
			try {
				if (!StringUtils.isEmpty(pSettingValue)) {
					int i = Integer.parseInt(pSettingValue);
					if ((i >= 0) && (i <= 2160)) {
						sPurgeOrphanedFileHours = i;
					}
				} else {
					sPurgeOrphanedFileHours = 48;
				}
			} catch (NumberFormatException e) {
				sPurgeOrphanedFileHours = 48;
			}
		}
		
		if (!StringUtils.isEmpty(pSettingName) && pSettingName.equalsIgnoreCase("orphanfilecheckhour")) {
			//Try to put in a range check for valid values.
			try {
				if (!StringUtils.isEmpty(pSettingValue)) {
					int i = Integer.parseInt(pSettingValue);
					if ((i >= 0) && (i <= 23)) {
						sOrphanFileCheckHour = i;
					}
				} else {
					sOrphanFileCheckHour = 0;
				}
			} catch (NumberFormatException e) {
				sOrphanFileCheckHour = 0;
			}
		}
	}

	
	/**
	 * Remove deletion stubs older than 14 days and remove the Volt application databases
	 * listed in the remaining stubs from this server
	 * @param pSession
	 */
	private static void checkDeletionStubQueue(Session pSession) {
		Database builderDb = null;
		Database appDb = null;
		View index = null;
		DateTime purgeTime = null;
		// Collected into a fresh list and swapped in at the end, so readers never see a half-built
		// list.
		ArrayList<String> foundDeletedAppIds = new ArrayList<String>();
		
		try {
			purgeTime = pSession.createDateTime(new Date());
			// Stubs created more than 14 days ago are discarded instead of processed.
			purgeTime.adjustDay(-14);
			
			builderDb = DAppUtils.getBuilderDatabaseFromThreadCache();
			if ((builderDb != null) && (builderDb.isOpen())) {
				// The role is ensured before any stub is processed.
				checkClusteredServerAccess(builderDb);
				
				index = builderDb.getView("DeletionStubs");
				if (index == null) {
					String[] args = new String[]{"DeletionStubs"};
					sLog.warning(Messages.DConfigManager_CLFNI3036W_BuilderViewNotAvailable, args);
				} else {
					index.refresh();
					
					Document doc;
					Document nextDoc;

					for (doc=index.getFirstDocument(); doc!=null; doc=nextDoc) {
						nextDoc=index.getNextDocument(doc);
						
						if (doc.isValid() && !doc.isDeleted()) {
							DateTime lM = doc.getCreated();
							
							// An expired stub is itself removed and its database is left alone.
							if (lM.toJavaDate().before(purgeTime.toJavaDate())) {
								doc.remove(true);
								sLog.debug("Removing expired deletion stub.");
							} else {
								
								//Remove Volt App DB if it has not been marked as deleted on this server
								String appFilePath = NSFUtils.getDocItemString(doc, "FilePath");

								if (filePathIsVoltDB(appFilePath)) {
									String appId = NSFUtils.getDocItemString(doc, "Uid");
									//Add Application ID to the deleted apps queue
									foundDeletedAppIds.add(appId);
									
									Item i = doc.getFirstItem("DeletedOnServers");
									// DeletedOnServers lists the servers, by effective user name,
									// that completed the deletion; a server already listed skips
									// the stub.
									if (i == null || !i.containsValue(pSession.getEffectiveUserName())) {
										sLog.debug("Attempting to remove out-of-service Volt DB: " + appFilePath);
										boolean deleted = false;

										appDb = pSession.getDatabase("", appFilePath);
										if ((appDb != null) && (appDb.isOpen())) {
											deleted = NSFUtils.deleteDatabase(appDb);
											NSFUtils.safeRecycle(appDb);
											if (deleted) {
												sLog.debug(appFilePath + " successfully removed");
											}
										} else {
											sLog.debug(appFilePath + " cannot be opened");
											// When the database cannot be opened, the file is
											// checked under the data directory; a missing file
											// counts as deleted. Example: Directory "/data" and
											// path "volt/app1.nsf" give "/data/volt/app1.nsf".
											String baseDir = pSession.getEnvironmentString("Directory", true);
											if (!StringUtils.isEmpty(baseDir)) {
												baseDir = baseDir.trim();
												if (!(baseDir.endsWith("/") || baseDir.endsWith("\\"))) {
													baseDir += "/";
												}
												File f = new File(baseDir + appFilePath);
												if (!f.exists()) {
													sLog.debug(appFilePath + " no longer on server (successfully deleted)");
													deleted = true;
												}
											}
										}
										
										if (deleted) {
											// The item is flagged as a names field whether it is
											// created or appended to.
											if (i == null) {
												i = doc.replaceItemValue("DeletedOnServers", pSession.getEffectiveUserName());
												i.setNames(true);
											} else {
												i.appendToTextList(pSession.getEffectiveUserName());
												i.setNames(true);
											}
											doc.save();
										}
										NSFUtils.safeRecycle(i);
									}
								} else {
									sLog.debug(appFilePath + " cannot be removed because it is not in the Volt folder");
								}
							}
						}
						doc.recycle();
					}
				}
			}
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
		finally {
			NSFUtils.safeRecycle(index);
			NSFUtils.safeRecycle(purgeTime);
			NSFUtils.safeRecycle(appDb);
		}
		
		// Not reached when an exception is thrown, so the previous list stays; when the builder
		// database is unavailable, an empty list replaces it.
		sDeletedApps = foundDeletedAppIds;
	}
	
	
	/**
	 * Exact, case-sensitive match on the app id; false for a null or empty id.
	 */
	public static boolean isInDeletionList(String pAppId) {
		if (sDeletedApps != null && !StringUtils.isEmpty(pAppId)) {
			return sDeletedApps.contains(pAppId);
		}
		return false;
	}
	
	/**
	 * Empty and duplicate ids are ignored; added ids last only until the next stub pass replaces
	 * the list.
	 */
	public static void markAppDeleted(String pAppId) {
		if (sDeletedApps == null) {
			sDeletedApps = new ArrayList<String>();
		}
		
		if (!sDeletedApps.contains(pAppId) && (!StringUtils.isEmpty(pAppId))) {
			sDeletedApps.add(pAppId);
		}
	}
	
	/**
	 * Example: "Volt\App.NSF" is accepted, while "other/volt/x.nsf" and "volt/app.ntf" are not.
	 */
	private static boolean filePathIsVoltDB(String pFilePath) {
		boolean result = false;
		
		if (!StringUtils.isEmpty(pFilePath)) {
			String checkPath = pFilePath.toLowerCase();
			if (checkPath.endsWith(".nsf") && (checkPath.startsWith("volt\\") || checkPath.startsWith("volt/"))) {
				return true;
			}
		}
		return result;
	}
	
	/**
	 * Only for a cluster-replicated builder database, grants the apps-manager role to this
	 * server's identity when its effective roles lack it.
	 */
	private static void checkClusteredServerAccess(Database pBuilderDb) {
		try {
			if ((pBuilderDb != null) && (pBuilderDb.isOpen())) {
				if (pBuilderDb.isClusterReplication()) {
					Vector<String> roles = pBuilderDb.queryAccessRoles(pBuilderDb.getParent().getEffectiveUserName());
					if (!roles.contains("[VoltAppsManager]")) {
						addServerToAppAdminRole(pBuilderDb, pBuilderDb.getParent().getEffectiveUserName());
					}
				}
			}
		} catch (NotesException e) {
			throw new ServicesPlatformException(e);
		}
	}
	
	
	/**
	 * Ensures the server has an ACL entry of at least level 4 with the apps-manager role, then
	 * saves the ACL. Example: effective access 3 makes a new entry at level 4; an existing entry
	 * at 6 with effective access 6 keeps level 6. A new entry is created as a server entry at the
	 * effective level.
	 */
	private static void addServerToAppAdminRole(Database pBuilderDb, String pServerName) {
		ACL acl=null;
		ACLEntry aclEntry=null;
		try {
			if ((pBuilderDb == null) || (!pBuilderDb.isOpen()) || (StringUtils.isEmpty(pServerName))) {
				return;
			}
		
			
			acl = pBuilderDb.getACL();
			aclEntry = AccessUtils.findNameInACL(acl, pServerName);
			
			// require at least access level 4 for the server
			int aclLevel = pBuilderDb.queryAccess(pServerName);      
	        if (aclLevel < 4) aclLevel = 4;
	
	        if (aclEntry == null) {
	        	sLog.debug("Adding new ACL entry for: " + pServerName);
	        	aclEntry = acl.createACLEntry(pServerName, aclLevel);
	        	aclEntry.setServer(true);
			}

	        if (aclEntry.getLevel() < aclLevel) {
	        	sLog.debug("Setting mimimum required ACL Level of Volt server");
	            aclEntry.setLevel(aclLevel);
	        }

	        sLog.debug("Adding Volt Server to Volt Apps Manager Role");
	        aclEntry.enableRole("[VoltAppsManager]");
	        acl.save();
			
		} catch (NotesException e) {
			throw new ServicesPlatformException(e);
		}  finally {
			NSFUtils.safeRecycle(aclEntry);
			NSFUtils.safeRecycle(acl);
		}
	}
}
