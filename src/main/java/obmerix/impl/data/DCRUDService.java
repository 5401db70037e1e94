/*
 * Maps the framework's create, read, update and delete calls for business objects onto Domino
 * databases, where each application UID resolves through DCRUDUtils to a deployed database. A main
 * form record is a document looked up by its record uid. Table (helper) rows are separate
 * documents whose "parentID" holds the parent's key, and they are read or deleted through a view
 * named after the table form, navigated by that key as a category. Reads turn view entries or
 * whole documents into field maps, and writes copy map values into document items after converting
 * strings by the field handler's data and UI type. select shares a per-record cache with
 * DCRUDUtils, inserts add the new UNID to DUnidCache, and deletes cascade through each handler's
 * helpers map, switching to an elevated session when the current user lacks the delete privilege.
 */
package obmerix.impl.data;

import com.ibm.form.nitro.datastore.model.Data;
import com.ibm.form.nitro.datastore.model.IReminderRef;
import com.ibm.form.nitro.datastore.model.IUser;
import com.ibm.form.nitro.service.config.FeatureSettings;
import com.ibm.form.nitro.service.data.ConstraintFilter;
import com.ibm.form.nitro.service.data.FiltersTuple;
import com.ibm.form.nitro.service.data.IBOGenerator;
import com.ibm.form.nitro.service.data.IBusinessObjectHandler;
import com.ibm.form.nitro.service.data.ICRUDService;
import com.ibm.form.nitro.service.data.IDBTypeHandler;
import com.ibm.form.nitro.service.data.ISelectContext;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.form.nitro.service.reminders.IReminderService;
import com.ibm.form.nitro.service.reminders.ReminderScenario;
import com.ibm.form.nitro.service.reminders.ReminderServiceProvider;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;
import com.ibm.freedom.FreedomException;
import com.ibm.freedom.common.utils.ConstraintUtils;
import com.ibm.freedom.service.data.connection.IFreedomConnectionFactory;
import com.ibm.hrl.groovybase.BusinessObjectHandlerBase;
import com.ibm.hrl.groovybase.types.RichTextFieldHandler;

import obmerix.impl.datastore.DReminderDataHandler;
import obmerix.impl.datastore.DReminderRefImpl;
import obmerix.impl.nl.Messages;
import obmerix.util.DAppAccessUtils;
import obmerix.util.DCRUDUtils;
import obmerix.util.DUnidCache;
import obmerix.util.DUserUtils;
import obmerix.util.NSFUtils;

import java.sql.Date;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Level;

import lotus.domino.ACL;
import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.DominoQuery;
import lotus.domino.Item;
import lotus.domino.MIMEEntity;
import lotus.domino.Name;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;
import lotus.domino.Session;
import lotus.domino.Stream;
import lotus.domino.View;
import lotus.domino.ViewColumn;
import lotus.domino.ViewEntry;
import lotus.domino.ViewEntryCollection;
import lotus.domino.ViewNavigator;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;

/**
 * Holds no per-instance state; record data lives in Domino documents and the DCRUDUtils and
 * DUnidCache caches, so one instance can serve every application.
 */
public class DCRUDService implements ICRUDService
{
	private static Log sLog = LogFactory.getLog(DCRUDService.class);

	public DCRUDService()
	{

	}

	/**
	 * No factory is kept because every method reaches its data through
	 * DCRUDUtils.getDeployedDatabase with the handler's application UID.
	 */
	public void setConnectionFactory(IFreedomConnectionFactory pConnectionFactory)
	{
		// No op
	}

	/**
	 * Returns null; the Data connection parameters of the other methods are only handed on to the
	 * BO generator's postGenerate in select and never used to reach Domino.
	 */
	public Data getSqlConnection()
	{
		return null;
	}

	public String getDbType()
	{
		return "Domino";
	}

	/**
	 * Answers a single-record read by record uid, or by owner when no uid is given; a cached map
	 * for the same uid is returned before any database access, otherwise the raw item map is
	 * passed through the generator and the result is cached.
	 */
	public Map<String, Object> select(Data pConnection, String pQuery,
			Collection<? extends Object> pValues, IBOGenerator pBOGenerator,
			Collection<FiltersTuple> pConstraints, IBusinessObjectHandler pBoHandler)
			throws FreedomException
	{
		sLog.finest("Enter select: " + pQuery + ", " + pValues);
		Map<String, Object> resultBO = null;

		String appUid = pBoHandler.getApplicationUID();
		String formName = pBoHandler.getFormName();
		String recordUid = ConstraintUtils.getRecordUidFromConstraints(pConstraints);
		String ownerId = findConstraintByKey(pConstraints, "ownerid");
		Map<String, Object> persistedBO = null;

		// check if the same record had been fetched before
		Map<String, Object> retreivedBO = DCRUDUtils.retrieveBo(recordUid);
		// A cache hit is returned as is, without calling generate or postGenerate again, because
		// storeBo only ever receives the already generated map.
		if (retreivedBO != null)
		{
			sLog.finest("Avoided duplicate Select operation");
			return retreivedBO;
		}

		// try to get the doc by UID
		if (recordUid != null)
		{
			// The "columns" constraint narrows which items documentToBO copies into the raw map;
			// an absent constraint gives an empty set.
			persistedBO = readBoFromDB(pBoHandler, appUid, formName, recordUid, null, getRestrictToColumns(pConstraints));
		}
		else if (ownerId != null)
		{
			// The owner id is converted to a Domino name because getDocumentByOwnerId matches it
			// exactly against the view sorted by the createdBy column.
			persistedBO = readBoFromDB(pBoHandler, appUid, formName, null,
					DUserUtils.convertLeapUserUidToDominoName(ownerId), getRestrictToColumns(pConstraints));
		}
		else
		{
			// Neither a uid nor an "ownerid" equals-filter was supplied, which this store does not
			// support.
			throw new NotImplementedException();
		}

		if (persistedBO != null)
		{
			// The generator builds the framework object from the raw item map; postGenerate
			// receives the connection and a one-element list holding that object.
			resultBO = pBOGenerator.generate(persistedBO);
			pBOGenerator.postGenerate(pConnection, Arrays.asList(resultBO));
		}

		// store the fetched BO for further use
		DCRUDUtils.storeBo(recordUid, resultBO, false);

		// Null when no document matched; storeBo is called with that null result under the same
		// uid before returning.
		return resultBO;
	}

	/**
	 * Deletes one main record by uid and then its table rows, or, without a uid, every table row
	 * under the "fkey" constraint; any other request throws NotImplementedException.
	 */
	public void delete(Data pConnection, String pQuery, Collection<? extends Object> pValues,
			Collection<FiltersTuple> pConstraints, IBusinessObjectHandler pBoHandler)
	{
		sLog.finest("Enter delete: " + pQuery + ", " + pValues);

		String appUid = pBoHandler.getApplicationUID();
		String formName = pBoHandler.getFormName();
		String recordUid = ConstraintUtils.getRecordUidFromConstraints(pConstraints);
		
		if (recordUid != null)
		{
			// The main document is removed first; its child rows are then located through the
			// "key" value of the business object held in the handler's context.
			deleteBoFromDB(appUid, formName, recordUid);
			//Delete Child records
			String recordId = null;
			Map<String, Object> bo = getBoFromHandler(pBoHandler);
			if (bo != null)
			{
				//get key from bo
				if (bo.get("key") != null)
				{
					// The cast requires "key" to be a String and throws ClassCastException
					// otherwise; without a key no child rows are deleted.
					recordId = String.class.cast(bo.get("key"));
				}
				
				if (recordId != null)
				{
					// Every helper handler names a table form; deleteTableRecordsFromDB removes
					// the rows categorised under recordId and recurses into their own helpers.
					Map<String, IBusinessObjectHandler> helpers = pBoHandler.getHelpersMap();
					Set<String> keys = helpers.keySet();
			    	for (String key : keys) {
			    		Object helper = helpers.get(key);
			    		if (helper instanceof IBusinessObjectHandler) {
			    			deleteTableRecordsFromDB((IBusinessObjectHandler)helper, appUid, recordId);
			    		}
			    	}
				}
			}
			
			return;
		}

		// most probably a helper/table form
		String fkey = findConstraintByKey(pConstraints, "fkey");
		// An empty fkey is treated the same as a missing one.
		if (fkey != null && !fkey.isEmpty())
		{
			deleteTableRecordsFromDB(pBoHandler, appUid, fkey);
			return;
		}

		throw new NotImplementedException();
	}

