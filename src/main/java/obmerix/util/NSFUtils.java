package obmerix.util;

import com.ibm.domino.osgi.core.context.ContextInfo;
import com.ibm.form.nitro.util.thread.IThreadUtilsImpl;
import com.ibm.form.nitro.util.thread.ThreadUtils;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.framework.util.OutOfScopeListener;
import com.ibm.form.platform.service.framework.util.ThreadLocalStorage;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.DThreadUtilsImpl;
import obmerix.impl.nl.Messages;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lotus.domino.Base;
import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.DominoQuery;
import lotus.domino.EmbeddedObject;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.RichTextItem;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewColumn;

import org.apache.commons.lang.StringUtils;

/**
 * Most Notes failures are rethrown wrapped in ServicesPlatformException. The "safe" methods
 * instead swallow them or return defaults.
 */
public final class NSFUtils implements DominoConstants {
	private static Log sLog = LogFactory.getLog(NSFUtils.class);

	/**
	 * Returns the filename for the deployed NSF.
	 * <p>
	 * 
	 * @param appId
	 *            the application id
	 * @return the deployed filename
	 */
	public static String getDeployedAppFilename(String appId) {
		return "volt\\" + appId + ".nsf";
	}

	/**
	 * Returns the filename for the design NTF.
	 * <p>
	 * 
	 * @param appId
	 *            the application id
	 * @return the design filename
	 */
	public static String getDesignAppFilename(String appId) {
		return "volt\\" + appId + ".ntf";
	}

	/**
	 * Returns the filename for the preview NSF.
	 * <p>
	 * 
	 * @param appId
	 *            the application id
	 * @return the preview filename
	 */
	public static String getPreviewAppFilename(String appId) {
		return "volt\\preview\\" + appId + ".nsf";
	}

	/**
	 * Preview takes precedence: bIsPreview true always gives the preview NSF, whatever bIsNSF
	 * says.
	 */
	public static String getAppFileName(String appId, boolean bIsNSF, boolean bIsPreview) {
		String appFileName = null;

		if (bIsPreview) {
			appFileName = getPreviewAppFilename(appId);
		} else {
			if (bIsNSF) {
				appFileName = getDeployedAppFilename(appId);
			} else {
				appFileName = getDesignAppFilename(appId);
			}
		}

		return appFileName;
	}

	/**
	 * Returns the filename of the app template NTF.
	 * <p>
	 * 
	 * @return the app template filename
	 */
	public static String getVoltAppTemplateFilename() {
		return "volt\\VoltApp.ntf";
	}

	/**
	 * This method replaces underscore characters '_' to dashes '-' in the
	 * appname. It also removes underscore if first character is '_'.
	 * <p>
	 * 
	 * @param pAppName
	 *            The appname that is either the original name representing
	 *            the Leap app or the url-friendly/normalized appname used in
	 *            urls.
	 * @return appName string The leap app name.
	 */
	public static String normalizeAppName(String pAppName) {
		// Null and "" are returned unchanged. Only one leading underscore is dropped and the
		// remaining underscores become dashes, e.g. "_my_app" gives "my-app" and "__a_b" gives
		// "-a-b".
		if (StringUtils.isNotEmpty(pAppName)) {
			if (pAppName.startsWith("_")) {
				pAppName = pAppName.substring(1);
			}

			pAppName = pAppName.replace("_", "-");
		}
		return pAppName;
	}
	
	/**
	 * This method checks whether an app database exists in the volt folder on the file system
	 * @param pAppID the application id
	 * @param bIsNSF true for the deployed NSF, false for the design NTF
	 * @param bIsPreview true for the preview NSF
	 * @return true if the database exists
	 */
	public static boolean DominoDBExists(String pAppID, boolean bIsNSF, boolean bIsPreview) {
		String dbFileName = NSFUtils.getAppFileName(pAppID, bIsNSF, bIsPreview);
		return JNIUtils.dominoDBExists(dbFileName);
	}

	/**
	 * @return elevated session
	 */
	public static Session getElevatedSession() {
		Session elevated = null;
		try {
			// The session is created with full access, not with the caller's rights. A failure is
			// wrapped and rethrown.
			elevated = NotesFactory.createSessionWithFullAccess();
		} catch (NotesException ex) {
			sLog.debug("Failed to get elevatedSession");
			throw new ServicesPlatformException(ex);
		}
		return elevated;
	}

