/*
 * Reads and writes reminder state that is kept as items on Domino record documents in each
 * deployed application database. getAllPendingReminders walks the chosen applications and collects
 * due records, either through a "(reminderLookup)" view or through a formula search. It turns each
 * record into a reminder reference with creatReminderRefFromDocument. The updateNextCheckData
 * overloads go the other way: they find the record, clear its reminder items and write the
 * reference's stages, times and metadata back. Metadata is stored as Base64-encoded JSON in one
 * item, and five of the interface methods throw NotImplementedException.
 */
package obmerix.impl.datastore;

import com.ibm.commons.util.NotImplementedException;
import com.ibm.form.nitro.datastore.model.IApp;
import com.ibm.form.nitro.datastore.model.IReminderRef;
import com.ibm.form.nitro.datastore.model.IReminderRefData;
import com.ibm.form.nitro.util.JSONUtils;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;
import com.ibm.json.saj.JSONReader;
import com.ibm.json.saj.JSONValue;
import com.ibm.json.saj.JSONValueBuilder;
import com.ibm.json.saj.JSONWriter;
import com.ibm.json.saj.SajException;

import obmerix.Activator;
import obmerix.impl.nl.Messages;
import obmerix.util.DCRUDUtils;
import obmerix.util.DUnidCache;
import obmerix.util.DominoConstants;
import obmerix.util.NSFUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewNavigator;

import org.apache.commons.lang.StringUtils;

/**
 * The purpose of this class is to provide interface required for reminder processing from Java side. Methods in 
 * this class are to be used by java as a datastore to fetch reminder references from application repositories.
 * and update the reminder reference with updates data and times 
 *
 */
public class DReminderDataHandler implements IReminderRefData, DominoConstants {

	/**
	 * Shared logger, used for warnings during batch updates and for trace output.
	 */
	private static Log sLog = LogFactory.getLog(DReminderDataHandler.class);
	/**
	 * Message for the InvalidParameterException thrown when validateReminderRef rejects a
	 * reference.
	 */
	private static final String sINVALIDREMINDERREFERROR = "Invalid Reminder Reference Object";


	/**
	 * This and the next four overrides always throw, so callers can only use the scan and update
	 * methods of this handler.
	 */
	@Override
	public IReminderRef createReminderRef(String pOrgId, String pAppId, String pFormId, String pRecordUUID) {
		throw new NotImplementedException();
	}

	@Override
	public IReminderRef findReminder(String pRecordUUID) {
		throw new NotImplementedException();
	}

	@Override
	public IReminderRef findReminder(String pFormId, String pRecordUUID) {
		throw new NotImplementedException();
	}

	@Override
	public void insertReminderRef(IReminderRef pRemRef) {
		throw new NotImplementedException();
	}

	@Override
	public void deleteReminderRef(String pRecordUUID) {
		throw new NotImplementedException();
	}