	/**
	 * Streams matching records into the select context: a single record by uid or owner, a paged
	 * and sorted list of main records (optionally filtered by DQL), or all rows of a table under
	 * one parent.
	 */
	public void selectAll(Data pConnection, String pQuery,
			Collection<? extends Object> pValues, int pFrom, int pTo,
			ISelectContext pSelectContext, Collection<FiltersTuple> pConstraints,
			IBusinessObjectHandler pBoHandler) throws FreedomException
	{
		sLog.finest("Enter selectAll: " + pQuery + ", " + pValues);
		// For draft queries the context receives no results, and finishedResults is not called
		// either.
		if (isQueryForDrafts(pConstraints)) {
			return;
		}

		finestLogConstraints(pConstraints);

		// The default "dbId" is translated by resortView into the createdOn column, giving
		// creation order.
		String sortBy = findConstraintByKey(pConstraints, "sortBy");

		if (sortBy == null)
		{
			// set default sort by creation time
			sortBy = "dbId";
		}

		String order = findConstraintByKey(pConstraints, "order");
		// Only the exact string "DESC" sorts descending; null, "desc" or any other value gives
		// ascending order.
		boolean sortAscending = !"DESC".equals(order);

		Set<String> restrictToColumns = getRestrictToColumns(pConstraints);

        // Without fkey the request targets main form records; with fkey it targets the table rows
        // of the parent whose key is fkey.
        String fkey = findConstraintByKey(pConstraints, "fkey");
        if (fkey == null)
        {
		    // it's a query by Form URL
		    String appUid = pBoHandler.getApplicationUID();
		    String formName = pBoHandler.getFormName();
		    String recordUid = ConstraintUtils.getRecordUidFromConstraints(pConstraints);
		    String ownerId = findConstraintByKey(pConstraints, "ownerid");
		    Collection<Map<String, Object>> boResults;
		    // The uid and owner branches yield at most one record, so the window logic below never
		    // reports more data for them.
		    if (recordUid != null)
		    {
			    // ?uid=xyz
			    Map<String, Object> bo = readBoFromDB(pBoHandler, appUid, formName, recordUid, null,
					    restrictToColumns);
			    boResults = new ArrayList<Map<String, Object>>();
			    if (bo != null)
			    {
				    boResults.add(bo);
			    }
		    }
		    else if (ownerId != null)
		    {
			    boResults = new ArrayList<Map<String, Object>>();
			    Map<String, Object> bo = readBoFromDB(pBoHandler, appUid, formName, null,
					    DUserUtils.convertLeapUserUidToDominoName(ownerId), getRestrictToColumns(pConstraints));
			    if (bo != null)
			    {
				    boResults.add(bo);
			    }
		    }
		    else
		    {
			    String query = null;
			    // When DQL catalog use is not allowed the query stays null and readBOsFromDB walks
			    // the whole sorted view.
			    if (NSFUtils.isBuildDqlCatalogAllowed())
			    {
				    query = DCRUDUtils.buildDqlQuery(
						    DCRUDUtils.getDeployedDatabase(appUid), pBoHandler, pConstraints);
			    }
    
			    // readBOsFromDB skips the first pFrom valid entries and returns up to pTo - pFrom
			    // + 1 records, one more than the window.
			    boResults = readBOsFromDB(pBoHandler, appUid, formName, query, null,
					    sortBy, sortAscending, pFrom, pTo, restrictToColumns);
		    }
		    Iterator<Map<String, Object>> rowsIterator = boResults.iterator();
    
		    // For pFrom 20 and pTo 30 the window is 10; a negative bound gives -1 and pFrom equal
		    // to pTo gives 0, and both disable the limit check below.
		    int windowSize = (pTo >= 0 && pFrom >= 0) ? (pTo - pFrom) : -1;
		    int count = 0;
		    while (rowsIterator.hasNext())
		    {
			    // With 11 records read for a window of 10, the first 10 are added and the 11th
			    // only sets hasNext, telling the client another page exists.
			    if ((windowSize > 0) && (count >= windowSize))
			    {
				    pSelectContext.setHasNext(true);
				    break;
			    }
			    pSelectContext.addResult(rowsIterator.next());
			    count++;
		    }
    
		    // Signals the end of this result set to the select context.
		    pSelectContext.finishedResults(null);
        }
        else
        {
            String appUid = pBoHandler.getApplicationUID();
            String tableFormName = pBoHandler.getFormName();
            // Table rows are never paged: readAllBOsFromDB reads every row under fkey, ordered by
            // stored row number where one exists.
            Collection<Map<String, Object>> boResults = readAllBOsFromDB(
                    pBoHandler, appUid, tableFormName, fkey, sortBy, sortAscending, restrictToColumns);
            for (Map<String, Object> map : boResults) {
            	pSelectContext.addResult(map);
            }
            pSelectContext.finishedResults(null);
        }
	}

	/**
	 * Returns the number of matching records, or -1 when the count is unknown or deliberately
	 * withheld; a limited scan that overflows also yields -1 rather than an error.
	 */
	public int selectCount(Data pConnection, String pCountQuery, String pResultName,
			Collection<? extends Object> pValues, Collection<FiltersTuple> pConstraints,
			IBusinessObjectHandler pBoHandler, ISelectContext pContext)
			throws FreedomException
	{
		sLog.finest("Enter selectCount: " + pCountQuery + ", " + pValues);

		// Draft queries report zero records, matching selectAll, which returns none for them.
		if (isQueryForDrafts(pConstraints)) {
			return 0;
		}

		String fkey = findConstraintByKey(pConstraints, "fkey");
		// Don't return a number >= 0 for sub-table views because on the client side, this will be interpreted
		// as the total count, resulting in paging the table data using the full count but the returned page
		// only containing a count of rows retrieved
		if (null != fkey)
		{
			return -1;
		}

		// A missing or non-numeric "maxToRetrieve" becomes -1, meaning no limit was requested.
		int maxToRetrieve = parseInteger(findConstraintByKey(pConstraints, "maxToRetrieve"), -1);
		if (false == isCountingEnabled() && -1 == maxToRetrieve)
		{
			return -1;
		}
		// The handler must extend BusinessObjectHandlerBase, otherwise this cast throws
		// ClassCastException.
		int maxScanEntries = ((BusinessObjectHandlerBase)pBoHandler).getConfig().getViewResponsesMaximumCount();
		// If we have a value for maxToRetrieve, set maxScanEntries to be at least maxToRetrieve + 1
		// so that we know there is more data if the returned count is equal to maxScanEntries.
		if (maxToRetrieve > -1 && maxScanEntries < maxToRetrieve + 1)
		{
			// For maxToRetrieve 500 and a configured maximum of 200, the scan limit becomes 501,
			// so a count of 501 shows there are more than 500 records.
			maxScanEntries = maxToRetrieve + 1;
		}

		Database db = DCRUDUtils.getDeployedDatabase(pBoHandler.getApplicationUID());
		DominoQuery dq = null;
		DocumentCollection col = null;

		String query = DCRUDUtils.buildDqlQuery(db, pBoHandler, pConstraints);

		if (StringUtils.isBlank(query)) {
			// With no filters the DQL in-clause selects every document of the view named after the
			// form.
			query = "in ('" + pBoHandler.getFormName() + "')";
		}
		else if (maxToRetrieve > -1)
		{
			// Don't set maxScanEntries when maxToRetrieve has a value and a DQL query is used
			maxScanEntries = -1;
		}

		try
		{
			dq = db.createDominoQuery();
			// A value of -1 leaves DQL's own scan limit in force.
			if (maxScanEntries > -1)
			{
				// Explicitly set MaxScanEntries before calling execute on query.
				dq.setMaxScanEntries(maxScanEntries);
			}
			col = dq.execute(query);
			// The size of the matched document collection is the count returned.
			return col.getCount();
		}
		catch (NotesException ex)
		{
			// 4854: the query exceeded the maximum scan entries
			if (4854 == ex.id)
			{
				sLog.debug("selectCount: Exceeded count of " + maxScanEntries);
				return -1;
			}
			// Every other Notes error is wrapped and propagated.
			throw new ServicesPlatformException(ex);
		}
		finally
		{
			// Runs on every return path, including the -1 returned from the catch block.
			NSFUtils.safeRecycle(col);
			NSFUtils.safeRecycle(dq);
		}
	}