	/**
	 * This method first checks for null pointer and then calls
	 * <code>recycle</code> on both Notes objects, views and documents.
	 */
	public static void safeRecycle(Base pObj) {
		try {
			if (pObj != null) {
				sLog.trace(String.format("recycling: %s (%s)", pObj.toString(), pObj.getClass()));
				pObj.recycle();
			}
		} catch (NotesException ex) {
			// recycle failures are ignored
		}
	}

	public static DDesignDBManager getDDBManager(String appid, boolean bCreateIfNotExist, String title, boolean bIsNSF, boolean bIsPreview) {
		return getDDBManager(appid, bCreateIfNotExist, title, bIsNSF, bIsPreview, false);
	}
	/**
	 * This method is used to get the DDesignDBManager to interact with a user or a agent nsf.
	 * <p>
	 * 
	 * @param appID
	 *            The id of the application.
	 * @return The DDesignDBManager for the app, or null if the database could not be opened.
	 */
	public static DDesignDBManager getDDBManager(String appID, boolean bCreateIfNotExist, String title, boolean bIsNSF, boolean bIsPreview, boolean bIsElevated) {
		sLog.finest("Enter getDDBManager: " + appID + ", " + bIsNSF + ", " + bIsPreview);

		String appFileName = getAppFileName(appID, bIsNSF, bIsPreview);

		// Elevated and normal managers for the same file use different keys ("DDBMgrEl" and
		// "DDBMgr" prefixes), so an elevated manager is never handed to a non-elevated caller.
		String key = "DDBMgr" + appFileName;
		if (bIsElevated) {
			key = "DDBMgrEl" + appFileName;
		}
		DDesignDBManager ddb = null;

		// User requests cache the manager per request in thread-local storage. Background threads
		// use the DThreadUtilsImpl thread cache instead.
		if (isUserSession()) {
			ddb = (DDesignDBManager) ThreadLocalStorage.getThreadLocal(key,	DDesignDBManager.class);
		} else {
			ddb = getDDBMcacheForBackgroundThread(key);
		}
		if (ddb == null) {
			// create and open DB Manager
			ddb = new DDesignDBManager(appID, bIsNSF, bIsPreview, bIsElevated);
			ddb.open(bCreateIfNotExist, title);

			// Only continue if opening was successful, otherwise don't cache
			// the ddbManager
			if (ddb.getDatabase() != null) {

				if (!isUserSession()) {
					setDDBMcacheForBackgroundThread(key, ddb);
				}

				else {
					// Store to thread local. Release the manager on request
					// complete
					ThreadLocalStorage.setThreadLocal(key, ddb,	new OutOfScopeListener<DDesignDBManager>() {
						public void outOfScope(DDesignDBManager ddbmgr,	int reason) {
							// close database
							ddbmgr.close();
							if (sLog.isDebugEnabled()) {
								sLog.debug("DDesignDBManager out of scope: "
										+ ddbmgr.getAppFileName());
							}
						}
					}, new Integer[] { ThreadLocalStorage.ON_REQUEST_COMPLETE });
				}
			} else // Opening was not successful, set ddb object to null
			{
				ddb = null;
			}
		}

		sLog.finest("Exit getDDBManager");
		return ddb;
	}

	/**
	 * @param appID
	 *            the id of application
	 */
	public static void releaseDDBManager(String appID, boolean bIsNSF, boolean bIsPreview) {
		sLog.debug("Enter releaseDDBManager");
		String appFileName = getAppFileName(appID, bIsNSF, bIsPreview);

		// Only the non-elevated key is cleared here. An elevated manager for the same file stays
		// cached.
		String key = "DDBMgr" + appFileName;

		if (isUserSession()) {
			// Overwriting the entry with null makes the next getDDBManager call for this file
			// build and open a new manager.
			ThreadLocalStorage.setThreadLocal(key, null);
		} else {
			setDDBMcacheForBackgroundThread(key, null);
		}

		sLog.debug("Exit releaseDDBManager");
	}

