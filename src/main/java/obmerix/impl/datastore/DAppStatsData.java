/*
 * Keeps per-form usage statistics for applications (record counts, attachment counts and sizes,
 * last record dates, creator and reader names) as documents in the builder database, found through
 * the "(appStatsLookup)" view. Updates go from updateAllAppStats or updateStatsForApp into
 * updateStatsForAppList. That method reads each application's config document and calls
 * buildAppStatsByAppIdFromSource, which measures the deployed database's views and yields one
 * record per top-level form. It writes each record with appStatsRecordToDoc and then removes stale
 * stats documents. Reads convert stored documents with appStatsRecordFromDoc and either keep
 * per-form records or merge them per application.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IAppStats;
import com.ibm.form.nitro.datastore.model.IAppStatsData;
import com.ibm.form.nitro.source.application.ApplicationModelUtils;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.nitro.source.application.TypeType;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.Activator;
import obmerix.util.DCRUDUtils;
import obmerix.util.DUserUtils;
import obmerix.util.LeapUtils;
import obmerix.util.NSFUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import lotus.domino.Name;
import lotus.domino.NotesException;

import org.apache.commons.lang.StringUtils;

public class DAppStatsData
  implements IAppStatsData {
  
  private static Log sLog = LogFactory.getLog(DAppStatsData.class);

  /**
   * Map keys shared by getFormAttachmentStatsForDoc, getFormAttachmentStats and
   * buildAppStatsByAppIdFromSource; a change here must hold for all three.
   */
  private static final String ATTACHMENT_COUNT_KEY = "attachmentCount";
  private static final String ATTACHMENT_SIZE_KEY = "attachmentSize";
  /**
   * Formula run against each file document: the summed byte length of its attachments, or 0 when
   * it has none.
   */
  private static final String ATTACHMENT_SIZE_FORMULA = "@If(@Attachments;@Sum(@AttachmentLengths);0)";

  /**
   * Returns the stored records after readAllAppStatsRecords has filtered or merged them, then cuts
   * them to one app-level record per application id. With pIncludeForms true, non-saved per-form
   * records pass through untouched and only saved applications are reduced. With false, the
   * records arrive merged by app uid already; this loop clears their form fields. Both ids come
   * from the same value written by appStatsRecordToDoc.
   */
  public Iterator<? extends IAppStats> getAllAppsAndStats(String pOrgId, boolean pIncludeForms) {
    List<IAppStats> appStatsList = new ArrayList<IAppStats>();
    List<IAppStats> returnList = new ArrayList<IAppStats>();
    ArrayList < String > usedAppIds = new ArrayList < String > ();

    appStatsList = readAllAppStatsRecords(pIncludeForms);
    Iterator<IAppStats> i = appStatsList.iterator();
    while (i.hasNext()) {
      IAppStats statRecord = i.next();
      String appId = statRecord.getAppId();
      // Requested per-form detail for a non-saved application: keep every form record as it is.
      if (pIncludeForms && !statRecord.getAppStatus().equals("saved")) {
    	  returnList.add(statRecord);
    	  continue;
      }
      // Only the first record per app id is kept; for example a saved application with three form
      // records yields one record here.
      if (!usedAppIds.contains(appId)) {
    	// Saved applications get null counts, so callers see no figures for them rather than
    	// zeros.
    	if (statRecord.getAppStatus().equals("saved")) {
    	  statRecord.setAttachmentCount(null);
    	  statRecord.setRecordCount(null);
    	  statRecord.setAttachmentSize(null);
    	}
        // Clears the form-level fields so the record describes the application alone; the casts
        // need every record to be a DAppStats, which appStatsRecordFromDoc always builds.
        statRecord.setFormUid(null);
        ((DAppStats) statRecord).setFormCount(0);
        ((DAppStats) statRecord).setFormAlias(null);
        ((DAppStats) statRecord).setFormLabel(null);
        ((DAppStats) statRecord).setTableName(null);
        returnList.add(statRecord);
        usedAppIds.add(appId);
      } 
    }
    return returnList.iterator();
  }

  /**
   * Non-saved records are returned in lookup order; the first saved record is stripped to app
   * level, appended, and ends the method at once. For example, records [F1 deployed, S saved, F2
   * deployed] give [F1, S stripped] and F2 is never examined.
   */
  public List<? extends IAppStats> getAppStatsByAppId(String pOrgId, String pAppId) {
    List<IAppStats> appStatsList = new ArrayList<IAppStats>();
    List<IAppStats> returnList = new ArrayList<IAppStats>();

    appStatsList = readAppStatsRecordsForAppId(pAppId);
    Iterator<IAppStats> i = appStatsList.iterator();
    while (i.hasNext()) {
      IAppStats statRecord = i.next();
      if (!statRecord.getAppStatus().equals("saved")) {
    	  returnList.add(statRecord);
    	  continue;
      }
      statRecord.setAttachmentCount(null);
      statRecord.setRecordCount(null);
      statRecord.setAttachmentSize(null);
      statRecord.setFormUid(null);
      ((DAppStats) statRecord).setFormCount(0);
      ((DAppStats) statRecord).setFormAlias(null);
      ((DAppStats) statRecord).setFormLabel(null);
      ((DAppStats) statRecord).setTableName(null);
      returnList.add(statRecord);
      return returnList;
    }
    return returnList;
  }
  
  /*
   * Builds one stats record per top-level form of the application, read from its application source.
   */
  private List<IAppStats> buildAppStatsByAppIdFromSource(String pAppId, Timestamp pAppLastMod, String pAppStatus,
		  Name pOwnerName, Vector<String> pReaders, Timestamp pAppCreated) {
    sLog.finest("Entering buildAppStatsByAppIdFromSource");
    ArrayList<IAppStats> appStatsList = new ArrayList<IAppStats>();
  	lotus.domino.Database appDb = null;
  	lotus.domino.View formView = null;
  	lotus.domino.View filesView = null;
    ArrayList<TypeType> formTypes = null;
  	ApplicationSource appSource = null;
  	try {
  		// Org id "1" is fixed here and stored on each record; the deployed source is tried first.
  		appSource = Activator.getApplicationSourceService().getDeployedSource("1", pAppId);
  		if (appSource == null) {
  			//Fall back to the latest source when nothing is deployed
  			appSource = Activator.getApplicationSourceService().getLatestSource("1", pAppId);
  		}
  		// With no source at all, formTypes stays null, getTopFormSubset turns that into an empty
  		// list and the method returns no records.
  		if (appSource != null) {
  			formTypes = ApplicationModelUtils.getFormTypeTypes(appSource);
  			// The deployed database is opened only when the source defines form types; when appDb
  			// stays null, every record below is marked "saved".
  			if (!formTypes.isEmpty()) {
  				appDb = DCRUDUtils.getDeployedDatabase(pAppId);
  			}
  		}
  		// Table forms are dropped, and formCount counts only what remains: 4 form types with 1
  		// table form give 3 records, each with formCount 3.
  		List<TypeType> mainFormsOnlyTypes = getTopFormSubset(formTypes, appSource);
  		int formCount = mainFormsOnlyTypes.size();
  		Iterator<TypeType> i2 = mainFormsOnlyTypes.iterator();
  		while(i2.hasNext()) {
  			TypeType formType = i2.next();
  			IAppStats formStats = new DAppStats();
  			((DAppStats) formStats).setAppReaderNames(pReaders);
			((DAppStats) formStats).setFormCount(formCount);
			((DAppStats) formStats).setAppCreated(pAppCreated);
	  		formStats.setOrgId("1");
	  		formStats.setAppId(pAppId);
	  		formStats.setAppUid(pAppId);
	  		// Alias and table name both take the type name; updateStatsForAppList later pairs the
	  		// alias with the app uid as the key that matches an existing stats document.
	  		formStats.setFormAlias(formType.getName());
	  		formStats.setFormUid(formType.getUid());
	  		formStats.setFormLabel(formType.getLabel());
	  		formStats.setTableName(formType.getName());
	  		formStats.setDeployedAppTitle(appSource.getLabel());
	  		formStats.setAppStatus(pAppStatus);
	  		formStats.setAppLastModified(pAppLastMod);
	  		// Creator fields are filled only when the config document had an owner: login id from
	  		// the abbreviated name, display name from the common name, and creator id copied from
	  		// the login id.
	  		if (pOwnerName != null) {
	  			formStats.setAppCreatorLoginId(DUserUtils.convertDominoNameToLeapLoginId(pOwnerName.getAbbreviated()));
	  			formStats.setAppCreatorDisplayName(pOwnerName.getCommon());
	  			formStats.setAppCreatorId(formStats.getAppCreatorLoginId());
	  			formStats.setAppCreatorEmail(DUserUtils.deriveEmailAddress(pOwnerName, null));
	  		}
  		    if (appDb == null) {
  		    	formStats.setAppStatus("saved");
  		    } else {
  		    	// The form's data view shares the form type's name; if no such view exists,
  		    	// getView gives null and the record keeps no counts or dates.
  		    	formView = appDb.getView(formType.getName());
  		    }
		    if (formView != null) {
		    	Date dt = getLastCreatedFromView(formView);
	      		if (dt != null) {
	      			formStats.setLastRecordCreated(new Timestamp(dt.getTime()));
	      		}
		        dt = getLastUpdatedFromView(formView);
	      		if (dt != null) {
	      		  formStats.setLastRecordUpdated(new Timestamp(dt.getTime()));
	      		}
		        // Record count is the number of entries in the form view.
		        formStats.setRecordCount(new Long(formView.getAllEntries().getCount()));
		    	// The files view is opened once, on the first form that has a view, reused for
		    	// later forms, and recycled after the loop.
		    	if (filesView == null) {
		    		filesView = appDb.getView("(filesByParentUnid)");
		    	}
		    	if (filesView != null) {
		    		// Attachment figures cover every document in the form view; the size comes
		    		// back in kilobytes.
		    		HashMap<String,Integer> formAttachmentsStats = getFormAttachmentStats(formView, filesView);
		    		if (formAttachmentsStats.containsKey(ATTACHMENT_COUNT_KEY)) {
		    			formStats.setAttachmentCount(new Long(formAttachmentsStats.get(ATTACHMENT_COUNT_KEY)));
		    		}
		    		if (formAttachmentsStats.containsKey(ATTACHMENT_SIZE_KEY)) {
		    			formStats.setAttachmentSize(new Long(formAttachmentsStats.get(ATTACHMENT_SIZE_KEY)));
		    		}
		    	}
	  		} 
			// The form view is recycled after each form, before the next getView replaces it.
			NSFUtils.safeRecycle(formView);
	  		appStatsList.add(formStats);
	  	}	
	  	NSFUtils.safeRecycle(filesView);
	}catch (NotesException ne) {
		throw new ServicesPlatformException(ne);
	}
    sLog.finest("Exiting buildAppStatsByAppIdFromSource");
    return appStatsList;
  }

  /**
   * Rebuilds stats for all applications, but only when the session's effective user has at least
   * Editor access to the builder database; otherwise it logs an error and changes nothing.
   */
  public void updateAllAppStats() {
	  try {
		  lotus.domino.Database builderDb = DAppUtils.getBuilderDatabaseFromThreadCache();
		  lotus.domino.Session sess = NSFUtils.getSession(true);
		  String currentSessionUserName = sess.getEffectiveUserName();
		  // ACL levels are ordered integers, so the comparison also admits Designer and Manager
		  // access.
		  int userBuilderDbAccessLevel = builderDb.queryAccess(currentSessionUserName);
		  if (userBuilderDbAccessLevel < lotus.domino.ACL.LEVEL_EDITOR) {
			  sLog.error("User session " + currentSessionUserName + " has insufficient ACL access to update application statistics.");
			  return;
		  }
		  // An empty list tells updateStatsForAppList to take every application.
		  updateStatsForAppList(new ArrayList<String>());
	  }catch(NotesException ex) {
		  throw new ServicesPlatformException(ex);
	  }
  }
  
  /**
   * Removes every stats document keyed by the app id in the lookup view and returns how many there
   * were; 0 when none match. removeAll(true) forces removal even if a document changed after it
   * was read.
   */
  @Override
  public int deleteAppStatsByAppId(String pOrgId, String pAppId) {
	  int returnValue = 0;
	  lotus.domino.View view = null;
	  try {
		  lotus.domino.Database builderDb = DAppUtils.getBuilderDatabaseFromThreadCache();
	      view = builderDb.getView("(appStatsLookup)");
	      lotus.domino.DocumentCollection col = view.getAllDocumentsByKey(pAppId);
	      if (col != null && col.getCount() > 0) {
	    	  returnValue = col.getCount();
	    	  col.removeAll(true);
	      }
	      NSFUtils.safeRecycle(col);
	  }catch(NotesException ex) {
		  throw new ServicesPlatformException(ex);
	  } finally {
		  NSFUtils.safeRecycle(view);
	  }
	  return returnValue; 
  }
  
  /**
   * Collects the stored records whose lookup key equals the app id, in collection order, with
   * invalid documents skipped.
   */
  private List<IAppStats> readAppStatsRecordsForAppId(String pAppId) {
	  List<IAppStats> statsRecords = new ArrayList<IAppStats>();
	  lotus.domino.View view = null;
	  try {
		  lotus.domino.Database builderDb = DAppUtils.getBuilderDatabaseFromThreadCache();
	      view = builderDb.getView("(appStatsLookup)");
	      lotus.domino.DocumentCollection col = view.getAllDocumentsByKey(pAppId);
	      if (col != null && col.getCount() > 0){
	    	  lotus.domino.Document doc = col.getFirstDocument();
	          while (doc != null) {
	        	  // The next document is fetched before the current one is recycled, because
	        	  // navigation needs the current handle alive.
	        	  lotus.domino.Document nextDoc = col.getNextDocument(doc);
	        	  if (doc.isValid()) {
	        		  IAppStats statsRecord = appStatsRecordFromDoc(doc);
	        		  if (statsRecord != null) {
	        			  statsRecords.add(statsRecord);
	        		  }
	        	  }
	        	  NSFUtils.safeRecycle(doc);
	        	  doc = nextDoc;
	          }
	          NSFUtils.safeRecycle(col);
	      }
	  } catch(NotesException ex) {
		  throw new ServicesPlatformException(ex);
	  } finally {
		  NSFUtils.safeRecycle(view);
	  }
	  return statsRecords;
  }

  /**
   * Walks the whole lookup view. With pIncludeForms false, the first record seen for an app uid
   * becomes that application's record, and later ones add their counts into it. For example, forms
   * with record counts 10 and null merge to 10 + 0 = 10. The result is sorted case-insensitively
   * by saved title, which appStatsRecordFromDoc reads from the builder record.
   */
  private List<IAppStats> readAllAppStatsRecords(boolean pIncludeForms) {
	  List<IAppStats> returnSet = new ArrayList<IAppStats>();
	  lotus.domino.View view = null;
	  try {
		  List<IAppStats> statsRecords = new ArrayList<IAppStats>();
		  lotus.domino.Database builderDb = DAppUtils.getBuilderDatabaseFromThreadCache();
	      view = builderDb.getView("(appStatsLookup)");
	      lotus.domino.Document doc = view.getFirstDocument();
	      while (doc != null) {
	    	  lotus.domino.Document nextDoc = view.getNextDocument(doc);
	    	  if (doc.isValid()) {
	    		  IAppStats statsRecord = appStatsRecordFromDoc(doc);
	    		  if (statsRecord != null) {
	    			  statsRecords.add(statsRecord);
	    		  }
	    	  }
	    	  NSFUtils.safeRecycle(doc);
	    	  doc = nextDoc;
	      }
	      if (!pIncludeForms) {
	    	  // Merge the per-form records into one record per application
	    	  HashMap<String, IAppStats> seenApps = new HashMap<String, IAppStats>();
	    	  Iterator<IAppStats> i = statsRecords.iterator();
	    	  while(i.hasNext()) {
	    		  IAppStats appStatRecord = i.next();
	    		  // Grouped by app uid; appStatsRecordToDoc writes that same value into both the
	    		  // app id and uuid items, so this grouping agrees with the app id grouping in
	    		  // getAllAppsAndStats.
	    		  String appId = appStatRecord.getAppUid();
	    		  if (seenApps.containsKey(appId)) {
	    			  IAppStats returnStat = seenApps.get(appId);
	    			  //Not-null getters so missing values count as zero
	    			  returnStat.setAttachmentCount(((DAppStats) returnStat).getAttachmentCountNotNull() + 
	    					  ((DAppStats) appStatRecord).getAttachmentCountNotNull());
	    			  returnStat.setAttachmentSize(((DAppStats) returnStat).getAttachmentSizeNotNull() +
	    					  ((DAppStats) appStatRecord).getAttachmentSizeNotNull());
	    			  returnStat.setRecordCount(((DAppStats) returnStat).getRecordCountNotNull() +
	    					  ((DAppStats) appStatRecord).getRecordCountNotNull());
	    		  } else {
	    			  // The representative's form fields are set to empty strings, not null, since
	    			  // it now stands for all forms.
	    			  appStatRecord.setFormAlias("");
		    		  appStatRecord.setFormLabel("");
		    		  appStatRecord.setFormUid("");
	     			  seenApps.put(appId, appStatRecord);
	    		  }
	    	  }
	    	  // HashMap order is unspecified; the sort below is what fixes the final order.
	    	  Iterator<String> is = seenApps.keySet().iterator();
	    	  while (is.hasNext()) {
	    		  returnSet.add(seenApps.get(is.next()));
	    	  }
	      } else {
	    	  returnSet.addAll(statsRecords);
	      }
	  } catch(NotesException ex) {
		  throw new ServicesPlatformException(ex);
	  } finally {
		  NSFUtils.safeRecycle(view);
	  }
      if (returnSet != null && !returnSet.isEmpty()) {
        returnSet.sort((o1, o2) -> o1.getSavedAppTitle().compareToIgnoreCase(o2.getSavedAppTitle()));
      }
	  return returnSet;  
  }

  /**
   * Copies one record into the document's items but does not save it; the caller saves. It returns
   * silently when either argument is null. Counts use the not-null getters, so a missing count is
   * stored as 0. The form alias is stored under three item names and the label under two.
   */
  private void appStatsRecordToDoc(IAppStats pAppStats, lotus.domino.Document pDoc) {
	  try {
		  if (pDoc == null) return;
		  if (pAppStats == null) return;
		  pDoc.replaceItemValue("stats_orgId", pAppStats.getOrgId());
		  pDoc.replaceItemValue("stats_appId", pAppStats.getAppUid());
		  pDoc.replaceItemValue("stats_formId", pAppStats.getFormAlias());
		  pDoc.replaceItemValue("stats_tableName", pAppStats.getTableName());
		  pDoc.replaceItemValue("stats_appUUID", pAppStats.getAppUid());
		  pDoc.replaceItemValue("stats_appName", pAppStats.getDeployedAppTitle());
		  pDoc.replaceItemValue("stats_appStatus", pAppStats.getAppStatus());
		  pDoc.replaceItemValue("stats_appCreatorLoginId", pAppStats.getAppCreatorLoginId());
		  pDoc.replaceItemValue("stats_appCreatorEmail", pAppStats.getAppCreatorEmail());
		  pDoc.replaceItemValue("stats_appCreatorDisplayName", pAppStats.getAppCreatorDisplayName());
		  pDoc.replaceItemValue("stats_appformName", pAppStats.getFormLabel());
		  pDoc.replaceItemValue("stats_appFormIdentityName", pAppStats.getFormAlias());
		  pDoc.replaceItemValue("stats_appformAlias", pAppStats.getFormAlias());
		  pDoc.replaceItemValue("stats_appFormLabel", pAppStats.getFormLabel());
		  pDoc.replaceItemValue("stats_appFormCount", pAppStats.getFormCount());
		  pDoc.replaceItemValue("stats_formUID", pAppStats.getFormUid());
		  pDoc.replaceItemValue("stats_RecordCount", ((DAppStats) pAppStats).getRecordCountNotNull());
		  pDoc.replaceItemValue("stats_attachmentCount", ((DAppStats) pAppStats).getAttachmentCountNotNull());
		  pDoc.replaceItemValue("stats_attachmentSize", ((DAppStats) pAppStats).getAttachmentSizeNotNull());
		  // The created date uses the item name "status_appCreated", which appStatsRecordFromDoc
		  // reads back; the two names must change together.
		  if (pAppStats.getAppCreated() != null) {
			  // Each date becomes a session DateTime for the item and is recycled once written.
			  lotus.domino.DateTime ddt = NSFUtils.getSession(true).createDateTime(new Date(pAppStats.getAppCreated().getTime()));
			  pDoc.replaceItemValue("status_appCreated", ddt);
			  NSFUtils.safeRecycle(ddt);
		  }
		  if (pAppStats.getLastRecordCreated() != null) {
			  lotus.domino.DateTime ddt = NSFUtils.getSession(true).createDateTime(new Date(pAppStats.getLastRecordCreated().getTime()));
			  pDoc.replaceItemValue("stats_LastRecordCreated", ddt);
			  NSFUtils.safeRecycle(ddt);
		  }
		  if (pAppStats.getLastRecordUpdated() != null) {
			  lotus.domino.DateTime ddt = NSFUtils.getSession(true).createDateTime(new Date(pAppStats.getLastRecordUpdated().getTime()));
			  pDoc.replaceItemValue("stats_LastRecordUpdated", ddt);
			  NSFUtils.safeRecycle(ddt);
		  }
		  if (pAppStats.getAppLastModified() != null) {
			  lotus.domino.DateTime ddt = NSFUtils.getSession(true).createDateTime(new Date(pAppStats.getAppLastModified().getTime()));
			  pDoc.replaceItemValue("stats_appLastModified", ddt);
			  NSFUtils.safeRecycle(ddt);
		  }
		  // The readers item is replaced with the record's reader names, with the "[LeapAdmin]"
		  // entry added when missing.
		  lotus.domino.Item readersItem = pDoc.replaceItemValue("readers", ((DAppStats) pAppStats).getAppReaderNames());
		  if (!readersItem.containsValue("[LeapAdmin]")) {
			  readersItem.appendToTextList("[LeapAdmin]");
		  }
		  // Flagging the item as names and readers makes it restrict which users can see the stats
		  // document.
		  readersItem.setNames(true);
		  readersItem.setReaders(true);
		  NSFUtils.safeRecycle(readersItem);
	  } catch (NotesException ex) {
		  throw new ServicesPlatformException(ex);
	  }
  }
  
  /**
   * Rebuilds a record from a stats document and returns null for a null document. Alias and label
   * are each read twice, and the later item wins; the writer stores the same value in both.
   * Numbers are read only from NUMBERS items and truncated to whole values (12.0 becomes 12).
   * Dates are read only from DATETIMES items. The last-stats-update time is the document's last
   * modified date.
   */
  private IAppStats appStatsRecordFromDoc(lotus.domino.Document pDoc) {
	  IAppStats rS = null;
	  try {
		  if (pDoc == null) return rS;
		  rS = new DAppStats();
		  rS.setOrgId(NSFUtils.getDocItemString(pDoc, "stats_orgId"));
		  rS.setAppId(NSFUtils.getDocItemString(pDoc, "stats_appId"));
		  rS.setFormAlias(NSFUtils.getDocItemString(pDoc, "stats_formId"));
		  rS.setTableName(NSFUtils.getDocItemString(pDoc, "stats_tableName"));
		  rS.setAppUid(NSFUtils.getDocItemString(pDoc, "stats_appUUID"));
		  rS.setDeployedAppTitle(NSFUtils.getDocItemString(pDoc, "stats_appName"));
		  rS.setAppStatus(NSFUtils.getDocItemString(pDoc, "stats_appStatus"));
		  rS.setAppCreatorLoginId(NSFUtils.getDocItemString(pDoc, "stats_appCreatorLoginId"));
		  rS.setAppCreatorEmail(NSFUtils.getDocItemString(pDoc, "stats_appCreatorEmail"));
		  rS.setAppCreatorDisplayName(NSFUtils.getDocItemString(pDoc, "stats_appCreatorDisplayName"));
		  rS.setFormLabel(NSFUtils.getDocItemString(pDoc, "stats_appformName"));
		  rS.setFormAlias(NSFUtils.getDocItemString(pDoc, "stats_appformAlias"));
		  rS.setFormLabel(NSFUtils.getDocItemString(pDoc, "stats_appFormLabel"));
		  rS.setFormUid(NSFUtils.getDocItemString(pDoc, "stats_formUID"));
		  // The saved title comes from the application's builder record
		  String pendingName = DAppUtils.getAppBuilderItemValueString(rS.getAppId(), "Name");
		  rS.setSavedAppTitle(pendingName);
		  lotus.domino.Item i = null;
		  // One Item variable is reused for every lookup and recycled after each.
		  i = pDoc.getFirstItem("stats_RecordCount");
		  if (i != null) {
			  if (i.getType() == lotus.domino.Item.NUMBERS) {
				  Double d = i.getValueDouble();
				  rS.setRecordCount(new Long(d.intValue()));
			  }
		  }
		  NSFUtils.safeRecycle(i);
		  i = pDoc.getFirstItem("stats_appFormCount");
		  if (i != null) {
			  if (i.getType() == lotus.domino.Item.NUMBERS) {
				  Double d = i.getValueDouble();
				  ((DAppStats) rS).setFormCount(d.intValue());
			  }
		  }
		  NSFUtils.safeRecycle(i);
		  i = pDoc.getFirstItem("stats_attachmentCount");
		  if (i != null) {
			  if (i.getType() == lotus.domino.Item.NUMBERS) {
				  Double d = i.getValueDouble();
				  rS.setAttachmentCount(new Long(d.intValue()));
			  }
		  }
		  NSFUtils.safeRecycle(i);
		  i = pDoc.getFirstItem("stats_attachmentSize");
		  if (i != null) {
			  if (i.getType() == lotus.domino.Item.NUMBERS) {
				  Double d = i.getValueDouble();
				  rS.setAttachmentSize(new Long(d.intValue()));
			  }
		  }
		  NSFUtils.safeRecycle(i);
		  i = pDoc.getFirstItem("status_appCreated");
		  if (i != null) {
			  if (i.getType() == lotus.domino.Item.DATETIMES) {
				  ((DAppStats) rS).setAppCreated(new java.sql.Timestamp(NSFUtils.safeGetDateFieldValue(i).getTime()));
			  }
		  }
		  NSFUtils.safeRecycle(i);
		  i = pDoc.getFirstItem("stats_LastRecordCreated");
		  if (i != null) {
			  if (i.getType() == lotus.domino.Item.DATETIMES) {
				  rS.setLastRecordCreated(new java.sql.Timestamp(NSFUtils.safeGetDateFieldValue(i).getTime()));
			  }
		  }
		  NSFUtils.safeRecycle(i);
		  i = pDoc.getFirstItem("stats_LastRecordUpdated");
		  if (i != null) {
			  if (i.getType() == lotus.domino.Item.DATETIMES) {
				  rS.setLastRecordUpdated(new java.sql.Timestamp(NSFUtils.safeGetDateFieldValue(i).getTime()));
			  }
		  }
		  NSFUtils.safeRecycle(i);
		  i = pDoc.getFirstItem("stats_appLastModified");
		  if (i != null) {
			  if (i.getType() == lotus.domino.Item.DATETIMES) {
				  rS.setAppLastModified(new java.sql.Timestamp(NSFUtils.safeGetDateFieldValue(i).getTime()));
			  }
		  }
		  NSFUtils.safeRecycle(i);
		  ((DAppStats) rS).setLastStatsUpdates(new java.sql.Timestamp(NSFUtils.safeGetDocLastModifiedDate(pDoc).getTime()));
	  } catch (NotesException ex) {
		  throw new ServicesPlatformException(ex);
	  }
	  return rS;
  }
  
  /**
   * Finds the file documents whose key exactly equals the given document UNID and sums their
   * attachment bytes. The count grows once per file document whose formula result is non-empty, so
   * a document without attachments still counts, with size 0. For example, two file documents of
   * 3000 and 1200 bytes give count 2 and size 4200.
   */
  private HashMap<String,Integer> getFormAttachmentStatsForDoc(lotus.domino.View pFileView, String pDocUnid) {
	HashMap<String,Integer> returnValues = new HashMap<String, Integer>();
	int attachmentSize = 0;
	int attachmentCount = 0;
	try {
		lotus.domino.DocumentCollection col = pFileView.getAllDocumentsByKey(pDocUnid, true);
		if (col.getCount() > 0) {
			lotus.domino.Document doc = col.getFirstDocument();
			while (doc != null) {
				lotus.domino.Document nextDoc = col.getNextDocument(doc);
				// The formula result is a vector whose first element is a Double holding the byte
				// total.
				java.util.Vector v = NSFUtils.getSession(true).evaluate(ATTACHMENT_SIZE_FORMULA, doc);
				if (v != null) {
					if (v.size() > 0) {
						attachmentCount++;
						Double d = (Double) v.get(0);
						attachmentSize += d.intValue();
					}
				}
				NSFUtils.safeRecycle(doc);
				doc = nextDoc;
			}
		}
		NSFUtils.safeRecycle(col);
	} catch (NotesException ex) {
		throw new ServicesPlatformException(ex);
	}
	returnValues.put(ATTACHMENT_COUNT_KEY, attachmentCount);
	returnValues.put(ATTACHMENT_SIZE_KEY, attachmentSize);
	return returnValues;
  }
  
  /**
   * For each document in the form view, adds up the per-document figures from the files view, then
   * rounds the byte total to kilobytes. For example, 4200 bytes is 4.1 KB and rounds to 4, and
   * 1536 bytes is 1.5 KB and rounds to 2.
   */
  private HashMap<String,Integer> getFormAttachmentStats(lotus.domino.View pFormView, lotus.domino.View pFileView) {
	  HashMap<String,Integer> returnValues = new HashMap<String, Integer>();
	  int attachmentCount = 0;
	  int attachmentSize = 0;
	  try {
		  lotus.domino.ViewNavigator formViewNav = pFormView.createViewNav();
		  lotus.domino.ViewEntry formEntry = formViewNav.getFirstDocument();
		  while (formEntry != null) {
			  // The next entry is fetched before the current one is recycled, so navigation still
			  // works.
			  lotus.domino.ViewEntry nextEntry = formViewNav.getNextDocument();
			  // The form document's universal id is the key looked up in the files view.
			  HashMap<String,Integer> perDocStats = getFormAttachmentStatsForDoc(pFileView, formEntry.getUniversalID());
			  if (perDocStats.containsKey(ATTACHMENT_COUNT_KEY)) {
				  attachmentCount += perDocStats.get(ATTACHMENT_COUNT_KEY);
			  }
			  if (perDocStats.containsKey(ATTACHMENT_SIZE_KEY)) {
				  attachmentSize += perDocStats.get(ATTACHMENT_SIZE_KEY);
			  }
			  NSFUtils.safeRecycle(formEntry);
			  formEntry = nextEntry;
		  }
		  NSFUtils.safeRecycle(formViewNav);
	  } catch(NotesException ex) {
		  throw new ServicesPlatformException();
	  }
	  returnValues.put(ATTACHMENT_COUNT_KEY, attachmentCount);
	  // Size is reported in kilobytes
	  returnValues.put(ATTACHMENT_SIZE_KEY, Math.round(attachmentSize / 1024f));
	  return returnValues;
  }
  
  /**
   * Resorting the "modifiedOn" column descending puts the most recently modified document first;
   * an empty view gives null.
   */
  private Date getLastUpdatedFromView(lotus.domino.View pView) {
	  Date returnValue = null;
	  try {
		  pView.resortView("modifiedOn",false);
		  lotus.domino.Document doc = pView.getFirstDocument();
		  if (doc != null) {
			  returnValue = NSFUtils.safeGetDocLastModifiedDate(doc);
		  }
		  NSFUtils.safeRecycle(doc);
	  } catch (NotesException ex) {
		  throw new ServicesPlatformException(ex);
	  }
	  return returnValue;
  }
  
  /**
   * Same pattern on the "createdOn" column, returning the newest document's creation date, or null
   * for an empty view.
   */
  private Date getLastCreatedFromView(lotus.domino.View pView) {
	  Date returnValue = null;
	  try {
		  pView.resortView("createdOn",false);
		  lotus.domino.Document doc = pView.getFirstDocument();
		  if (doc != null) {
			  returnValue = NSFUtils.safeGetDocCreatedDate(doc);
		  }
		  NSFUtils.safeRecycle(doc);
	  } catch (NotesException ex) {
		  throw new ServicesPlatformException(ex);
	  }
	  return returnValue;
  }

  /**
   * Keeps, in their original order, the form types that LeapUtils does not report as table forms;
   * a null list gives an empty one.
   */
  private List<TypeType> getTopFormSubset( List<TypeType> pFormTypes, ApplicationSource pAppSource) {
    List<TypeType> returnlist = new ArrayList<TypeType>();
	if (pFormTypes != null) {
	  Iterator<TypeType> i = pFormTypes.iterator();
	  while (i.hasNext()) {
	    TypeType formType = i.next();
	    if (!LeapUtils.isTableForm(pAppSource, formType.getUid())) {
	      returnlist.add(formType);
	    }
	  }
	} 
	return returnlist;
 }
	
  /*
   * Rebuilds the stats documents for the given applications; an empty list means all applications.
   * Stats documents in the lookup view that were not updated are removed.
   */
  private List<IAppStats> updateStatsForAppList(List<String> pAppList) {
	lotus.domino.View appView = null;
	List<IAppStats> statsFromApp = new ArrayList<IAppStats>();  
	try {
        sLog.debug("Entering updateStatsForAppList");
		lotus.domino.Database builderDb = DAppUtils.getBuilderDatabaseFromThreadCache(false);
    	HashMap<String,String> statsMap = new HashMap<String,String>();
        ArrayList<String> statsDocUNIDsUpdated = new ArrayList<String>();
        ArrayList<String> statsDocUNIDsInView = new ArrayList<String>();
        lotus.domino.View appStatsView = builderDb.getView("(appStatsLookup)");
        // The view is refreshed so its index reflects recent writes before the stats documents are
        // walked.
        appStatsView.refresh();
        lotus.domino.ViewNavigator statsViewNav = appStatsView.createViewNav();
        lotus.domino.ViewEntry entry = statsViewNav.getFirstDocument();
        // Decided before pAppList is replaced, so a non-empty caller list is never extended by the
        // loop below.
        boolean allApps = pAppList.size() == 0;
        appView = DAppUtils.getBuilderAllByIdViewFromThreadCache(false);
        if (allApps) {
          pAppList = getAllAppIds(appView);
        }
      	while (entry != null) {
      	  lotus.domino.ViewEntry nextEntry = statsViewNav.getNextDocument();
          // Column 0 holds the app id and column 1 the form key. The map key, such as
          // "app1::Form1", matches the one built from app uid and form alias further down.
          String statsRecordAppId = entry.getColumnValues().get(0).toString();
      	  if (allApps || pAppList.contains(statsRecordAppId)) {
            // When updating all applications, ids found only in stats documents are appended too.
            // Their config lookup fails, they are never marked updated, and the cleanup removes
            // their stats documents.
            if (allApps && !pAppList.contains(statsRecordAppId)) {
              pAppList.add(statsRecordAppId);
            }
        	String key = statsRecordAppId + "::" + entry.getColumnValues().get(1).toString();
        	// If two documents share a key, the later one wins the map; the other is never marked
        	// updated and is removed in the cleanup.
        	statsMap.put(key, entry.getUniversalID());
            statsDocUNIDsInView.add(entry.getUniversalID());
          }
          NSFUtils.safeRecycle(entry);
          entry = nextEntry;
       }
       NSFUtils.safeRecycle(statsViewNav);
       NSFUtils.safeRecycle(appStatsView);
       Iterator<String> i = pAppList.iterator();
       while(i.hasNext()) {
          String appId = i.next();
          // Exact-match lookup of the application's config document by id.
          lotus.domino.Document configDoc = appView.getDocumentByKey(appId, true);
          if (configDoc != null && configDoc.isValid()) {
            String appStatus = NSFUtils.getDocItemString(configDoc, "Status");
            // Applications with a blank Status are skipped, so their stats documents fall to the
            // cleanup.
            if (StringUtils.isNotEmpty(appStatus.trim())) {
              // Last modified defaults to the config document's creation time and is replaced by
              // LastAppUpdate when that item holds a date.
              Timestamp appCreated = new java.sql.Timestamp(NSFUtils.safeGetDocCreatedDate(configDoc).getTime());
              Timestamp appLastMod = appCreated;
              Date tempDate = NSFUtils.safeGetDateFieldValue(configDoc.getFirstItem("LastAppUpdate"));
              if (tempDate != null) {
            	appLastMod = new java.sql.Timestamp(tempDate.getTime());
              }
              Name ownerName = null;
              lotus.domino.Item item = configDoc.getFirstItem("Owner");
              if (item != null) {
                // A NAMES item gives its first value; any other non-empty item gives its text;
                // otherwise the owner stays null.
                if (item.getType() == lotus.domino.Item.NAMES) {
                  ownerName = NSFUtils.getSession(true).createName((String) item.getValues().get(0));
                } else if (StringUtils.isNotEmpty(item.getValueString())) {
                  ownerName = NSFUtils.getSession(true).createName(item.getValueString());
                }
              }
              NSFUtils.safeRecycle(item);
              Vector<String> readers = new Vector<String>();
              item = configDoc.getFirstItem("Readers");
              if (item != null) {
                // Readers are copied only from a true READERS item.
                if (item.getType() == lotus.domino.Item.READERS) {
                  readers.addAll(item.getValues());
                }
              }
              NSFUtils.safeRecycle(item);
        	  // statsFromApp is replaced for each application, so the method returns only the last
        	  // one's records.
        	  statsFromApp = buildAppStatsByAppIdFromSource(appId, appLastMod, appStatus, ownerName, readers, appCreated);
        	  NSFUtils.safeRecycle(ownerName);
              lotus.domino.Document statsDoc = null;
        	  Iterator<IAppStats> sI = statsFromApp.iterator();
              while (sI.hasNext()) {
            	IAppStats currentStatRecord = sI.next();
            	String appUUID = currentStatRecord.getAppUid();
            	String formId = currentStatRecord.getFormAlias();
            	String key = appUUID + "::" + formId;
            	// An existing document is reused only when it is still valid and not deleted, and
            	// only then is its UNID marked updated.
            	if (statsMap.containsKey(key)) {
                  statsDoc = NSFUtils.safeGetDocByUnid(builderDb, statsMap.get(key));
                  if (!statsDoc.isValid() || statsDoc.isDeleted()) {
                	NSFUtils.safeRecycle(statsDoc);
                	statsDoc = null;
                  } else {
                    statsDocUNIDsUpdated.add(statsMap.get(key));
                  }
            	}
            	if (statsDoc != null) {
            	  if (statsDoc.isDeleted()) {
            		NSFUtils.safeRecycle(statsDoc);
            		statsDoc = null;
            	  }
            	}
            	// No reusable document: a new one is created with Form set to "Stats".
            	if (statsDoc == null || statsDoc.isDeleted()) { 
                  statsDoc = builderDb.createDocument();
                  statsDoc.replaceItemValue("Form", "Stats");
            	}
        	    appStatsRecordToDoc(currentStatRecord, statsDoc);
        	    statsDoc.save(true);
        	    NSFUtils.safeRecycle(statsDoc);
        	    // Reset so the next record cannot reuse this document.
        	    statsDoc = null;
              }
           }
         }
         NSFUtils.safeRecycle(configDoc);
       }
       // Removes each stats document in scope that was not rewritten; for a single-application
       // update the scope is only that application's documents.
       i = statsDocUNIDsInView.iterator();
       while(i.hasNext()) {
         String DocUNID = i.next();
         if (!statsDocUNIDsUpdated.contains(DocUNID)) {
           lotus.domino.Document doc = NSFUtils.safeGetDocByUnid(builderDb, DocUNID);
           if (doc != null) {
             doc.remove(true);
           }
           NSFUtils.safeRecycle(doc);
         }
       }
	 }catch (NotesException ex) {
	   throw new ServicesPlatformException(ex);
	 }
     sLog.debug("Exiting updateStatsForAppList");
	 return statsFromApp;
  }

  /**
   * Wraps the id in a one-element list, which limits both the rebuild and the cleanup to that
   * application.
   */
  @Override
  public void updateStatsForApp(String pOrgId, String pAppId) {
	  List<String> singleAppList = new ArrayList<String>();
	  singleAppList.add(pAppId);
	  updateStatsForAppList(singleAppList);
  }
  
  /**
   * Reads the "Uid" item of each document in view order, keeping duplicates and empty values, and
   * fetches the next document before recycling the current one.
   */
  private List<String> getAllAppIds(lotus.domino.View pAppView) {
	  List<String> returnList = new ArrayList<String>();
	  try {
		  lotus.domino.Document doc = pAppView.getFirstDocument();
		  while (doc != null) {
			  lotus.domino.Document nextDoc = pAppView.getNextDocument(doc);
			  String uid = NSFUtils.getDocItemString(doc, "Uid");
			  returnList.add(uid);
			  NSFUtils.safeRecycle(doc);
			  doc = nextDoc;
		  }
	  }catch(NotesException e) {
		  throw new ServicesPlatformException(e);
	  }
	  return returnList;
  }
}