	/**
	 * Writes one table row to the given document, or to a new one when pDoc is null; an existing
	 * document without an "fkey" in the business object is rejected before anything is written.
	 */
	public String executeUpdateTableRowDoc(Document pDoc, Map<String, Object> pBo, IBusinessObjectHandler pBoHandler)
	{
		if ((pDoc != null) && pBo.get("fkey") == null)
		{
			throw new NotImplementedException();
		}
		String appUid = pBoHandler.getApplicationUID();
		String formName = pBoHandler.getFormName();
		String fkey = (String) pBo.get("fkey");
		Integer rowNumber = null;

		// The row number must be an Integer when present; any other type throws
		// ClassCastException.
		if(pBo.get("$VoltTableRowNum") != null) {
			rowNumber = (Integer) pBo.get("$VoltTableRowNum");
		}

		// Returns the UNID of the saved row document; fkey becomes its "parentID".
		return saveTableRecordToDB(pBoHandler, pBo, fkey, appUid, formName, pDoc, rowNumber);
	}

	/**
	 * Updates only main form records addressed by "uid" and returns 1 as the affected row count;
	 * table rows and objects without a uid throw NotImplementedException.
	 */
	@Override
	public int executeUpdate(Data pConnection, String pQuery,
			Collection<? extends Object> pValues, Map<String, Object> pBo,
			Collection<FiltersTuple> pConstraints, IBusinessObjectHandler pBoHandler)
	{
		sLog.finest("Enter executeUpdate: " + pQuery + ", " + pValues);

		if (pBo.get("fkey") != null)
		{
			// it's a helper
			throw new NotImplementedException();
		}

		String recordUid = (String)pBo.get("uid");
		String appUid = pBoHandler.getApplicationUID();
		String formName = pBoHandler.getFormName();
		if (recordUid != null)
		{
			// it's a form, i.e. recordUid is used to fetch the domino doc
			saveMainRecordToDB(pBoHandler, pBo, recordUid, appUid, formName, false);
			return 1;
		}

		throw new NotImplementedException();
	}

	/**
	 * Creates a new document and returns its UNID: a table row when the business object carries
	 * "fkey", otherwise a main record, which requires a framework-supplied uid.
	 */
	@Override
	public String executeInsert(Data pConnection, String pQuery,
			Collection<? extends Object> pValues, Map<String, Object> pBo,
			IBusinessObjectHandler pBoHandler)
	{
		sLog.finest("Enter executeInsert: " + pQuery + ", " + pValues);

		String recordId = null;

		if (pBo.get("fkey") != null)
		{
			// it's a helper
			Integer rowNumber = null;
			String appUid = pBoHandler.getApplicationUID();
			String formName = pBoHandler.getFormName();
			String fkey = (String) pBo.get("fkey");

			if(pBo.get("$VoltTableRowNum") != null) {
				rowNumber = (Integer) pBo.get("$VoltTableRowNum");
			}

			// A null document makes saveTableRecordToDB create a fresh row document.
			recordId = saveTableRecordToDB(pBoHandler, pBo, fkey, appUid, formName, null, rowNumber);
		}
		else
		{
			// it's a form
			String recordUid = (String) pBo.get("uid");
			String appUid = pBoHandler.getApplicationUID();
			String formName = pBoHandler.getFormName();
			if (recordUid == null)
			{
				throw new NotImplementedException();
			}
			// pCreateNew true creates the document and later registers the uid-to-UNID mapping in
			// DUnidCache.
			recordId = saveMainRecordToDB(pBoHandler, pBo, recordUid, appUid, formName, true);
		}
		return recordId;
	}

	/**
	 * Creates or updates a main record document in a fixed order: system items, business object
	 * fields, metadata fields, access items, reminder data, save, then the cache entry; returns
	 * the document's UNID.
	 */
	private String saveMainRecordToDB(IBusinessObjectHandler pBoHandler, Map<String, Object> pBo,
			String pRecordUid, String pAppUid, String pFormName, boolean pCreateNew)
	{
		sLog.debug("Enter saveMainRecordToDB: " + pAppUid + ", " + pFormName + ", "
				+ pRecordUid + ", " + pCreateNew);
		Database db = DCRUDUtils.getDeployedDatabase(pAppUid);
		Document document = null;
		String recordId = null;

		try {
			String formAlias = pBoHandler.getFormUID();

			if (pCreateNew) {
				// The Form item holds the handler's form UID, not the form name passed in.
				document = db.createDocument();
				// the uid is supplied by the framework
				document.replaceItemValue("Form", formAlias);
				document.replaceItemValue("uid", pRecordUid);
			}
			else
			{
				// fetch the record Doc from the applicationSpecificDB
				document = DCRUDUtils.getDocumentByRecordUid(pAppUid, pFormName, pRecordUid);
				// An update whose uid matches no document fails instead of creating one.
				if (document == null)
				{
					throw new ServicesPlatformException(Messages.DCRUDService_NON_CLF_UpdateRecordNotFound);
				}
			}
			// stage
			document.replaceItemValue("stage", pBo.get("flow_state"));

			// invitecode
			document.replaceItemValue("invitecode", pBo.get("invitecode"));

			// draft_ownerid
			document.replaceItemValue("draft_ownerid", pBo.get("draft_ownerid"));

			// Business object fields are written after stage, invitecode and draft_ownerid, so a
			// handler field with one of those item names would overwrite them.
			boFieldsToDocument(pBoHandler, pBo, document);

			// add app BLF and CLF fields
			DCRUDUtils.updateAppDocMetaDataFields(document, pBo);
			// Access items are updated after all field values are written; the cast below requires
			// the handler to be a DBusinessObjectHandler whenever the controls report a change.
			DAppAccessUtils.updateForDynRoles(pBoHandler.getApplicationUID(), document);
			if(DAppAccessUtils.updateMainDocumentControls(pBoHandler.getApplicationUID(), document)) {
				((DBusinessObjectHandler) pBoHandler).setChangedMainDocSecurity(true);
			}
			  
			 // update the reminder refs info 
			  DReminderDataHandler remRefData = (DReminderDataHandler) RootModelImpl.sDataStoreFactory.getReminderRefData();
			  IReminderService remSer = ReminderServiceProvider.getDefaultReminderService();
			  // A null reference means the document carries no reminder data yet, which is the
			  // case for a newly created document.
			  IReminderRef remRef = remRefData.creatReminderRefFromDocument(null, pAppUid, document);
			  if (remRef == null) { //this is for a new created doc
				  remRef = new DReminderRefImpl("1",pAppUid, pBoHandler.getFormUID(), pRecordUid);
			  }
			  // The scenario tells the reminder service whether the record is new or updated when
			  // it recomputes the next check.
			  ReminderScenario remScenario = pCreateNew ? ReminderScenario.NEW : ReminderScenario.UPDATE;
			  IReminderRef newRef = remSer.getUpdatedReminderRef(remRef,pBoHandler,pBo,  remScenario);
			  // Reminder data is stored only when the service yields a next check time; otherwise
			  // any stored reminder data is cleared from the document.
			  if (newRef != null && newRef.getNextCheckTime() != null) {
				  remRefData.updateNextCheckData(newRef,document, false);
			  } else {
				  remRefData.clearReminderRefData(document);
			  }
			  
			 // as long as the doc is saved with no errors thrown, consider it saved
            document.save();
            // The UNID is read after save, and a non-null recordId marks success for the exit log.
            recordId = document.getUniversalID();
            
            // save the uid to the cache. 
            if (pCreateNew)
            	DUnidCache.get().addUnid(pAppUid, pRecordUid, recordId);
		}
        catch (NotesException ex)
        {
			// Parse errors come from date and time conversion in boFieldsToDocument; both kinds
			// surface as ServicesPlatformException.
			throw new ServicesPlatformException(ex);
		}
        catch (ParseException ex)
        {
			throw new ServicesPlatformException(ex);
		}
        finally
        {
			// recordId is still null here only when an exception is propagating.
			if (sLog.isDebugEnabled())
			{
				if (recordId == null)
				{
					sLog.debug("Exit saveMainRecordToDB. Record not saved.");
				}
				else
				{
					sLog.debug("Exit saveMainRecordToDB: " + recordId);
				}
			}
			// The document is recycled even on success; callers only get its UNID string.
			NSFUtils.safeRecycle(document);
        }
		return recordId;
	}