	/**
	 * Helper method to add the DDesignDBManager to the thread cache.
	 * <p>
	 * 
	 * @param pKey
	 *            the hash key
	 * @param pDDBM
	 *            the DDesignDBManager
	 */
	private static void setDDBMcacheForBackgroundThread(String pKey, DDesignDBManager pDDBM) {
		// With no thread-utils instance nothing is cached. The cast assumes the instance is a
		// DThreadUtilsImpl.
		IThreadUtilsImpl dtImple = ThreadUtils.getInstance();
		if (dtImple != null) {
			((DThreadUtilsImpl) dtImple).addDDMToThreadCache(pKey, pDDBM);
		}
	}

	/**
	 * Helper method to retrieve the DDesignDBManager from the thread cache.
	 * <p>
	 * 
	 * @param pKey
	 *            the hash key
	 * @return the cached DDesignDBManager
	 */
	private static DDesignDBManager getDDBMcacheForBackgroundThread(String pKey) {
		DDesignDBManager pDDBM = null;
		IThreadUtilsImpl dtImple = ThreadUtils.getInstance();
		if (dtImple != null) {
			pDDBM = (DDesignDBManager) ((DThreadUtilsImpl) dtImple)
					.getDDMFromThreadCache(pKey);
		}
		return pDDBM;
	}

	/**
	 * This method returns the string value of the item pItemName on pDoc, or
	 * an empty string if the document is null, the item name is blank or the
	 * item does not exist.
	 * 
	 * @param pDoc
	 *            the document
	 * @param pItemName
	 *            The item name to get the item value for.
	 */
	public static String getDocItemString(Document pDoc, String pItemName) {
		String result = "";
		try {
			if (pDoc != null && !StringUtils.isBlank(pItemName)) {
				if (pDoc.hasItem(pItemName)) {
					result = pDoc.getItemValueString(pItemName);
				}
			}
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}

		return result;
	}

	public static Vector<String> stringArrayToVector(String[] pStringArray) {
		Vector<String> result = new Vector<String>();
		if (null == pStringArray) {
			return result;
		}

		for (String s : pStringArray) {
			result.add(s);
		}
		return result;
	}

	/**
	 * This method builds the DQL Catalog for the database.
	 * <p>
	 * 
	 * @param pDatabase
	 *            the Database
	 * @return {@code true} if successful; {@code false} if not
	 */
	public static boolean buildDqlCatalog(Database pDatabase) {
		boolean success = false;
		DominoQuery dq = null;
		try {
			// The rebuild flag is set through reflection so this runs against DominoQuery classes
			// that lack setRebuildDesignCatalog. In that case the method returns false.
			dq = pDatabase.createDominoQuery();

			Method method = dq.getClass().getMethod("setRebuildDesignCatalog",
					new Class[] { boolean.class });
			method.invoke(dq, new Object[] { true });
			// A throwaway query is explained with a one-document scan limit, so the rebuild flag
			// is applied without a real search.
			dq.setMaxScanDocs(1);

			try {
				dq.explain("test = 'test'");
				success = true;
			} catch (NotesException ex) {
				// error 4854 is treated as success
				if (4854 == ex.id) {
					success = true;
				} else {
					throw ex;
				}
			}
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} catch (NoSuchMethodException e) {
			// catalog rebuild not available; report false
		} catch (SecurityException ex) {
			throw new ServicesPlatformException(ex);
		} catch (IllegalAccessException ex) {
			throw new ServicesPlatformException(ex);
		} catch (IllegalArgumentException ex) {
			throw new ServicesPlatformException(ex);
		} catch (InvocationTargetException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			// dq is recycled on every path, including the false return when the method is missing.
			NSFUtils.safeRecycle(dq);
		}

		return success;
	}

	/**
	 * This method checks whether the setRebuildDesignCatalog(boolean bRebuildDesignCatalog)
	 * method is allow to be called on the java domino query object
	 * 
	 * @return true if the method is available
	 */
	public static boolean isBuildDqlCatalogAllowed() {
		boolean allowed = false;
		try {
			Class<DominoQuery> dqClass = DominoQuery.class;
			// This is the same reflective check as buildDqlCatalog, but it needs no database.
			dqClass.getMethod("setRebuildDesignCatalog", new Class[] { boolean.class });
			allowed = true;
		} catch (NoSuchMethodException e) {
			// method not available; not allowed
		} catch (SecurityException ex) {
			throw new ServicesPlatformException(ex);
		}
		return allowed;
	}
	
