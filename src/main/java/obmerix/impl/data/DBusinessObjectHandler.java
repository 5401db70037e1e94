/*
 * Stores form records as Notes documents. The main record is written through the CRUD service's
 * update or insert statements. Each table field is a list of row maps, handled by a helper handler
 * and stored as separate row documents that point to their parent. On update, the incoming values
 * are hashed and the main statement is skipped when the hash equals the last one saved by this
 * instance. Row documents are then matched to incoming rows by position: matching ones are
 * updated, extra rows inserted and surplus documents deleted with their children. The saved hash
 * and the main-document security flag carry over between calls; the flag forces row rewrites.
 */
package obmerix.impl.data;

import com.ibm.form.nitro.datastore.model.Data;
import com.ibm.form.nitro.datastore.model.IMember;
import com.ibm.form.nitro.datastore.model.IStage;
import com.ibm.form.nitro.service.data.FiltersTuple;
import com.ibm.form.nitro.service.data.IBusinessObjectHandler;
import com.ibm.form.nitro.service.data.IBusinessObjectHandlerTemplate;
import com.ibm.form.nitro.service.data.IDBTypeHandler;
import com.ibm.form.nitro.service.data.IDataEventHandler;
import com.ibm.form.nitro.service.data.IWhereClause;
import com.ibm.form.nitro.service.data.UpdateOptions;
import com.ibm.form.nitro.service.model.IRootModel;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.freedom.FreedomException;
import com.ibm.freedom.service.data.connection.IFreedomConnectionFactory;
import com.ibm.hrl.groovybase.BusinessObjectHandler;
import com.ibm.hrl.groovybase.BusinessObjectHandlerBase;
import com.ibm.hrl.groovybase.types.NameHandler;

import obmerix.impl.datastore.DStageData;
import obmerix.util.DCRUDUtils;
import obmerix.util.DUserUtils;
import obmerix.util.NSFUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lotus.domino.ACL;
import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewEntry;

import org.apache.commons.lang.StringUtils;

public class DBusinessObjectHandler extends BusinessObjectHandler
{
	/**
	 * Hash of the values from the previous update on this instance. It is null until the first
	 * update, and a matching hash lets the next update skip the main statement.
	 */
	private String mPrevSavedValuesHash = null;
	/**
	 * When true, updateTableRows rewrites every existing row document even if its stored row hash
	 * still matches. Only setChangedMainDocSecurity changes it.
	 */
	private boolean mChangedMainDocSecurity = false;
	