	/**
	 * Saves one table row whose parent key is pMainRecordKey, copying the parent's access controls
	 * and metadata onto it; returns the row document's UNID.
	 */
	public String saveTableRecordToDB(IBusinessObjectHandler pBoHandler, Map<String, Object> pBo, String pMainRecordKey,
			String pAppUid, String pTableFormName, Document pDocument, Integer pRowNumber)
	{
		sLog.debug("Enter saveTableRecordToDB: " + pAppUid + ", " + pTableFormName + ", " + pMainRecordKey);
		Database db = DCRUDUtils.getDeployedDatabase(pAppUid);
		Document document = null;
		String tableRecordId = null;
		Session elevatedSession = null;
		Database eDB = null;
		Document mainDocument = null;
		try
		{
			String formAlias = pBoHandler.getFormUID();
			// A null or empty form UID cannot be stored as the Form item, so the save is refused.
			if (formAlias==null || formAlias.isEmpty())
			{
				throw new ServicesPlatformException(Messages.DCRUDService_NON_CLF_UndefinedFormAlias);
			}
			// a compound form alias is reduced to its last token before storing it into the db
			if(formAlias.contains("::")) {
				// StringTokenizer splits on each ':' and skips empty tokens, so "app::Table" keeps
				// only "Table" and "a::b::c" keeps "c".
				StringTokenizer tokenizer = new StringTokenizer(formAlias, ":");
				while (tokenizer.hasMoreTokens()) {
					formAlias = tokenizer.nextToken();
				}
			}
			String recordUid = (String)pBo.get("uid");
			// A row without a uid gets a random UUID, so each saved row always carries one.
			if(recordUid == null || recordUid.isEmpty()) {
				recordUid = UUID.randomUUID().toString();
			}

			// A supplied document is reused and is also recycled in the finally block, so the
			// caller must not use it after this call.
			if (pDocument == null) {
				document = db.createDocument();
			} else {
				document = pDocument;
			}

			// add the application specific system fields
			document.replaceItemValue("parentID", pMainRecordKey);
			document.replaceItemValue("uid", recordUid);
			document.replaceItemValue("Form", formAlias);
			if(pRowNumber != null) {
				document.replaceItemValue("$VoltTableRowNum", pRowNumber);
			}
			// A hash supplied in the business object is written here but is replaced below by the
			// hash computed from the row values.
			if (pBo.containsKey("$VoltTableRowHash"))
			{
				String tableRowHash = (String)pBo.get("$VoltTableRowHash");
				if (tableRowHash != null)
				{
					document.replaceItemValue("$VoltTableRowHash", tableRowHash);
				}
			}
			
			// put the bo data into the record document
			boFieldsToDocument(pBoHandler, pBo, document);

			// Apply the same access control that have been applied to the main record for doc.
			mainDocument = db.getDocumentByUNID(pMainRecordKey);

			// The parent key is treated as the parent document's UNID.
			String mainDocUnid = null;
			if (mainDocument != null)
			{
				mainDocUnid = mainDocument.getUniversalID();
			}
			// When the current user's lookup yields no parent UNID, the parent is fetched again
			// through an elevated session on the same file path.
			if (StringUtils.isEmpty(mainDocUnid))
			{
				elevatedSession = NSFUtils.getElevatedSession();
				if (elevatedSession != null)
				{
					eDB = elevatedSession.getDatabase(null, db.getFilePath(), false);
					if (eDB != null)
					{
						mainDocument = NSFUtils.safeGetDocByUnid(eDB, pMainRecordKey);
					}
				}
			}

			// mainDocument can still be null here when even the elevated lookup finds nothing;
			// both copies receive it as is.
			DAppAccessUtils.copyAccessControlsFromMainToChildRecord(document, mainDocument);
			DCRUDUtils.copyAppDocMetaDataFields(mainDocument, document);


			// Store a hash of all of the row values as an item in the document.
			String rowValuesHash =	((DBusinessObjectHandler) pBoHandler).getBoValuesHash(pBo);
			// The stored hash is always recomputed from the current business object by the
			// handler, which must be a DBusinessObjectHandler.
			document.replaceItemValue("$VoltTableRowHash", rowValuesHash);

			// The parent is recycled before saving; the later safeRecycle in finally handles the
			// already recycled object again.
			NSFUtils.safeRecycle(mainDocument);
			// as long as the doc is saved with no errors thrown, consider it saved
			document.save();

			// A non-null id is what the exit log reports as a saved record.
			tableRecordId = document.getUniversalID(); // mark return value as signal that all was saved

		}
		catch (NotesException ex)
		{
			throw new ServicesPlatformException(ex);
		}
		catch (ParseException ex)
		{
			throw new ServicesPlatformException(ex);
		}
		finally
		{
			// The elevated database and session are released here along with the parent document.
			NSFUtils.safeRecycle(mainDocument);
			NSFUtils.safeRecycle(eDB);
			NSFUtils.safeRecycle(elevatedSession);
			if (sLog.isDebugEnabled())
			{
				if (tableRecordId == null)
				{
					sLog.debug("Exit saveTableRecordToDB. Record not saved.");
				}
				else
				{
					sLog.debug("Exit saveTableRecordToDB: " + tableRecordId);
				}
			}
			NSFUtils.safeRecycle(document);
		}

		return tableRecordId;
	}