	/**
	 * Returns references whose next check time is at or before pCutoffTime, or every record with
	 * reminder data when the cutoff is null. An empty pAppId scans all visible applications; an
	 * unknown id yields an empty list.
	 */
	@SuppressWarnings("unused")
	@Override
	public List<IReminderRef> getAllPendingReminders(String pOrgId, String pAppId,  java.util.Date pCutoffTime) {

		List<IReminderRef> resultList = new ArrayList<IReminderRef>();		
		List<IApp> appList = null;
		if (StringUtils.isEmpty(pAppId)) {
			appList = DAppUtils.getAllVisibleApplications(1, false, null, 1, -1);
		} else {
			IApp app = DAppUtils.getAppById(pAppId);
			if (app != null) {
				appList = new ArrayList<IApp>();
				appList.add(app);
			}
		}
		// With no applications there is nothing to scan, so the session is never touched.
		if (appList == null || appList.isEmpty()) {
			return resultList;
		}
		Iterator<IApp> i = appList.iterator();

		Database db = null;
		View view = null;
		ViewNavigator nav = null;
		ViewEntry entry = null;
		DocumentCollection col = null;
		Document doc = null;

		DateTime cutoffTimeNotes = null;
		//format the cutoffTime in the proper format for the Domino @function
		String formatString = "MMM d yyyy HH:mm:ss z";
		SimpleDateFormat sd = new SimpleDateFormat(formatString); 

		try {
			// The cutoff is converted once so that each view entry's date can be compared with it
			// through timeDifference.
			cutoffTimeNotes = NSFUtils.getSession(true).createDateTime(pCutoffTime);

			// The shutdown flag is checked between applications and again inside both document
			// loops, so a long scan can stop early.
			while (i.hasNext() && ! Activator.isShuttingDown()) {
				IApp currentApp = i.next();
				String appStatus = currentApp.getStatus();
				// Applications with any other status are skipped without opening a database.
				if (appStatus.contentEquals("published") || appStatus.contentEquals("oos-published")) {					
					db = DCRUDUtils.getDeployedDatabase(currentApp.getUuid());
					if (db == null) {
						continue;	// expected case - unpublished App DB will not be deployed - hence will return null
					}
					// Check if we have the reminderLookup view deployed
					view = db.getView("(reminderLookup)");
					if (view != null) {	// fetch the reminder via the reminderLookup view
						// Look for documents with VoltReminderNextCheck in the past by passing
						// the cutoffTime to this method. If cutoffTime is null, all
						// reminders are collected, regardless of VoltReminderNextCheck
						col = db.createDocumentCollection();
						// Refresh first so the index includes recent changes, then freeze it, so
						// entries do not shift while the navigator walks them.
						view.refresh();
						db.setDelayUpdates(true);
						view.setAutoUpdate(false);
						nav = view.createViewNav();
						ViewEntry nextEntry = null;
						for (entry = nav.getFirstDocument(); (entry != null) && ! Activator.isShuttingDown(); entry = nextEntry) {
							// The next entry is fetched before the current one is recycled at the
							// end of the loop body; fetching it afterwards would use a released
							// handle.
							nextEntry = nav.getNextDocument();
							if (pCutoffTime == null) {
								col.addDocument(entry.getDocument());
							} else {
								// The first column is read as the next check time. Stopping at the
								// first later entry only finds every due record if this column is
								// sorted in ascending order. A first column that is not a DateTime
								// skips the entry but keeps the loop going.
								Object o = entry.getColumnValues().elementAt(0);
								if (o instanceof DateTime) {
									DateTime nextCheckTime = (DateTime) o;
									// timeDifference gives this time minus the argument in
									// seconds. For a next check at 10:00 and a cutoff at 10:05 it
									// returns -300, so the record is included.
									if (nextCheckTime.timeDifference(cutoffTimeNotes) <= 0) {
										col.addDocument(entry.getDocument());
									} else {
										// stop at the first entry past the cutoff time
										NSFUtils.safeRecycle(nextEntry);
										nextEntry = null;
									}
									NSFUtils.safeRecycle(nextCheckTime);
								} 
							}
							NSFUtils.safeRecycle(entry);
						}
						
					} else {
						// do a full lookup on the NSF
						String searchString = null;
						if (pCutoffTime != null) {
							String date = sd.format(pCutoffTime);
							// For example, a cutoff formatted as "Mar 4 2024 10:05:00 GMT" gives a
							// formula that selects items at or before that moment.
							searchString = "$VoltReminderNextCheck <= @TextToTime(\""+date+"\");";
						} else {		// without a cutoff time, collect all reminder references
							searchString = "$VoltReminderNextCheck != \"\"";
						}
						// A null cutoff date and a maximum of 0 make the search return every
						// matching document.
						col = db.search(searchString, null, 0);					
					}
					
					// Both the view path and the search path feed this one collection, so the
					// reference building is the same for either.
					if (col != null && col.getCount() > 0) {
						Document nextDoc = null;
						for (doc = col.getFirstDocument(); (doc != null) && ! Activator.isShuttingDown(); doc = nextDoc) {
							// As with the view entries, the next document is taken before the
							// current one is recycled.
							nextDoc = col.getNextDocument(doc);
							/**
							 *  Create the reminderRef object
							 */
							IReminderRef ref = creatReminderRefFromDocument(pOrgId, currentApp.getUuid(), doc);
							resultList.add(ref);
							NSFUtils.safeRecycle(doc);
						}
					}
					NSFUtils.safeRecycle(db);
				}
			} 
		} catch (NotesException ex) {
			// NotesException is wrapped in the unchecked ServicesPlatformException, so callers do
			// not have to declare it.
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(cutoffTimeNotes);
			NSFUtils.safeRecycle(doc);
			NSFUtils.safeRecycle(col);
			NSFUtils.safeRecycle(entry);
			NSFUtils.safeRecycle(nav);
			NSFUtils.safeRecycle(view);
			NSFUtils.safeRecycle(db);
		}
		// If shutdown began during the scan, any partial results are dropped and an empty list is
		// returned.
		if (Activator.isShuttingDown()) {
			return new ArrayList<IReminderRef>();
		} else {
			return resultList;
		}
	}