	//////////////////////////////////////////////////////////////////////////////////
	// Constructor
	public DBusinessObjectHandler(IBusinessObjectHandlerTemplate pTemplate, int pAppVersion, IFreedomConnectionFactory pConnectionFactory,
			IDataEventHandler pEventHandler, IRootModel pRootModel)
	{ 
		super(pTemplate, pAppVersion, pConnectionFactory, pEventHandler, pRootModel); 
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// Public methods
	
	public BusinessObjectHandler createNewInstance(IBusinessObjectHandlerTemplate pTemplate, int pAppVersion, IFreedomConnectionFactory pConnectionFactory,
			IDataEventHandler pEventHandler, IRootModel pRootModel)
	{
		// Returns a new handler of this subclass built from the same arguments, so handlers
		// created through this method keep the Notes-document behaviour below.
		return new DBusinessObjectHandler(pTemplate, pAppVersion, pConnectionFactory, pEventHandler, pRootModel);
	}
	
	@SuppressWarnings("deprecation")
	public boolean userHasRecord(Data pConnection, IUser pUser, boolean ignoreDrafts)
			throws FreedomException
	{
		// Reads only the first entry in the form's view whose createdBy column exactly matches the
		// user's Domino name. The result is false when there is no such entry or when the name
		// cannot be converted.
		String appUid     = getApplicationUID();
		String formName   = getFormName();
		Database db       = DCRUDUtils.getDeployedDatabase(appUid);
		View view 		  = null;
		ViewEntry ve      = null;
		Document doc      = null;
		try {
            view = db.getView(formName);
            // refresh the view before resorting it
            view.refresh();
            // Auto update is switched off right after the refresh so the view does not change
            // while it is resorted and searched.
            view.setAutoUpdate(false);
            // default view 'createdBy' sorting to find user docs quickly.
			view.resortView("createdBy");
            // after the block below doc might not exist. Check for ve/doc for null is present below
            String ownerId = DUserUtils.convertLeapUserUidToDominoName(pUser.getUserId());
    		if (ownerId != null) {
    			ve = view.getEntryByKey(ownerId, true /*exactMatch*/);
    		}
    		if (ve != null) {
    			doc = ve.getDocument();
    		}
            
            if (doc == null) {
				return false;
			}	
            // ownerId cannot be null here, since a document was found through it. Example: with
            // ignoreDrafts true and draft_ownerid equal to ownerId (case-insensitive) the result
            // is false; with ignoreDrafts false any found document gives true.
            return (!ignoreDrafts || !ownerId.equalsIgnoreCase(doc.getItemValueString("draft_ownerid")) );
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
            // Notes handles are released in reverse order of creation; safeRecycle is given
            // handles that may still be null after an early failure.
            NSFUtils.safeRecycle(doc);
            NSFUtils.safeRecycle(ve);
            NSFUtils.safeRecycle(view);
		}
	}
	
	/**
	 * Selects the one record matching the constraints and reads its flow_state stage name. That
	 * name is resolved to a stage of this application and handler uid, and a FreedomException is
	 * rethrown as ServicesPlatformException.
	 */
	public String getStageId(Data pConnection, Collection<FiltersTuple> pConstraints) {
		try {
			Map<String, Object> bo = select(pConnection, pConstraints, true); 
		
			String stageName = (String)bo.get("flow_state");
			IStage stage = DStageData.findStageByName(mApplicationUID, mUid, stageName);
			return stage.getStageId();
		} catch (FreedomException ex) {
			throw new ServicesPlatformException(ex);
		}
	}
	
	public boolean update(Data pConnection, Map<String, Object> pBo, String pRecordUID, IUser pDraftUser) {
		
		// Hash of the incoming field values, flow_state and table names, compared below with the
		// hash from the previous update.
		String valuesHash          = getBoValuesHash(pBo);
        String recordUidTemp       = (String)pBo.get("uid");
        // The object is stored under its uid before the preSaveUpdate check, so this happens even
        // when the save is skipped.
        DCRUDUtils.storeBo(recordUidTemp, pBo, true);

        // pBo must carry a _reserved map; without it containsKey throws a NullPointerException.
        HashMap<String, Object> reservedMap = (HashMap<String, Object>)pBo.get("_reserved");
        // With preSaveUpdate set to true the method returns true having written nothing and
        // without recording the new hash.
        if (reservedMap.containsKey("preSaveUpdate") && ((Boolean)reservedMap.get("preSaveUpdate")).booleanValue()) {	
            sLog.finest("Avoided early save on update");
			return true;
		}
        
        boolean canSkipMain = false;
        // Example: two updates in a row with the same values give the same hash, so the second
        // runs no main statement, though its table rows are still reconciled below. An empty
        // previous hash never matches.
        if (!StringUtils.isEmpty(mPrevSavedValuesHash) && mPrevSavedValuesHash.contentEquals(valuesHash)) {
        	canSkipMain = true;
   	 	}
		mPrevSavedValuesHash = valuesHash;
	
		// update the data in the primary ("main") document
		UpdateStatementBuilder sqlStatement = generateUpdateStatement(pBo);
		String sqlPrefix          = sqlStatement.getSqlPrefix();
		String sqlSet             = sqlStatement.getSqlKeys();
		List<Object> values       = sqlStatement.getValues();

		FiltersTuple constraint = new FiltersTuple();
		// Targets the record uid plus either the published copy (draft_ownerid null) or the draft
		// owned by pDraftUser.
		constraint.addFilter("uid", "equals", pRecordUID);
		if (pDraftUser == null) {
			constraint.addNullFilter("draft_ownerid");
		} else {
			constraint.addFilter("draft_ownerid", "equals", pDraftUser.getUserId());
		}
		Collection<FiltersTuple> constraints = Arrays.asList(constraint);

		// execute the update statement
		IWhereClause whereClause = generateWhereClause(constraints);

		// The command is the prefix, the where clause's extra tables, the SET part, then the WHERE
		// part. Where-clause values are appended after the SET values so the parameters stay in
		// placeholder order.
		StringBuilder sqlCommand  = new StringBuilder();
		sqlCommand.append(sqlPrefix);
		sqlCommand.append(" ");
		sqlCommand.append(whereClause.getExtraTables());
		sqlCommand.append(" ");
		sqlCommand.append(sqlSet);
		sqlCommand.append(getWhereSql(whereClause));
		values.addAll(whereClause.getValues());
		if (!canSkipMain) {
			mCrudService.executeUpdate( pConnection,  sqlCommand.toString(), values, pBo, constraints, this);
		}

		// Row documents hang off the parent document's UNID, found from the uid inside pBo rather
		// than from pRecordUID.
		String recordUid = (String) pBo.get("uid");
		String appUid = getApplicationUID();
		String formName = getFormName();
		String parentUnid = DCRUDUtils.getDocumentUnidByRecordUid(appUid, formName, recordUid);

		// A null document means the main document is not rewritten here; only the helper tables
		// are reconciled under parentUnid.
		updateTableRows(null, pBo, this, pConnection, parentUnid, isChangedMainDocSecurity());
		
		return true;
	}
	
	@Override
	public String insert(Data pConnection, Map<String, Object> pBo, UpdateOptions pUpdateOptions){

		// A reference handler does nothing and returns null unless the options ask for references.
		if (!pUpdateOptions.mDoReferences && isReference()) {
			return null;
		}

		// default to the old id
		String key = getNonNullString(pBo.get("old_id"));

		// insert the record itself and take the generated key
		if (isReference() || pUpdateOptions.mDoNonReference) {
			// A non-reference handler inserts only when mDoNonReference is set. Otherwise the key
			// stays the old_id value and only the table rows are inserted under it.
			InsertStatementBuilder sqlStatement = generateInsertStatement(pBo);

			key = mCrudService.executeInsert( pConnection, sqlStatement.getSqlStatement(), sqlStatement.getValues(), pBo, this ).toString();
		}

		// we store tables as lists of bos
		// insert into the tables using the key generated
		for(Map.Entry<String, IBusinessObjectHandler> entry : mHelpersMap.entrySet())
		{
			String attName = entry.getKey();
			IBusinessObjectHandler helper = entry.getValue();
			// some handlers can exist and not have their config set
			if (((BusinessObjectHandlerBase) helper).getConfig() == null) {
				((BusinessObjectHandlerBase) helper).setConfig(mConfig);
			}
			// A table field holds a list of row maps; a null list inserts no rows for that table.
			List<java.util.Map<String,Object>> innerBoList = (List<java.util.Map<String,Object>>)pBo.get(
					attName);
			// a table is a list of bos
			if (null != innerBoList) {
				Integer rowNumber = new Integer(0);
				for(Map<String,Object> innerBo : innerBoList ){
					// point to the parent (if we are not a table, we are the parent)
					innerBo.put("fkey", key);
					// Each row gets fkey set to the parent key and a temporary row number (0, 1, 2
					// for three rows). The number is removed after the insert so it does not stay
					// in the caller's map.
					innerBo.put("$VoltTableRowNum", rowNumber);
					helper.insert(pConnection, innerBo, pUpdateOptions);
					innerBo.remove("$VoltTableRowNum");
					rowNumber++;
                }
            }
        }
        return key;
    }

	public Map<String, Object> getBoFromContext()
	{
		// Returns the event context's "bo" entry when it is a Map, and null when it is absent or
		// of another type.
		final Map<String, Object> context = mEventHandler.getContext();
        final Object bo = context.get("bo");
        return bo instanceof Map<?, ?> ? Map.class.cast(bo) : null;
	}
	
	/**
     * After the base normalization, replaces abbreviated user names in name fields
     * with the user's canonical login id.
     */
	@Override
    protected void normalizeSanitizeIncomingBO(Map<String, Object> pBusinessObject) {
        super.normalizeSanitizeIncomingBO(pBusinessObject);
        
        final Collection<IDBTypeHandler> fieldHandlers = this.mFieldHandlers.values();
		for (IDBTypeHandler fieldHandler : fieldHandlers) {
			final String attName = fieldHandler.getAttributeName();
			final Object fieldValue = pBusinessObject.get(attName);
			
			// Only NameHandler fields whose value is a map are examined; all other fields keep
			// their normalized value.
			if (!(fieldHandler instanceof NameHandler) || fieldValue == null || !(fieldValue instanceof Map<?, ?>)) {
				continue; 
			}
			@SuppressWarnings("unchecked")
			String id = (String) ((Map<String, Object>) fieldValue).get("id");
			@SuppressWarnings("unchecked")
			String type = (String) ((Map<String, Object>) fieldValue).get("type");
            // Only bother about abbreviated user names, not groups.
			boolean smellsAbbreviated = StringUtils.isNotBlank(id) && id.indexOf("/") != -1 && !id.startsWith("CN=") && !"group".equals(type);
			// Example: id "User/Dept" with type "person" has a slash and no CN= prefix, so it is
			// looked up. "CN=User/O=Dept" and any group value are left unchanged.
			if (smellsAbbreviated) {
				// The id is replaced only when the lookup returns a datastore user; other members
				// or no match leave the value unchanged.
				IMember member = DUserUtils.getMemberByExternalId(id, false, false, false);
				if (member != null) {
					if (member instanceof com.ibm.form.nitro.datastore.model.IUser) {
						final String canonicalId = ((com.ibm.form.nitro.datastore.model.IUser) member).getLoginId();
						((Map<String, Object>) fieldValue).put("id", canonicalId);
					}
				}
			}
		}
    }

	/**
	 * Recursive. If pDoc is given, that row document is rewritten only when its stored
	 * $VoltTableRowHash differs from the new hash or the parent's security changed. Each helper
	 * table is then reconciled against the row documents under parentUnid, in the order returned
	 * by DCRUDUtils.
	 */
	private void updateTableRows(Document pDoc, Map<String, Object> pBo, IBusinessObjectHandler pBoHandler, Data pConnection, String pParentRecordId, boolean pParentDocSecurityChanged) {
		String appUid = pBoHandler.getApplicationUID();	
		String parentUnid = pParentRecordId;

		if (pDoc != null) {
			String rowValuesHash       = getBoValuesHash(pBo);
			String docRowValuesHash    = NSFUtils.getDocItemString(pDoc, "$VoltTableRowHash");
			if (!pParentDocSecurityChanged &&
				!StringUtils.isEmpty(docRowValuesHash) && rowValuesHash.contentEquals(docRowValuesHash))
			{
				sLog.debug("Table row is not changed");
			} else {
				// The hash is placed on the row only for the write, so it is saved on the document
				// for the next comparison. parentUnid becomes the UNID returned by the write, and
				// nested tables attach to that document.
				pBo.put("$VoltTableRowHash", rowValuesHash);
				parentUnid = ((DCRUDService)mCrudService).executeUpdateTableRowDoc(pDoc, pBo, pBoHandler);
				pBo.remove("$VoltTableRowHash");
			}
		}
		
		// iterate over tables
		for (Map.Entry<String, IBusinessObjectHandler> entry : mHelpersMap.entrySet())
		{
			String tableKey = entry.getKey();
			
			// Every helper must be a DBusinessObjectHandler; any other helper type throws
			// ClassCastException here.
			DBusinessObjectHandler tableBoH = (DBusinessObjectHandler)entry.getValue();
			if (tableBoH.getConfig() == null) {
				tableBoH.setConfig(mConfig);
			}
			@SuppressWarnings("unchecked")
			List<java.util.Map<String,Object>> innerBoList = 
					(List<java.util.Map<String,Object>>)pBo.get(tableKey);
			// a table is a list of bos
			if (null == innerBoList) {
				// When the table field is missing from the object, every existing row document of
				// that table under this parent is deleted.
				ArrayList<String> tableRowDocUnids = DCRUDUtils.getOrderedTableRowUnidsFromDB(tableBoH, appUid, parentUnid);
				for (Iterator i = tableRowDocUnids.iterator(); i.hasNext(); ) {
					deleteDocRaised(appUid, (String)i.next());
				}
				continue;
			}

			ArrayList<String> tableRowDocUnids = DCRUDUtils.getOrderedTableRowUnidsFromDB(tableBoH, appUid, parentUnid);
			ArrayList<String> tableRowUnidsUsed = new ArrayList<String>();
			Database db = DCRUDUtils.getDeployedDatabase(appUid);
			Integer rowNumber = new Integer(0); 
			for (Map<String,Object> innerBo : innerBoList) {
				innerBo.put("fkey", parentUnid);
				innerBo.put("$VoltTableRowNum", rowNumber);
				// Example: with 2 existing row documents and 4 incoming rows, rows 0 and 1 update
				// documents and rows 2 and 3 are inserted. With 4 documents and 2 rows, documents
				// 2 and 3 are deleted by the loop below.
				if (rowNumber >= tableRowDocUnids.size()) {
					// no document exists for this row yet, so insert it
					tableBoH.insert(pConnection, innerBo, new UpdateOptions());
				} else {
					Document doc = null;
					try {
						String existingDocUnid = tableRowDocUnids.get(rowNumber);
						doc = db.getDocumentByUNID(existingDocUnid);
						tableRowUnidsUsed.add(tableRowDocUnids.get(rowNumber.intValue()));
						// Recursion on the table's own handler updates this row document and its
						// nested tables, with the row document's UNID as their parent.
						tableBoH.updateTableRows(doc, innerBo, tableBoH, pConnection, existingDocUnid, pParentDocSecurityChanged);
					} catch (NotesException e) {
						throw new ServicesPlatformException(e);
					}
				}
				
				innerBo.remove("$VoltTableRowNum");
				rowNumber++;
			}
	        
			// delete the row documents left over from a longer table
			for (; 
					tableRowDocUnids.size() > 0 
					&& rowNumber < tableRowDocUnids.size(); 
					rowNumber++) 
			{
				// rowNumber continues from the count of incoming rows, so only documents past the
				// last incoming row are deleted.
				String unid = tableRowDocUnids.get(rowNumber);
				deleteDocRaised(appUid, unid);
			}
		}	
	}

	/**
	 * Joins the non-empty string form of each field, in mFieldHandlers key order, with ".". It
	 * then appends flow_state when that key is present, then every table name, and hashes the
	 * result. Table contents are not included, only names. Example: field values "a", "" and "b",
	 * flow_state "S1" and table "t" give the string "a.b.S1.t".
	 */
	public String getBoValuesHash(Map<String, Object> pBo) {
		String value             = "";
		String result            = "";

		for (String fieldName : mFieldHandlers.keySet()) {
			value = DCRUDUtils.getBoValueString(this, pBo.get(fieldName), fieldName);
			if (!StringUtils.isEmpty(value)) {
				if (!StringUtils.isEmpty(result)) {
					result += ".";
				}
				result += value;
			}
		}
		if (pBo.containsKey("flow_state")) {
			String flowState = (String)pBo.get("flow_state");
			if (!StringUtils.isEmpty(result)) {
				result += ".";
			}
			result += flowState;
		}
		for (String tableName : mHelpersMap.keySet()) {
			if (!StringUtils.isEmpty(result)) {
				result += ".";
			}
			result += tableName;
		}
		result = DCRUDUtils.generateHashValue(result);
		return result;
	}
	
	/**
	 * Finds children through CatView keyed by the parent's UNID and recurses into every child that
	 * is not a file document first. A child is removed only when it or its parent is a table-row
	 * document.
	 */
	private void deleteDocChildrenRecursiveRaised(Document pDoc, View pCatView) {
	    DocumentCollection col = null;
	    Document childDoc      = null;
	    try {
 		    boolean parentDocIsTableRow = isTableRowDoc(pDoc);
	       
	        col = pCatView.getAllDocumentsByKey(pDoc.getUniversalID());

	        // The next document is fetched before the current one is removed and recycled, so the
	        // walk can go on after a removal.
	        for (childDoc = col.getFirstDocument(); childDoc != null; ) {
	        	Document nextChild = col.getNextDocument();
 		    	boolean childDocIsTableRow = isTableRowDoc(childDoc);
 		        if (!isFileDoc(childDoc)) {
	        		deleteDocChildrenRecursiveRaised(childDoc, pCatView);
 		        }
		        if (childDocIsTableRow || parentDocIsTableRow) {
			        childDoc.remove(true);
		        }
		        NSFUtils.safeRecycle(childDoc);
		    	childDoc = nextChild;
	        }
	    } catch (NotesException e) {
			throw new ServicesPlatformException(e);
		} finally {
        	NSFUtils.safeRecycle(childDoc);
        	NSFUtils.safeRecycle(col);
	    }
	}
	
	/**
	 * If the current user lacks the delete-documents privilege and an elevated session is
	 * available, the same database path is reopened through it. The document's children are
	 * deleted first, then the document itself; a UNID with no document does nothing.
	 */
	private void deleteDocRaised(String pAppUid, String pDocUnid) {
	    Session elevatedSession = null;
	    Database eDB            = null;
	    View catView            = null;
	    Document doc            = null;
	    try {
		    Database db = DCRUDUtils.getDeployedDatabase(pAppUid);
			
  	        // Privileges are a bit mask; a zero PRIV_DELETE_DOCS bit means the user cannot delete.
  	        int privs = db.queryAccessPrivileges(db.getParent().getEffectiveUserName());
  	        // no delete privilege: switch to an elevated session if one is available
  	        if ((privs & ACL.PRIV_DELETE_DOCS) == 0) {
  	    	    elevatedSession = NSFUtils.getElevatedSession();
  	    	    if (elevatedSession != null) {
  	  	            eDB = elevatedSession.getDatabase(null, db.getFilePath(), false);
	  	            db = eDB;
  	    	    }
  	        }
  	    
	        doc = NSFUtils.safeGetDocByUnid(db, pDocUnid);
            if (null != doc) {
  	            catView = db.getView("CatView");
                catView.refresh();
  	            catView.setAutoUpdate(false);
  	            deleteDocChildrenRecursiveRaised(doc, catView);
	        	// CatView is released before the parent is removed; the later recycle in finally
	        	// goes through safeRecycle as well.
	        	NSFUtils.safeRecycle(catView);
	            doc.remove(true);
  	        }
	    } catch (NotesException e) {
			throw new ServicesPlatformException(e);
		} finally {
		    NSFUtils.safeRecycle(doc);
	        NSFUtils.safeRecycle(catView);
		    NSFUtils.safeRecycle(eDB);
		    NSFUtils.safeRecycle(elevatedSession);
	    }
	}
	
	/**
	 * A table-row document has a Form item other than "File" and a non-blank parentID item.
	 */
	private boolean isTableRowDoc(Document pDoc) {
        boolean isTableRow = false;

        String formName    = NSFUtils.getDocItemString(pDoc, "Form");    	
        String parentId    = NSFUtils.getDocItemString(pDoc, "parentID");
        if (formName != null && !formName.contentEquals("File") &&
    		parentId != null && !StringUtils.isBlank(parentId)) {
            isTableRow = true;	
		}
		return isTableRow;
	}

	/**
	 * True only when the Form item is exactly "File".
	 */
	private boolean isFileDoc(Document pDoc) {
		String formName = NSFUtils.getDocItemString(pDoc, "Form");
		if (formName != null && formName.contentEquals("File")) {
			return true;
		}
		return false;
	}

	public boolean isChangedMainDocSecurity()
	{
		return mChangedMainDocSecurity;
	}

	public void setChangedMainDocSecurity(boolean pChangedMainDocSecurity)
	{
		this.mChangedMainDocSecurity = pChangedMainDocSecurity;
	}

	/**
	 * Does nothing in this handler.
	 */
	public void updateReminderRef(Map<String, Object> pBusinessObject)
	{
	}
	

}