	/**
	 * Copies each handler field from the business object into document items: null or blank values
	 * clear the item, strings are converted by data or UI type, attachment and name-picker maps
	 * are flattened, and large or rich text values get dedicated item kinds.
	 */
	@SuppressWarnings("unused")
	private void boFieldsToDocument(IBusinessObjectHandler pBoHandler, Map<String, Object> pBo,
			Document document) throws NotesException, ParseException
	{
		Database db = document.getParentDatabase();
		Set<String> fieldNames = pBoHandler.getFieldNames();
		boolean bIsNamesItem = false;
		boolean bIsRichTextItem = false;

		for (String fieldName: fieldNames)
		{
			Object boValue = pBo.get(fieldName);
			// A blank string is treated like null and clears the field.
			if (boValue == null ||
					(boValue instanceof String && StringUtils.isBlank((String) boValue)))
			{
				// Blank out the field; a MIME item is removed first
				if (document.hasItem(fieldName))
				{
					Item item = document.getFirstItem(fieldName);
					if (item != null)
					{
						int itemType = item.getType();
						// Only MIME items are removed before the value is set to null; other item
						// types are overwritten in place.
						if (itemType == Item.MIME_PART)
						{
							document.removeItem(fieldName);
						}
					}
				}
				document.replaceItemValue(fieldName, null);
				continue;
			}

			IDBTypeHandler fieldHandler = pBoHandler.getFieldHandler(fieldName);
			if (fieldHandler == null)
			{
				// This could be a blf field. They can be ignored.
				continue;
			}
			String uiType = fieldHandler.getUiType();

			if ("password".equals(uiType)) {
				continue; // no saving for password CLF fields
			}

			// The flags are reset per field so a previous field's item kind does not carry over.
			bIsNamesItem = false;
			bIsRichTextItem = false;

			if (boValue instanceof String)
			{
				String type = fieldHandler.getDataType();
				String stringValue = (String) boValue;

				// The selectMany UI type is checked before the data type, so it takes precedence
				// over any data type conversion.
				if (uiType.equals("selectMany")) {
					boValue = DCRUDUtils.selectManyStringToVector(boValue.toString());				
				} else if (type.equals("integer")) {
					// values are returned as a double always, so must convert
					Double d = new Double(stringValue);
					// The string is parsed as a double and truncated, so "12.7" becomes 12; a
					// non-numeric string throws NumberFormatException.
					boValue = new Long(d.longValue());
				} else if (type.equals("decimal")) {
					// values are returned as a double always
					boValue = new Double(stringValue);
				} else if (type.equals("date")) {
					boValue = getDateTimeDateOnly(db.getParent(), (String) boValue);
				} else if (type.equals("time")) {
					boValue = getDateTimeTimeOnly(db.getParent(), (String) boValue);
				} else if (type.equals("dateTime")) {
					boValue = getDateTime(db.getParent(), (String) boValue);
				} else if (type.equals("boolean")) {
					// Boolean values are always stored as 1 or 0 in the CLF field
					// values.
					if (DCRUDUtils.TRUE.equalsIgnoreCase(stringValue)) {
						boValue = "1";
					} else if (DCRUDUtils.FALSE.equalsIgnoreCase(stringValue)) {
						// Strings that match neither constant are written unchanged.
						boValue = "0";
					}
				} else if (uiType.equals("richTextArea")) {
					bIsRichTextItem = true;
					((RichTextFieldHandler)fieldHandler).tokenizeLocalAttachments(pBo, pBoHandler);
					// tokenizeLocalAttachments may rewrite the value in pBo, so it is read again
					// after the call.
					boValue = pBo.get(fieldName);
				}
			}
			else if (boValue instanceof Map)
			{
				// Map values of any other UI type are skipped, leaving the existing item
				// untouched.
				if (!"attachment".equals(uiType) && !"namePicker".equals(uiType))
					continue;
				Map<String, String> map = (Map<String, String>)boValue;
				if ("attachment".equals(uiType))
				{
					// An attachment becomes a three-value item in the order uid, fileName, id.
					Vector<String> values =	new Vector<String>();
					values.add(map.get("uid"));
					values.add(map.get("fileName"));
					values.add(map.get("id"));
					boValue=values;
				}
				else
				{
					boValue = map.get("id"); //not double item for names
					bIsNamesItem = true;
				}
			}
			else if (boValue instanceof Date)
			{
				// The value is a java.sql.Date; only the "date" data type converts it to a
				// date-only DateTime, and other types store the Date object as given.
				Date dateObj = (Date)boValue;
				String type = fieldHandler.getDataType();

				if (type.equals("date")) {
					boValue = getDateTimeDateOnly(db.getParent(), dateObj);
				}
			}

			// Rich text is stored as a fresh MIME entity holding the HTML, replacing any existing
			// item of that name.
			if (bIsRichTextItem)
			{
				if (document.hasItem(fieldName))
				{
					document.removeItem(fieldName);
				}
				MIMEEntity me = document.createMIMEEntity(fieldName);
				me.encodeContent(1729);
				Stream stream = db.getParent().createStream();
				stream.writeText((String)boValue);
				me.setContentFromText(stream, "text/html;charset=UTF-8", 1729);
				NSFUtils.safeRecycle(me);
			}
			else if (boValue instanceof String && ((String)boValue).length() > 512)
			{
				// Strings longer than 512 characters are not summary data: 600 characters give a
				// non-summary text item, while 25000 characters (20480 or more) give a rich text
				// item.
				if (((String)boValue).length() >= 20480)
				{
					if (document.hasItem(fieldName))
					{
						document.removeItem(fieldName);
					}
					RichTextItem rtItem = document.createRichTextItem(fieldName);
            		rtItem.appendText((String)boValue);
            		NSFUtils.safeRecycle(rtItem);
				}
				else
				{
					Item item = document.replaceItemValue(fieldName, boValue);
					item.setSummary(false);
					NSFUtils.safeRecycle(item);
				}
			}
			else if (bIsNamesItem) {
				// The names flag marks the item as holding a Domino name, from the map's "id".
				Item dataItem = document.replaceItemValue(fieldName, boValue);
				if (bIsNamesItem) {
					dataItem.setNames(true);
				}
				NSFUtils.safeRecycle(dataItem);
			}
			else
			{
				document.replaceItemValue(fieldName, boValue);
			}
			// DateTime values created during conversion are released once written.
			if (boValue != null && (boValue instanceof DateTime))
			{
				NSFUtils.safeRecycle((DateTime) boValue);
			}
		}
	}

	/**
	 * Force-deletes the main record document with the given uid and drops its cache entry; on a
	 * Notes error it retries through an elevated session only when the current user lacks the
	 * delete-documents privilege, otherwise it rethrows.
	 */
	private void deleteBoFromDB(String pAppUid, String pFormName, String pRecordUid)
	{
		sLog.debug("Enter deleteBoFromDB: " + pAppUid + ", " + pFormName + ", " + pRecordUid);
		Document document = null;
		Session elevatedSession = null;
		Database eDB = null;
		boolean docDeleted = false;
		String docUnid = null;
		try
		{
			document = DCRUDUtils.getDocumentByRecordUid(pAppUid, pFormName, pRecordUid);
			if (document == null)
			{
				throw new ServicesPlatformException(Messages.DCRUDService_NON_CLF_DeleteRecordNotFound);
			}
			docUnid = document.getUniversalID();
			
			DReminderDataHandler remRefData = (DReminderDataHandler) RootModelImpl.sDataStoreFactory.getReminderRefData();			
			remRefData.creatReminderRefFromDocument(null, pAppUid, document);
			
			boolean forceDeletion = true;
			// Passing true deletes the document even if it was modified by someone else after it
			// was opened.
			docDeleted = document.remove(forceDeletion);
			if (!docDeleted)
			{
				// A false result from remove is reported as a delete failure, and the cache entry
				// is kept.
				throw new ServicesPlatformException(Messages.DCRUDService_NON_CLF_DeleteRecordFailure);
			}
			//clean the cache entry
			DUnidCache.get().removeUnid(pAppUid, pRecordUid);
			
		}
		catch (NotesException ex)
		{
			// Try to remove the document using an elevated session if we have insufficient access
			try
			{
				Database db = DCRUDUtils.getDeployedDatabase(pAppUid);
				// The privileges are those of the effective user of the session that owns the
				// deployed database.
				int privs = db.queryAccessPrivileges(db.getParent().getEffectiveUserName());
				// A zero bit for PRIV_DELETE_DOCS means the current user may not delete documents,
				// which is the only case handled by elevation.
				if (0 == (privs & ACL.PRIV_DELETE_DOCS))
				{
					elevatedSession = NSFUtils.getElevatedSession();
					if (elevatedSession != null)
					{
						eDB = elevatedSession.getDatabase(null, db.getFilePath(), false);
					}
					if (eDB != null)
					{
						// The document is reopened by the UNID captured before the first removal
						// attempt.
						document = NSFUtils.safeGetDocByUnid(eDB, docUnid);
					}
					sLog.debug("Trying to remove the document with an elevated session");
					docDeleted = document.remove(true);
					if (!docDeleted)
					{
						throw new ServicesPlatformException(Messages.DCRUDService_NON_CLF_DeleteRecordFailure, ex);
					}
				}
				else
				{
					// With the delete privilege present, the original Notes error is not an access
					// problem and is rethrown wrapped.
					throw new ServicesPlatformException(ex);
				}
			}
			catch (NotesException innerNEx)
			{
				throw new ServicesPlatformException(innerNEx);
			}
		}
		finally
		{
			sLog.debug("Exit deleteBoFromDB.");
			NSFUtils.safeRecycle(document);
			NSFUtils.safeRecycle(eDB);
			NSFUtils.safeRecycle(elevatedSession);
		}
	}