	/*
	 * Removed associated reminder ref item data from the record
	 * Caller needs to save the record after this
	 */
	@Override
	public void clearReminderRefData(Document pDoc) {
		// A null document is ignored. Each of the six reminder items is removed only if it is
		// present.
		try {
			if (pDoc != null) {
				if (pDoc.hasItem("$VoltReminderCurrentStage"))
					pDoc.removeItem("$VoltReminderCurrentStage");
				if (pDoc.hasItem("$VoltReminderNextCheck"))
					pDoc.removeItem("$VoltReminderNextCheck");
				if (pDoc.hasItem("$VoltReminderStageUpdated"))
					pDoc.removeItem("$VoltReminderStageUpdated");
				if (pDoc.hasItem("$VoltReminderLastDate"))
					pDoc.removeItem("$VoltReminderLastDate");
				if (pDoc.hasItem("$VoltReminderPreviousStage"))
					pDoc.removeItem("$VoltReminderPreviousStage");
				if (pDoc.hasItem("$VoltReminderData"))
					pDoc.removeItem("$VoltReminderData");
			}
		} catch(NotesException e) {
			throw new ServicesPlatformException(e);
		}
	}

	@Override
	public void updateNextCheckData(IReminderRef pUpdatedRef, Document pDoc, boolean pDoDocSave) {
		// Only the app, form and record ids must be non-empty; the times and stages may be null.
		if (! validateReminderRef(pUpdatedRef)) {
			throw new InvalidParameterException(sINVALIDREMINDERREFERROR);
		}
		try {

			// Because this throw is inside the try, the catch below wraps it in a second
			// ServicesPlatformException.
			if (pDoc == null) {
				throw new ServicesPlatformException("No document found when updating ReminderRef");
			}

			// Write the ref object to doc items
			clearReminderRefData(pDoc);
			if (pUpdatedRef.getNextCheckTime() != null) {
				String curentStage;
				DateTime ndt = null;
				if (pUpdatedRef.getCurrentStage() != null) {
					curentStage = pUpdatedRef.getCurrentStage();
					pDoc.replaceItemValue("$VoltReminderCurrentStage", curentStage);
				}
				if (pUpdatedRef.getNextCheckTime() != null) {
					ndt = NSFUtils.getSession(true).createDateTime(pUpdatedRef.getNextCheckTime());
					// convertToZone(0, false) stores each time in zone 0 without daylight saving.
					// Each DateTime is recycled as soon as it has been written.
					ndt.convertToZone(0, false);
					pDoc.replaceItemValue("$VoltReminderNextCheck", ndt);
					NSFUtils.safeRecycle(ndt);
				}
				if (pUpdatedRef.getStageUpdatedTime() != null) {
					ndt = NSFUtils.getSession(true).createDateTime(pUpdatedRef.getStageUpdatedTime()); 
					ndt.convertToZone(0, false);
					pDoc.replaceItemValue("$VoltReminderStageUpdated", ndt);
					NSFUtils.safeRecycle(ndt);
				}
				if (pUpdatedRef.getLastReminderTime() != null) {
					ndt = NSFUtils.getSession(true).createDateTime(pUpdatedRef.getLastReminderTime());
					ndt.convertToZone(0, false);
					pDoc.replaceItemValue("$VoltReminderLastDate", ndt);
					NSFUtils.safeRecycle(ndt);
				}
				// The previous stage is written only when a current stage is set.
				if (pUpdatedRef.getCurrentStage() != null) {
					String prevStage = pUpdatedRef.getPreviousStage();
					pDoc.replaceItemValue("$VoltReminderPreviousStage", prevStage);
				}
				// write the ReminderRef metadata to the record
				writeReminderMetaDataToDoc(pDoc, fetchRemRefMetaData(pUpdatedRef));
			}

			// Passing false lets a caller make further changes and save the document itself.
			// save(false, false) neither forces the save nor creates a response document.
			if (pDoDocSave) {
				pDoc.save(false, false);
			}
		} catch (Exception ex) {
			throw new ServicesPlatformException(ex);
		} 	
	}