	/**
	 * Returns the server version of the session
	 * @param pSession the session
	 * @return the Notes version
	 */
	public static String getServerVersion(Session pSession) {
		String version = null;
		try {
			version = pSession.getNotesVersion();
		} catch (NotesException ex) {		
			throw new ServicesPlatformException(ex);
		}
		return version;
	}
	
	/**
	 * This method is used to get values out of a Notesitem.
	 */
	@SuppressWarnings({"rawtypes" })
	public static Vector<?> safeGetValues(Item item) {
		// Never returns null: an empty vector is returned for a null item, an item without values,
		// or a failed read.
		Vector resultVector = new Vector();
		try {
			if ((item != null)	&& (item.getValues() != null)) {
				resultVector = item.getValues();
			}
		} catch (NotesException nex) {
		}
		return resultVector;
	}
	
	
	public static Date safeGetDateFieldValue(Item item) {
		Date date = null;
		
		try {
			// Only a DATETIMES item with non-empty text is converted. An empty date item gives
			// null without calling getDateTimeValue.
			if ((item != null)	&& (item.getType() == Item.DATETIMES) && StringUtils.isNotEmpty(item.getText())) {
				DateTime dt = item.getDateTimeValue();
				date = dt.toJavaDate();
				NSFUtils.safeRecycle(dt);
			}
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
		return date;
	}
	
	public static String getCurrentTemplateVersion() {
		return "1.0.1";
	}
	
	public static String getCurrentAppVersion(DDesignDBManager ddb) {
		return JNIUtils.getAppTemplateVersion(ddb);		
	}
	
	/**
	 * This method is called to check whether 2 Notes items are different
	 * @param item1	Notes item 1		
	 * @param item2	Notes item 2
	 * @return	returns flag to indicate whether 2 Notes items are different (true) or the same (false)
	 */
	public static boolean itemsAreDifferent (Item item1, Item item2) {
		// Two null items count as the same. Exactly one null item counts as different.
		boolean different = (item1 == null) && (item2 != null);		
		different = different || ((item1 != null) && (item2 == null));
		if (item1 != null && item2 != null) {
			try {				
				different = different || (item1.getType() != item2.getType());
				
				//together with check on item type
				//not enough to just check to see if values contains item value
				//so check containment in both directions
				different = different || !safeGetValues((Item)item1).containsAll(safeGetValues((Item)item2));
				different = different || !safeGetValues((Item)item2).containsAll(safeGetValues((Item)item1));

			} catch (NotesException ex) {
				throw new ServicesPlatformException(ex);
			}
		}
		return different;
	}
	
	/**
	 * This method returns a ViewColumn resulting from finding a specific column by name in a Domino Views
	 * <p>
	 * This method assumes that pView is non-null. This method does not do null check
	 * @param pView	Notes view
	 * @param pFldName	Field name used as View column name to look for
	 * @return	ViewColumn resulting from the search criteria.
	 */
	public static ViewColumn findColInView(View pView, String pFldName) {
		ViewColumn foundCol = null;
		String viewName = null;
		Vector<ViewColumn> appCols = null;
		ViewColumn vc = null;
		
		try {
			appCols = pView.getColumns();
			viewName = pView.getName();
			// Every column that does not match is recycled. If several columns match, the last one
			// is returned and the earlier matches stay unrecycled.
			for (Iterator<ViewColumn> it = appCols.iterator(); it.hasNext(); ) {			
				vc = it.next();
				if (StringUtils.equalsIgnoreCase(pFldName, vc.getItemName())) {
					// the matching column is returned, so it is not recycled
					foundCol = vc;
				} else {
					vc.recycle();
				}
			}
		} catch (NotesException ex) {
			String message = null;
			// The message names the view only when getName succeeded before the failure.
			if (viewName == null) {
				message = Messages.DDesignDBManager_NON_CLF_CannotGenerateViews.toString();
			} else {
				message = MessageFormat.format(Messages.DDesignDBManager_NON_CLF_CannotGenerateView.toString(), viewName);
			}
			throw new ServicesPlatformException(message,ex);
		} finally {	
			appCols = null;
		}		
		return foundCol;
	}
	
	/**
	 * This method is used to gets a document by its UNID.
	 * @param pDb Notes database object
	 * @param pUnid	UNID of the document to look for
	 * @return	retrieved Document; null if not found or on any exception
	 */
	public static Document safeGetDocByUnid(Database pDb, String pUnid) {
		try {
			// A null or closed database and an empty UNID all return null. Any exception also
			// returns null, so callers cannot tell "not found" from a failure.
			if ((pDb == null) || !pDb.isOpen() || !StringUtils.isNotEmpty(pUnid)) {
				return null;
			}
			return pDb.getDocumentByUNID(pUnid);
		} catch (Exception nex) {
			return null;
		}
	}
	
	/**
	 * This method is used to rename a document field.
	 * @param pDoc Notes document
	 * @param pOldFieldName	old field name
	 * @param pNewFieldName new field name
	 */
	public static void renameField(Document pDoc, String pOldFieldName, String pNewFieldName) {
		Item oldItem = null;
		try {
			// Empty field names leave the document untouched.
			if (StringUtils.isEmpty(pOldFieldName) || StringUtils.isEmpty(pNewFieldName)) {
				return;
			}
			oldItem = pDoc.getFirstItem(pOldFieldName);
			if (oldItem != null) {
				// Any existing item with the new name is removed first, so the document ends up
				// with only the copied values. The document is not saved here.
				if (pDoc.hasItem(pNewFieldName)) {
					pDoc.removeItem(pNewFieldName);
				}
				pDoc.copyItem(oldItem, pNewFieldName);
				oldItem.remove();		
			}
			NSFUtils.safeRecycle(oldItem);
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
	}
	
	/**
	 * This method is used for cleaning up Notes database.
	 * @param pDb	Notes database object
	 * @return	flag to indicate whether db is deleted (true) or not
	 */
	public static boolean deleteDatabase(Database pDb) {
		int result = -1;
		String filePath;
		
		try {
			if (pDb == null) {
				return false;
			}	
			filePath = pDb.getFilePath();
			sLog.debug("Deleting file: " + filePath);	
			if (!pDb.isOpen()) {
				pDb.open();							
			}
			// The handle is recycled before the native delete, so the caller's pDb must not be
			// used after this call. Only a delete result of 0 counts as success, and a positive
			// result is logged.
			NSFUtils.safeRecycle(pDb);
			result = JNAUtils.doNSFDeleteNoRepair(filePath);
			if(result > 0) {
				sLog.debug("Result of delete: " + result);	
			}
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} 
		return (result == 0);
	}
	
	/**
	 * This method is used to produce a list of embedded objects in richtext item
	 * @param pRtItem	RichTextItem
	 * @return	list containing embedded objects names
	 */
	public static List<String> getRichTextEmbeddedObjectList(RichTextItem pRtItem) {
		
		@SuppressWarnings("rawtypes")
		Vector eOv;
		EmbeddedObject eO;
		List<String> eObs = new Vector<String>();
		
		if (pRtItem != null) {
			try {
				eOv = pRtItem.getEmbeddedObjects();
				Iterator i = eOv.iterator();
				while(i.hasNext()){
				    eO = (EmbeddedObject)i.next();
				    // Only attachments are listed. Other embedded objects are skipped but still
				    // recycled.
				    if (eO.getType() == EmbeddedObject.EMBED_ATTACHMENT) {
				        eObs.add(eO.getName());
				    }
				    NSFUtils.safeRecycle(eO);
				}	
			} catch (NotesException ex) {
				throw new ServicesPlatformException(ex);
			} 
		}
		
		return eObs;
	}
	

	/**
	 * This method is used to produce a list of embedded objects in richtext item
	 * @param pRtItem	RichTextItem
	 * @return	list containing maps of embedded objects.  Each map contains objectName, objectSize, objectType
	 */
	public static List<Map<String, Object>> getRichTextEmbeddedObjectMapList(RichTextItem pRtItem) {
		
		@SuppressWarnings("rawtypes")
		Vector eOv;
		EmbeddedObject eO;
		List<Map<String, Object>> eObList = new Vector<Map<String, Object>>();
		
		if (pRtItem != null) {
			try {
				eOv = pRtItem.getEmbeddedObjects();
				Iterator i = eOv.iterator();
				while(i.hasNext()){
				    eO = (EmbeddedObject)i.next();
				    Map<String, Object> eObject = new HashMap<String, Object>();
				    // A map is added for every embedded object. Non-attachments give an empty map,
				    // so the list size always equals the number of embedded objects.
				    if (eO.getType() == EmbeddedObject.EMBED_ATTACHMENT) {
				    	eObject.put("objectName", eO.getName());
				    	eObject.put("objectSize", new Integer(eO.getFileSize()));
				    	eObject.put("objectType", new Integer(eO.getType()));
				    }
				    NSFUtils.safeRecycle(eO);
				    eObList.add(eObject);
				}
			} catch (NotesException ex) {
				throw new ServicesPlatformException(ex);
			}
		}
		
		return eObList;
	}
	
	/**
	 * Get a new guaranteed unused note item name
	 * @param pDoc : Document to fetch note name from
	 * @return : unused note item name
	 * @throws NotesException
	 */
	public static String getUnusedNoteItemName(Document pDoc) throws NotesException {
		String tempFieldName = null;
		// The name is "temp_" plus the random value's text from its fourth character on, e.g.
		// 0.48213 gives "temp_213". The loop redraws until the document has no item with that
		// name.
		double r = Math.random();
		tempFieldName = "temp_" + String.valueOf(r).substring(3);
		
		while (pDoc.hasItem(tempFieldName)) {
			r = Math.random();
			tempFieldName = "temp_" + String.valueOf(r).substring(3);
		} 
	
		return tempFieldName;
	}
	
	/**
	 * Get the best current session
	 * 
	 * @param pAllowServerSession
	 *            - true to return non-user session
	 * @return session or null if no session available
	 */
	public static Session getSession(boolean pAllowServerSession) {
		// The user session is preferred. The thread's server session is used only when allowed and
		// no user session exists.
		Session s = ContextInfo.getUserSession();
		if (s == null && pAllowServerSession) {
			Object o = ThreadUtils.getSession();
			if (o != null) { 
				s = (Session) o;
			}
		}
		return s;
	}
	
	/**
	 * Determines via ContextInfo if the current Session is a User Session.
	 * 
	 * @return true if a user session is available
	 */
	public static boolean isUserSession() {
		// Callers use this to choose between the per-request thread-local cache and the background
		// thread cache.
		return (ContextInfo.getUserSession() != null);
	}
	
	/**
	 * Safely get the item values and return the vector
	 * @param doc Document to get values from
	 * @param pItemName Item name to get values for
	 * @return Vector of values
	 */
	@SuppressWarnings({"rawtypes" })
	public static Vector<?> safeGetItemValues(Document doc, String pItemName) {
		
		Vector resultVector = new Vector();
		try {
			// An empty vector is returned for a null document, an empty name, a missing item or a
			// failed read.
			if (doc != null && StringUtils.isNotEmpty(pItemName)) {
				Item item = doc.getFirstItem(pItemName);
				resultVector = safeGetValues(item);
				NSFUtils.safeRecycle(item);
			}
		} catch (NotesException nex) {
		}
		return resultVector;
	}

	/**
	 * Safe get and recycle of document created date
	 * @param pDoc : Document
	 * @return : The document created date or null if the document is null or invalid
	 */
	public static Date safeGetDocCreatedDate(Document pDoc) {
		Date date = null;
		try {
			// An invalid document gives null rather than an exception.
			if ((pDoc != null) && (pDoc.isValid())) {
				DateTime dt = pDoc.getCreated();
				date = pDoc.getCreated().toJavaDate();
				NSFUtils.safeRecycle(dt);
			}
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
		return date;
	}
	
	/**
	 * Safe get and recycle of document last modified date
	 * @param pDoc : Document
	 * @return : The document last modified date or null if the document is null or invalid
	 */
	public static Date safeGetDocLastModifiedDate(Document pDoc) {
		Date date = null;
		try {
			if ((pDoc != null) && (pDoc.isValid())) {
				// dt is recycled after conversion. The returned Java Date stays usable.
				DateTime dt = pDoc.getLastModified();
				date = dt.toJavaDate();
				NSFUtils.safeRecycle(dt);
			}
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
		return date;
	}
	
}