	/**
	 * Deletes every row of a table form under one parent key and recurses into nested helper
	 * tables, using each removed row's UNID as the key for its own children.
	 */
	private void deleteTableRecordsFromDB(IBusinessObjectHandler pTableHandler, String pAppUid, String pFKey) {
		sLog.debug("Enter deleteTableRecordsFromDB: "
				+ pAppUid + ", " + pTableHandler.getFormName() + ", " + pFKey);

		Database db = DCRUDUtils.getDeployedDatabase(pAppUid);

		int privs;
		View view = null;
		String tableForm;	
		Session elevatedSession = null;
		Database eDB = null;
		try
		{
			tableForm = pTableHandler.getFormName();

			// Without the delete documents privilege, the records are deleted
			// using an elevated session.
			privs = db.queryAccessPrivileges(db.getParent().getEffectiveUserName());
			// Without the delete-documents privilege the deletion runs against the same file
			// opened through an elevated session.
			if (0 == (privs & ACL.PRIV_DELETE_DOCS)) {
				elevatedSession = NSFUtils.getElevatedSession();
				if (elevatedSession != null) {
					String appFileName = db.getFilePath();
					eDB = elevatedSession.getDatabase(null, appFileName, false);
					// Replacing db makes the view and every document below open with the elevated
					// rights.
					db = eDB;
				}
			}
			view = db.getView(tableForm);
			// Auto update is turned off so the view is not refreshed while entries are being
			// removed.
			view.setAutoUpdate(false);

			ViewNavigator navigator = view.createViewNavFromCategory(pFKey);
			ViewEntry entry = navigator.getFirst();

			while (entry != null) {
				// The next entry is fetched before the current document is deleted, so navigation
				// continues past the removed row.
				ViewEntry nextEntry = navigator.getNext();
				Document document = entry.getDocument();

				if (document != null) {
					String recordId = document.getUniversalID();
					boolean forceDeletion = true;
					boolean docDeleted = document.remove(forceDeletion);
					if (!docDeleted)
					{
						throw new ServicesPlatformException(Messages.DCRUDService_NON_CLF_DeleteRecordFailure);
					} else {
						// Now, delete all of this row's child records
				        Map<String, IBusinessObjectHandler> helpers = pTableHandler.getHelpersMap();
				    	Set<String> keys = helpers.keySet();
				    	for (String key : keys) {
				    		Object helper = helpers.get(key);
				    		if (helper instanceof IBusinessObjectHandler) {
				    			// Nested table rows of this row are categorised under its UNID, so
				    			// they are removed after the row itself.
				    			deleteTableRecordsFromDB((IBusinessObjectHandler)helper, pAppUid, recordId);
				    		}
				    	}
					}
				}
				// Each entry is recycled once its successor is known.
				entry.recycle();
				entry = nextEntry;
			}
		}
		catch (NotesException ex)
		{
	    	throw new ServicesPlatformException(ex);
		}
		finally
		{
			sLog.debug("Exit deleteTableRecordsFromDB.");
			NSFUtils.safeRecycle(view);
			NSFUtils.safeRecycle(eDB);
			NSFUtils.safeRecycle(elevatedSession);
		}
	}

	/**
	 * Reads every row of a table form under pFKey: no DQL query, starting at 0 with pTo -1, which
	 * removes the upper bound.
	 */
	private List<Map<String, Object>> readAllBOsFromDB(IBusinessObjectHandler pBoHandler,
			String pAppUid, String pFormName, String pFKey, String pSortBy, boolean pSortAscending,
			Set<String> pRestrictToColumns)
	{
		return readBOsFromDB(pBoHandler, pAppUid, pFormName, null, pFKey, pSortBy, pSortAscending,
				0, -1, pRestrictToColumns);
	}

	/**
	 * Reads records from the view named pFormName in one of three modes: DQL results intersected
	 * with the sorted view, rows under a parent category, or the whole sorted view; the first
	 * pFrom valid entries are skipped and at most pTo - pFrom + 1 are returned when pTo is
	 * non-negative.
	 */
	private List<Map<String, Object>> readBOsFromDB(IBusinessObjectHandler pBoHandler,
			String pAppUid, String pFormName, String pQuery, String pFKey, String pSortBy,
			boolean pSortAscending, int pFrom, int pTo, Set<String> pRestrictToColumns)
	{
		sLog.debug("Enter readBOsFromDB: " + pAppUid + ", " + pFormName + ", " + pFKey);
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();

		// table rows with a row number, ordered by that number
		TreeMap<Integer, Map<String, Object>> tempResults = new TreeMap<Integer, Map<String, Object>>();

		Database db = DCRUDUtils.getDeployedDatabase(pAppUid);
		DocumentCollection dc = null;
		View view = null;

		// A negative start index is rejected before any database access.
		if (pFrom < 0)
		{
			throw new ServicesPlatformException(Messages.DCRUDService_NON_CLF_UnexpectedStartIndex);
		}

		DominoQuery dq = null;
		ViewNavigator navigator = null;
		ViewEntryCollection vc = null;
		try
		{
			view = db.getView(pFormName);
			// The view is refreshed once and then frozen so the walk sees a stable index.
			view.refresh();

			view.setAutoUpdate(false);

			boolean isTableRows = false;
			// The DQL query runs only when it is non-blank and the view has at least one entry.
			if (StringUtils.isNotBlank(pQuery) && view.getAllEntries().getCount() > 0) {
				dq = db.createDominoQuery();
				dc = dq.execute(pQuery);
				if (dc != null) {
					sLog.debug("readBOsFromDB. Query result count: " + dc.getCount());
				}
			}

			// set up the nav for this view; first by key or all
			if (dc != null) {
				// A query that matched nothing leaves both navigator and vc null, so the result is
				// empty and the fkey branch is not tried.
				if (dc.getCount() > 0) {
					resortView(view, pSortBy, pSortAscending);
					vc = view.getAllEntries();
					// Intersecting keeps only view entries whose documents the query matched, in
					// the view's resorted order.
					vc.intersect(dc, true);
					sLog.debug("readBOsFromDB. Entry count after intersect: " + vc.getCount());
				}
			} else if (pFKey != null && !pFKey.isEmpty()) {
				// Category rows are not resorted; their order comes from stored row numbers
				// further down.
				isTableRows = true;
				// have a fkey to get child records for a parent in the Records view
				navigator = view.createViewNavFromCategory(pFKey);
			} else {
				resortView(view, pSortBy, pSortAscending);
				navigator = view.createViewNav();
			}

			if (null != navigator || null != vc) {

				if (null != navigator) {
					// For pTo 30 the navigator caches 30 entries instead of 100.
					int cacheSize = 100;

					// if pTo is less than the default cache size then
					// we only need to cache the requested amount of entries
					if (pTo >= 0 && cacheSize > pTo) {
						cacheSize = pTo;
					}
					navigator.setCacheSize(cacheSize);
				}

				ViewEntry currEntry = null;

				if(vc == null) {
					currEntry = navigator.getFirst();
				} else {
					currEntry = vc.getFirstEntry();
				}

				int count = 0;
				int boCount = 0;

				for ( ; currEntry != null; ) {

					// Entries for which isValid is false are neither counted toward pFrom nor
					// returned.
					if (currEntry.isValid()) {
						count++;
						// For pFrom 20, valid entries 1 to 20 are skipped and the 21st is the
						// first one converted.
						if (count > pFrom) {
							Map<String, Object> bo = entryToBO(pBoHandler , view, currEntry, pRestrictToColumns);
							if (isTableRows) {
								// $VoltTableRowNum gives the row position in the table
								Integer rowNumber = -1;

								// check if there is a row number present
								if(bo.containsKey("$VoltTableRowNum")) {
									Object o = bo.get("$VoltTableRowNum");
									if(o!=null && o instanceof Integer)
										rowNumber = (Integer) o;

									// remove the row number - don't want it in the client's bo data
									bo.remove("$VoltTableRowNum");
								}

								// look to see if there is a sorted row number attached, if so, add it in at that index
								if(rowNumber != -1) {
									// Rows are keyed by row number in a TreeMap, so they come out
									// sorted and a later row with the same number replaces an
									// earlier one.
									tempResults.put(rowNumber, bo);
								} else {
									results.add(bo);
								}
							} else {
								results.add(bo);
							}

							boCount++;
						}
					}
					// pTo < 0 means get all data
					if (pTo >= 0 && boCount > (pTo - pFrom))
					{
						// For pFrom 20 and pTo 30 the loop stops after 11 records; selectAll uses
						// the 11th only to detect that more data exists.
						break;
					}

					ViewEntry nextEntry;
					if(vc == null) {
						nextEntry = navigator.getNext();
					} else {
						nextEntry = vc.getNextEntry();
					}
					currEntry.recycle();
					currEntry = nextEntry;
				}

			}
			// Rows without a row number come first, in view order, followed by the numbered rows
			// in ascending number.
			if (isTableRows) {
				// add the table rows in the order of their row numbers
				results.addAll(tempResults.values());
			}
		}
		catch (NotesException ex)
		{
			throw new ServicesPlatformException(ex);
		}
		catch (ParseException ex)
		{
			throw new ServicesPlatformException(ex);
		}
		finally
		{
			sLog.debug("Exit readBOsFromDB.");
			NSFUtils.safeRecycle(dc);
			NSFUtils.safeRecycle(dq);
			NSFUtils.safeRecycle(view);
		}

		return results;
	}