	@Override
	public void updateNextCheckData(IReminderRef pUpdatedRef) {
		// Opens the reference's application database, finds its record and delegates with a save.
		// The document and database are recycled in finally, even on failure.
		if (! validateReminderRef(pUpdatedRef)) {
			throw new InvalidParameterException(sINVALIDREMINDERREFERROR);
		}

		Database db = null;
		Document doc = null;
		try {

			db = DCRUDUtils.getDeployedDatabase(pUpdatedRef.getAppId());
			if (db == null) {
				throw new ServicesPlatformException("Invalid database AppId: " + pUpdatedRef.getAppId());
			}
			doc = getDocumentFromReminderRef(db, pUpdatedRef);
			if (doc == null) {
				throw new ServicesPlatformException("No document found when updating ReminderRef");
			}
			updateNextCheckData(pUpdatedRef, doc, true);
		} catch (Exception ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(doc);
			NSFUtils.safeRecycle(db);
		}
	}

	/** 
	 * Helper method to check if reminderRef object contains the minimum data to process the reminder.
	 * @param pReminderRef
	 * @return
	 */
	private boolean validateReminderRef(IReminderRef pReminderRef) {
		// A null reference fails validation instead of throwing.
		if (pReminderRef == null || StringUtils.isEmpty(pReminderRef.getAppId()) 
				|| StringUtils.isEmpty(pReminderRef.getFormId()) || StringUtils.isEmpty(pReminderRef.getRecordUUID())) {
			return false;
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public IReminderRef creatReminderRefFromDocument(String pOrgId, String pAppId, Document pDoc) {

		IReminderRef newRef = null;
		String recordDBID = null;

		try {
			if (pDoc.isNewNote()) {
				return null;
			}
			String formId = NSFUtils.getDocItemString(pDoc,"Form");
			String recordUUID = NSFUtils.getDocItemString(pDoc,"Uid");
			String currentStage = NSFUtils.getDocItemString(pDoc,"$VoltReminderCurrentStage");
			String previousStage = NSFUtils.getDocItemString(pDoc,"$VoltReminderPreviousStage");
			// The UNID is kept as recordDBID, which getDocumentFromReminderRef tries first when it
			// looks the record up again.
			recordDBID = pDoc.getUniversalID();
			Date nextCheckTime = NSFUtils.safeGetDateFieldValue(pDoc.getFirstItem("$VoltReminderNextCheck"));
			Date stageUpdatedTime = NSFUtils.safeGetDateFieldValue(pDoc.getFirstItem("$VoltReminderStageUpdated"));
			Date lastReminderTime = NSFUtils.safeGetDateFieldValue(pDoc.getFirstItem("$VoltReminderLastDate"));

			newRef = new DReminderRefImpl(pOrgId, pAppId, formId, recordUUID, recordDBID, nextCheckTime, stageUpdatedTime, lastReminderTime, currentStage, previousStage,
					null, null, null, null);



			if (newRef != null) {
				// Read the metaData and put it into the map in RemindeRef

				fillRemRefMetaData(newRef, readReminderMetaDataFromDoc(pDoc));

				if (!validateReminderRef(newRef)) {
					String [] args = {pAppId, pDoc.getUniversalID()};
					sLog.trace(Messages.DReminderDataHandler_CLFNI3046W_InvalidRefData, args);
				}
			}
			return newRef;
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}

	}

	private void fillRemRefMetaData(IReminderRef pRemRef, Map<String, String>pRemRefMetaMap) {

		// Only the four known keys are copied; a key that is missing sets that field to null.
		if (pRemRefMetaMap != null & !pRemRefMetaMap.isEmpty()) {
			pRemRef.setMetaDueDate(pRemRefMetaMap.get("dueDate"));
			pRemRef.setMetaDueDateType(pRemRefMetaMap.get("dueDateType"));
			pRemRef.setMetaWorkingDays(pRemRefMetaMap.get("workingDays"));
			pRemRef.setMetaFieldName(pRemRefMetaMap.get("fieldName"));
		}
	}

	private static Map<String, String> fetchRemRefMetaData(IReminderRef pRemRef) {
		// Only non-null values are added, so a reference without metadata gives an empty map,
		// which writeReminderMetaDataToDoc stores as an empty string.
		Map <String, String> metaMap = new HashMap<String, String>();
		if (pRemRef != null) {
			if (pRemRef.getMetaDueDate() != null) {
				metaMap.put("dueDate", pRemRef.getMetaDueDate());
			}
			if (pRemRef.getMetaDueDateType() != null) {
				metaMap.put("dueDateType", pRemRef.getMetaDueDateType());
			}
			if (pRemRef.getMetaWorkingDays() != null) {
				metaMap.put("workingDays", pRemRef.getMetaWorkingDays());
			}
			if (pRemRef.getMetaFieldName() != null) {
				metaMap.put("fieldName", pRemRef.getMetaFieldName());
			}
		}
		return metaMap;
	}
	private Map<String, String> readReminderMetaDataFromDoc(Document pDoc) {

		HashMap<String, String> rData = new HashMap<String, String>();
		try {
			// The item holds Base64 of UTF-8 JSON text, which is the format
			// writeReminderMetaDataToDoc produces.
			String encoded = NSFUtils.getDocItemString(pDoc, "$VoltReminderData");
			if (StringUtils.isNotEmpty(encoded)) {
				
				String decoded = new String(Base64.getDecoder().decode(encoded), "UTF-8");
				Reader sReader = new StringReader(decoded);
				JSONReader reader = new JSONReader(sReader);
				JSONValue jsonVal = null;
				
				jsonVal = new JSONValue(reader.readJSON());
				reader.close();
				
				
				// Only a top-level JSON object is read; any other value leaves the map empty.
				if(jsonVal.isObject()) {
					Map<String, JSONValue> map = jsonVal.getObjectValue();
					if(map != null) {
						Iterator<String> i = map.keySet().iterator();
						while(i.hasNext()) {
							String keyName = i.next();
							JSONValue value = map.get(keyName);
							String keyValue = null;
							// A JSON null becomes a null map value, so the matching meta field is
							// set to null.
							if (!value.isNull()) {
								keyValue = value.getStringValue();
							}
							rData.put(keyName, keyValue);
						}


					}

				}
			}

		} catch (SajException | IOException ex) {
			throw new ServicesPlatformException(ex);
		}
		return rData;
	}

	/**
	 * Update the ReminderRef metaData to the record
	 * @param pDoc
	 * @param pReminderMetaData
	 */
	private void writeReminderMetaDataToDoc(Document pDoc, Map<String, String>pReminderMetaData) {
		Item rDataItem = null;
		try {
			// The old item is removed first so the new value replaces it completely.
			if (pDoc.hasItem("$VoltReminderData")) {
				pDoc.removeItem("$VoltReminderData");
			}
			if (pReminderMetaData != null && !pReminderMetaData.isEmpty()) {
				// The map becomes a JSON object, is written to text and is then Base64-encoded
				// from its UTF-8 bytes.
				JSONValueBuilder jb = JSONUtils.convertObjectToJSON(null, pReminderMetaData, null);
				StringWriter sw = new StringWriter();
				JSONWriter jr = new JSONWriter(sw);
				jr.writeJSON(jb.getValue().getRootNode());
				String jsonString = sw.toString();
				jr.close();

				String encoded =  Base64.getEncoder().encodeToString(jsonString.getBytes("UTF-8"));
				//Write metadata to single item $VoltReminderData
				rDataItem = pDoc.replaceItemValue("$VoltReminderData", encoded);
				// setSummary(false) keeps this item out of the document's summary data, so views
				// cannot show it as a column.
				rDataItem.setSummary(false);
			} else {
				// An empty map gives an empty string, which readReminderMetaDataFromDoc treats as
				// having no metadata.
				rDataItem = pDoc.replaceItemValue("$VoltReminderData", "");
			}
		} catch (NotesException | IOException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(rDataItem);
		}
	}

	/**
	 * Looks the record up by the reference's stored UNID, or else by the UNID cached for its app
	 * and record UUID. If neither gives a matching document, it searches the view named by the
	 * form id. It returns null when nothing matches, and the caller must recycle the document it
	 * gets back.
	 */
	private Document getDocumentFromReminderRef(Database pDb, IReminderRef pReminderRef) {
		Document document = null;
		View view = null;
		try {
			// First try fetching the document using DUB cache
			DUnidCache cache = DUnidCache.get();
			String unid = pReminderRef.getRecordDBID();
			if (StringUtils.isEmpty(unid)) {			
				// check global cache
				unid = cache.getUnid(pReminderRef.getAppId(), pReminderRef.getRecordUUID());
			}
			if (StringUtils.isNotEmpty(unid)) {
				document = NSFUtils.safeGetDocByUnid(pDb, unid);
				if (document != null) {
					// let's verify that the cache DBID is actually valid..
					String docRecordId = NSFUtils.getDocItemString(document, "uid");
					// The UNID can point to a different record, so the document's uid item must
					// match the record UUID, ignoring case.
					if (!docRecordId.equalsIgnoreCase(pReminderRef.getRecordUUID())) {
						NSFUtils.safeRecycle(document);
						document = null;
					}
				}
			} 
			if (document == null) {
				// lookup failed - try in using the form view
				view = pDb.getView(pReminderRef.getFormId());
				view.refresh();
				view.setAutoUpdate(false);
				// The view is re-sorted on its uid column so that the exact-match getEntryByKey
				// finds the record by UUID.
				view.resortView("uid");
				ViewEntry entry = view.getEntryByKey(pReminderRef.getRecordUUID(), true);
				if (entry != null) {
					document = entry.getDocument();
					if (document != null) {
						// The found UNID is cached, so later lookups for this record skip the view
						// search.
						cache.addUnid(pReminderRef.getAppId(), pReminderRef.getRecordUUID(), document.getUniversalID());
					}
				}
				NSFUtils.safeRecycle(entry);
			}
		} catch (NotesException e) {
			throw new ServicesPlatformException(e);
		} finally {
			NSFUtils.safeRecycle(view);
		}
		return document;
	}

	@Override
	public void updateNextCheckData(List<IReminderRef> pReminderRefList) {
		if (pReminderRefList == null || pReminderRefList.isEmpty()) {
			return;
		}
		Database db = null;
		Map<String, List<IReminderRef>> reminderRefsByApp = new HashMap<String, List<IReminderRef>>();

		// refactor the list of reminder refs into per app reminder collections
		for(IReminderRef remRef : pReminderRefList) {
			if (remRef != null &&  StringUtils.isNotEmpty(remRef.getAppId())) {
				String appId = remRef.getAppId();
				List<IReminderRef> appRefList = reminderRefsByApp.get(appId);
				if (appRefList == null) {
					appRefList = new ArrayList<IReminderRef>();
					reminderRefsByApp.put(appId, appRefList);
				}
				appRefList.add(remRef);
			}
		}

		try {
			int count = 0;
			// The total counts every input reference, dropped ones included. With 250 references,
			// trace lines appear at 100 and 200.
			int totalRefs = pReminderRefList.size();
			for(String appId: reminderRefsByApp.keySet()) {
				List<IReminderRef> remRefs  = reminderRefsByApp.get(appId);
				db = DCRUDUtils.getDeployedDatabase(appId);
				boolean dbIsValid = false; 
				if (db == null) {
					sLog.warn("Invalid database AppId in reminder ref object: " + appId);
					continue;
				} else {
					dbIsValid = true;
				}		
				// Delayed updates are kept on while all of this application's records are saved.
				db.setDelayUpdates(true);
				if(sLog.isTraceEnabled()) {
					sLog.trace("Processing reminder refs in application: " + appId);
				}
				for(IReminderRef ref: remRefs) {
					count++;
					if(sLog.isTraceEnabled() && count % 100 == 0) {
						sLog.trace("processing reminder ref " + count + " of " + totalRefs);
					}
					if (ref != null) {
						Document doc = null;
						try {
							doc = getDocumentFromReminderRef(db, ref);
						} catch (ServicesPlatformException spx) {
							// check if db is still valid
							if (!isDbStillValid(db)) {
								sLog.warn("Applicaiton " + appId + " was removed while updating reminder refs.");
								dbIsValid = false;
								break;
							}
						} 
						if (doc == null) {
							sLog.warn("No document found when updating ReminderRef AppId:" + appId + " recordUUID: " + ref.getRecordUUID());
							continue;
						}
						// Each record is saved on its own, so records updated before a later
						// failure keep their changes.
						updateNextCheckData(ref, doc, true);
						NSFUtils.safeRecycle(doc);
					}
				}
				// Delayed updates are turned back off only for a database that is still open. Each
				// database is recycled before moving on to the next application.
				if(dbIsValid) {
					db.setDelayUpdates(false);
				}
				NSFUtils.safeRecycle(db);
			}
		} catch (NotesException e) {
			throw new ServicesPlatformException(e);
		} finally {
			NSFUtils.safeRecycle(db);
		}
	}

	/**
	 * An open database counts as valid; a NotesException from isOpen counts as invalid instead of
	 * being thrown.
	 */
	private boolean isDbStillValid(Database pDb) {
		boolean result = false;
		try {
			if (pDb.isOpen()) {
			    result = true;
			}
		} catch (NotesException ex) {
			result = false;
		}
		return result;
	}
}