	/**
	 * Reads one document by record uid, or by owner when no uid is given, and converts it with
	 * documentToBO; returns null when neither key is given or no document matches.
	 */
	private Map<String, Object> readBoFromDB(IBusinessObjectHandler pBoHandler, String pAppUid,
			String pFormName, String pRecordUid, String pOwnerId, Set<String> pRestrictToColumns)
	{
		sLog.debug("Enter readBoFromDB: " + pAppUid + ", " + pFormName + ", " + pRecordUid + ", " + pOwnerId);
		Document document = null;
		Map<String, Object> rawResultBO = null;
		try
		{
			if (pRecordUid != null)
			{
				document = DCRUDUtils.getDocumentByRecordUid(pAppUid, pFormName, pRecordUid);
			}
			else if (pOwnerId != null)
			{
				document = getDocumentByOwnerId(pAppUid, pFormName, pOwnerId);
			}

			if (document != null)
			{
				rawResultBO = documentToBO(pBoHandler, document, pRestrictToColumns);
			}
		}
		catch (NotesException ex)
		{
			throw new ServicesPlatformException(ex);
		}
		catch (ParseException ex)
		{
			throw new ServicesPlatformException(ex);
		}
		finally
		{
			if (sLog.isDebugEnabled())
			{
				if (rawResultBO == null)
				{
					sLog.debug("Exit readBoFromDB. Record not found.");
				}
				else
				{
					sLog.debug("Exit readBoFromDB: " + rawResultBO.get("id"));
				}
			}
			NSFUtils.safeRecycle(document);
		}
		return rawResultBO;
	}

	/**
	 * Builds a raw item map from one view entry's column values, keyed by each column's item name,
	 * and reads from the document only when a column cannot hold the full value; also adds
	 * "$VoltTableRowNum" when the document has a numeric one.
	 */
	private Map<String, Object> entryToBO(IBusinessObjectHandler pBoHandler, View pView, ViewEntry pEntry,
			Set<String> pRestrictToColumns) throws NotesException, ParseException
	{
		Document document = null;

		Map<String, Object> rawResultBO = new HashMap<String, Object>();
		Session session = pView.getParent().getParent();

		try
		{
			// Add in the ID field - it's the UNID of the Domino document
			rawResultBO.put("id", pEntry.getUniversalID());
			// Column values line up with the view's columns, whose getColumn index is 1-based, so
			// value i belongs to column i+1.
			Vector colVals = pEntry.getColumnValues();
			for (int i=0; i<colVals.size(); i++)
			{
				Object value = colVals.get(i);
				ViewColumn col = pView.getColumn(i+1);
				String key = col.getItemName();
				NSFUtils.safeRecycle(col);
				IDBTypeHandler fieldHandler  = pBoHandler.getFieldHandler(key);
				 if (fieldHandler != null)
				 {
					String uitype = fieldHandler.getUiType();
					// An empty textArea column is read from the document instead, taking the
					// unformatted text when the item is rich text.
					if (uitype.equals("textArea") && ((value instanceof String && ((String)value).length() == 0))) {
						// Empty column value: read the field from the document
						if (document == null) {
							document = pEntry.getDocument();
						}
						Item item = document.getFirstItem(key);
						if (item != null) {
							if (item.getType() == Item.RICHTEXT)
							{
								value = ((RichTextItem)item).getUnformattedText();
							}
							else
							{
								value = document.getItemValueString(key);
							}
							NSFUtils.safeRecycle(item);
						}
					} else if (uitype.equals("richTextArea")) {
						// Read the HTML part of a MIME item from the document
						if (document == null) {
							document = pEntry.getDocument();
						}
						Item item = document.getFirstItem(key);
						if (item != null && item.getType() == Item.MIME_PART) {
							MIMEEntity mimeEntity = item.getMIMEEntity();
							// Walks the MIME entities until a text/html part is found; when none
							// exists, the column value is kept.
							while (mimeEntity != null) {
								String contentType    = mimeEntity.getContentType();
								String contentSubType = mimeEntity.getContentSubType();
								if ("text".equalsIgnoreCase(contentType) && "html".equalsIgnoreCase(contentSubType)) {
									break;
								}
								MIMEEntity nextEntity = mimeEntity.getNextEntity();
								mimeEntity.recycle();
								mimeEntity = nextEntity;
							}
							if (mimeEntity != null) {
								value = mimeEntity.getContentAsText();
							}
						}
					}		 
				}
				// itemValueToBo applies the column restriction and type conversion before adding
				// the value.
				DCRUDUtils.itemValueToBo(session, pBoHandler, pRestrictToColumns, key, value, rawResultBO);

				// The document is opened lazily and reused for all columns; it is recycled once in
				// the finally block.
				if (document == null) {
					document = pEntry.getDocument();
				}
				// Add the "VoltTableRowNum" to the result
				Item ri = document.getFirstItem("$VoltTableRowNum");
				Integer rowNumber = new Integer(-1);
				// The row number is added only when the item holds numbers; the value is -1
				// otherwise and is then not added.
				if(ri != null && ri.getType() == Item.NUMBERS) {

					rowNumber = ri.getValueInteger();
					NSFUtils.safeRecycle(ri);
					rawResultBO.put("$VoltTableRowNum", rowNumber);
				}
				
				// Domino DateTime and Name values are recycled after conversion.
				if (value != null)
				{
					if (value instanceof DateTime)
					{
						NSFUtils.safeRecycle((DateTime) value);
					}
					else if (value instanceof Name)
					{
						NSFUtils.safeRecycle((Name) value);
					}
				}
			}
		} finally
		{
			NSFUtils.safeRecycle(document);
		}
		return rawResultBO;
	}

	/**
	 * Converts every item of a document into the raw map, skipping items with blank names or names
	 * starting with "$", so system items such as "$VoltTableRowNum" never appear here.
	 */
	@SuppressWarnings("unused")
	public Map<String, Object> documentToBO(IBusinessObjectHandler pBoHandler,
			Document pDocument, Set<String> pRestrictToColumns)
			throws NotesException, ParseException
	{
		Map<String, Object> rawResultBO = new HashMap<String, Object>();
		Session session = pDocument.getParentDatabase().getParent();
		// Add in the ID field - it's the UNID of the Domino document
		rawResultBO.put("id", pDocument.getUniversalID());
		Vector items = pDocument.getItems();
		for (int i=0; i<items.size(); i++)
		{
			Item item = (Item) items.get(i);

			String key = item.getName();
			if (StringUtils.isBlank(key)  || key.startsWith("$")) {
				// Can ignore fields with a blank name or system fields
				continue;
			}
			Object value = null;
			// Rich text yields its unformatted text; a MIME item yields the content of its first
			// text/html part, or null when none is found.
			if (item.getType() == Item.RICHTEXT)
			{
				value = ((RichTextItem)item).getUnformattedText();
			}
			else if (item.getType() == Item.MIME_PART)
			{
				MIMEEntity mimeEntity = item.getMIMEEntity();
				while (mimeEntity != null) {
					String contentType    = mimeEntity.getContentType();
					String contentSubType = mimeEntity.getContentSubType();
					if ("text".equalsIgnoreCase(contentType) && "html".equalsIgnoreCase(contentSubType)) {
						break;
					}
					MIMEEntity nextEntity = mimeEntity.getNextEntity();
					mimeEntity.recycle();
					mimeEntity = nextEntity;
				}
				if (mimeEntity != null) {
					value = mimeEntity.getContentAsText();
				}
			}
			else
			{
				Vector values = item.getValues();
				value = values;
				// A one-element vector is unwrapped, so ["a"] becomes "a", while ["a","b"] and an
				// empty vector stay as vectors.
				if (values != null && (1 == values.size())) {
					value = values.get(0);
				}
			}
			NSFUtils.safeRecycle(item);
			IDBTypeHandler fieldHandler = pBoHandler.getFieldHandler(key);
			// Rich text field values pass through link verification before conversion.
			if (fieldHandler instanceof RichTextFieldHandler)
			{
				if (value != null)
				{
					value = ((RichTextFieldHandler)fieldHandler).verifyRichTextInternalLinks("1", value.toString(), pBoHandler);
				}
			}
			DCRUDUtils.itemValueToBo(session, pBoHandler, pRestrictToColumns, key, value, rawResultBO);
		}
		return rawResultBO;
	}

	/**
	 * Splits the "columns" constraint on whitespace, so " name  age " gives {name, age}; a missing
	 * or blank constraint gives an empty set.
	 */
	private Set<String> getRestrictToColumns(Collection<FiltersTuple> pConstraints)
	{
		Set<String> result = new HashSet<String>();
		String s = findConstraintByKey(pConstraints, "columns");
		if (null != s && s.trim().length() > 0)
		{
			String[] constraints = s.trim().split("\\s+");
			for (String constraint : constraints)
			{
				if (constraint.trim().length() > 0)
				{
					result.add(constraint.trim());
				}
			}
		}
		return result;
	}

	private void resortView(View pView, String pSortBy, boolean pSortAscending)
	{
		// Framework sort keys are translated to view column names; any other key is used as the
		// column name unchanged.
		String name = pSortBy;

		// some translation
		if (pSortBy.equalsIgnoreCase("dbId") ||
				pSortBy.equalsIgnoreCase("creationTime"))
			name = "createdOn";
		else if (pSortBy.equalsIgnoreCase("flowState"))
			name = "stage"; // flow state is in the "stage" column
		else if (pSortBy.equalsIgnoreCase("itemAuthor"))
			name = "createdBy";
		else if (pSortBy.equalsIgnoreCase("updater"))
			name = "modifiedBy";
		else if (pSortBy.equalsIgnoreCase("lastUpdated"))
			name = "modifiedOn";

		// fall back to sorting by the "createdOn" column if the column cannot be sorted
		Exception ex = null;
		try {
			pView.resortView(name, pSortAscending);
		} catch (NotesException e) {
			ex = e;
		}
		// When the requested column cannot be sorted, the view falls back to createdOn ascending,
		// whatever order was requested; a failure there too leaves the view as it was.
		if (ex != null) {
			sLog.debug("resortView. Cannot sort column " + name + " in "
					+ (pSortAscending ? "ascending" : "descending")
					+ " order. " + ex.getMessage());
			try {
				pView.resortView("createdOn", true);
			} catch (NotesException ignore) {
				// ignore
			}
		}
	}

	private void finestLogConstraints(Collection<FiltersTuple> pConstraints)
	{
		// Returns early so the constraint loop only runs when finest logging is active.
		if (!sLog.isLoggable(Level.FINEST))
		{
			return;
		}
		sLog.finest("Enter finestLogConstraints.");
		if (pConstraints != null)
		{
			for (FiltersTuple tuple: pConstraints) {
				sLog.finest("finestLogConstraints. Tuple operator: "
						+ tuple.getOperator());
				Collection<ConstraintFilter> filters = tuple.getFilters();
				for (ConstraintFilter filter: filters)
				{
					sLog.finest("finestLogConstraints. Filter: "
							+ filter.getKey() + " " + filter.getOperator() + " "
							+ filter.getValue());
				}
			}
		}
		sLog.finest("Exit finestLogConstraints.");
	}

	private String findConstraintByKey(Collection<FiltersTuple> pConstraints, String pKey)
	{
		// Matches only filters whose operator is "equals".
		return findConstraintByKey(pConstraints, pKey, "equals");
	}

	private String findConstraintByKey(Collection<FiltersTuple> pConstraints, String pKey, String pOperator)
	{
		if (pConstraints != null)
		{
			for (FiltersTuple tuple: pConstraints)
			{
				Collection<ConstraintFilter> filters = tuple.getFilters();
				for (ConstraintFilter filter: filters)
				{
					// The first matching filter across all tuples wins; its value must be a String
					// or the cast throws.
					if (filter.getKey().equals(pKey) &&
							filter.getOperator().equals(pOperator))
					{
						return (String)filter.getValue();
					}
				}
			}
		}
		return null;
	}

	private boolean isQueryForDrafts(Collection<FiltersTuple> pConstraints)
	{
		if (pConstraints != null) {
			for (FiltersTuple tuple: pConstraints) {
				Collection<ConstraintFilter> filters = tuple.getFilters();
				for (ConstraintFilter filter: filters) {
					// A draft query is one filtering draft_ownerid with either "equalsEmbed" or
					// "notequals".
					if (filter.getKey().equals("draft_ownerid") && filter.getOperator().equals("equalsEmbed")) {
						return true;
					}
					if (filter.getKey().equals("draft_ownerid") && filter.getOperator().equals("notequals")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static Map<String, Object> getBoFromHandler(IBusinessObjectHandler pBoHandler) {
        // Only a DBusinessObjectHandler carries a context business object; any other handler
        // yields null, which makes delete skip the child rows.
        if (pBoHandler instanceof DBusinessObjectHandler) {                    
        	return DBusinessObjectHandler.class.cast(pBoHandler).getBoFromContext();
        }
        return null;
	}

	private static DateTime getDateTimeDateOnly(Session session, String yyyy_MM_dd) throws NotesException {
		return DCRUDUtils.getDateTimeDateOnly(session, yyyy_MM_dd);
	}

	private static DateTime getDateTimeTimeOnly(Session session, String hh_mm) throws NotesException, ParseException {
		return DCRUDUtils.getDateTimeTimeOnly(session, hh_mm);
	}

	private static DateTime getDateTime(Session session, String yyyy_MM_dd_HH_mm) throws NotesException, ParseException {
		return DCRUDUtils.getDateTime(session, yyyy_MM_dd_HH_mm);
	}

	private static DateTime getDateTimeDateOnly(Session pSession, Date pDateObj) throws NotesException
	{
		DateTime datetime = pSession.createDateTime(pDateObj);
		// setAnyTime drops the time part so only the date is stored.
		datetime.setAnyTime();

		return datetime;
	}

	private int parseInteger(String pString, int pDefaultValue)
	{
		int value = pDefaultValue;
		if (!StringUtils.isBlank(pString))
		{
			try
			{
				// Blank or non-numeric input, including surrounding spaces such as " 5", keeps the
				// default.
				value = Integer.parseInt(pString);
			}
			catch (NumberFormatException nfe)
			{
				// Ignore
			}
		}
		return value;
	}

	private static boolean isCountingEnabled()
	{
		FeatureSettings settings = RootModelImpl.sConfig.getFeatureSettings();
		IUser user = DUserUtils.getCurrentUser();
		// Counting is a feature switch evaluated for the current user's display name.
		return settings.isFeatureEnabled(FeatureSettings.Feature.VIEW_DATA_COUNT_RECORDS, user.getDisplayName());
	}

	/**
	 * Returns the first document in the form's view whose createdBy column exactly matches the
	 * owner name, or null; the caller owns and recycles the returned document.
	 */
	private static Document getDocumentByOwnerId(String pAppId, String pFormName, String pOwnerId) throws NotesException
	{
		Database db = DCRUDUtils.getDeployedDatabase(pAppId);
		View view = null;
		Document document = null;
		try
		{
			view = db.getView(pFormName);
			view.refresh();
			view.setAutoUpdate(false);
			// Sorting by createdBy makes that column the key searched by getEntryByKey.
			view.resortView("createdBy");

			ViewEntry entry = view.getEntryByKey(pOwnerId, true);
			if (null != entry)
			{
				document = entry.getDocument();
			}
		}
		finally
		{
			NSFUtils.safeRecycle(view);
		}
		return document;
	}
}
