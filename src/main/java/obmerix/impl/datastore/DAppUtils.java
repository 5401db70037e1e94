/*
 * Reads and writes application documents, their file attachments and deployment data in the
 * builder Domino database, and caches that database and its (allAppsById) view per thread. Most
 * lookups go through getApplicationUnid. That method asks getBuilderAllByIdViewFromThreadCache for
 * the view, which first asks getBuilderDatabaseFromThreadCache for the database. Each cache holds
 * either an elevated or a non-elevated handle under its own key, and asking for the other kind
 * recycles and clears the cached one first. Cached handles are registered with ThreadLocalStorage
 * for recycling when the request completes, so callers leave them alone. Writers fill Domino items
 * and MIME parts, readers walk MIME entities, and the JSON helpers turn stored form and page lists
 * back into model objects.
 */
package obmerix.impl.datastore;

import com.ibm.domino.commons.mime.MimeMessageParser;
import com.ibm.domino.osgi.core.context.ContextInfo;
import com.ibm.form.nitro.datastore.model.IApp;
import com.ibm.form.nitro.datastore.model.IAppPage;
import com.ibm.form.nitro.datastore.model.IAppStatsData;
import com.ibm.form.nitro.datastore.model.IDataStoreFactory;
import com.ibm.form.nitro.datastore.model.IForm;
import com.ibm.form.nitro.datastore.model.ILocalStorage;
import com.ibm.form.nitro.datastore.model.IUser;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.form.nitro.service.source.ISourceParser;
import com.ibm.form.nitro.source.application.AppPageType;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.nitro.source.application.FileType;
import com.ibm.form.nitro.source.application.FormType;
import com.ibm.form.nitro.source.application.RoleType;
import com.ibm.form.nitro.util.JSONUtils;
import com.ibm.form.nitro.util.thread.IThreadUtilsImpl;
import com.ibm.form.nitro.util.thread.ThreadUtils;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.framework.util.OutOfScopeListener;
import com.ibm.form.platform.service.framework.util.ThreadLocalStorage;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;
import com.ibm.json.saj.JSONReader;
import com.ibm.json.saj.JSONValue;
import com.ibm.json.saj.JSONValueBuilder;
import com.ibm.json.saj.SajException;

import obmerix.Activator;
import obmerix.DThreadUtilsImpl;
import obmerix.impl.nl.Messages;
import obmerix.util.DConfigManager;
import obmerix.util.DUserUtils;
import obmerix.util.JNIUtils;
import obmerix.util.NSFUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.security.InvalidParameterException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import lotus.domino.Base;
import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.Item;
import lotus.domino.MIMEEntity;
import lotus.domino.MIMEHeader;
import lotus.domino.Name;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.Stream;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewNavigator;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.james.mime4j.MimeIOException;
import org.apache.james.mime4j.field.ContentDispositionField;
import org.apache.james.mime4j.message.Header;
import org.apache.james.mime4j.parser.Field;

/**
 * A collection of utility methods for apps stored in Domino.
 */
public class DAppUtils {
    /**
     * Content type given to the application.xml MIME child part when writeApp stores the source.
     * internalReadAppXML finds that part by its disposition and file name, not by this type.
     */
    public static final String      APP_XML_CONTENT_TYPE = "application/xml; charset=\"UTF-8\"";
    /**
     * Disposition header of the stored application XML. internalReadAppXML needs both the
     * attachment flag and the file name application.xml set here, so changing the name stops apps
     * from being read back.
     */
    public static final String      APP_XML_CONTENT_DISPOSITION = "attachment; filename=application.xml";
    /**
     * ThreadLocalStorage key for the non-elevated (allAppsById) view. The cache methods blank this
     * key before they fill the elevated one, and the reverse.
     */
    public static final String         BUILDER_ALLBYID_VIEW_CACHE_KEY  = "BUILDER_DB_VIEW_(allAppsById)";
    public static final String         BUILDER_ALLBYID_VIEW_ELEVATED_CACHE_KEY  = "BUILDER_DB_VIEW_ELEVATED_(allAppsById)";
    /**
     * ThreadLocalStorage key for the non-elevated builder database handle. Its listener recycles
     * only the database.
     */
    public static final String         BUILDER_DB_CACHE_KEY  = "BUILDER_DB";
    /**
     * ThreadLocalStorage key for the elevated builder database handle. Its out-of-scope listener
     * recycles the whole elevated session, not just the database.
     */
    public static final String         BUILDER_DB_ELEVATED_CACHE_KEY  = "BUILDER_DB_ELEVATED";
    private static Log sLog = LogFactory.getLog(DAppUtils.class);

    /**
     * Renders a Domino object for trace messages, printing a marker instead of failing when the
     * object is null.
     */
    private static String itemToString(Base pItem) {
    	return pItem == null?"[null]":pItem.toString();
    }
    
    /**
     * Returns the (allAppsById) view of the builder database for this request, taken from an
     * elevated database when pForceElevated is true. With no user session, the thread helper's
     * view is returned as is and pForceElevated is ignored. Otherwise a cached view of the
     * requested kind is reused, or a new one is opened and cached until the request completes. The
     * result is null, after a logged warning, when the database has no such view.
     */
    public static View getBuilderAllByIdViewFromThreadCache(boolean pForceElevated) {
    	View view = null;
    	
    	// No user session means a background thread, so the view comes from the thread helper,
    	// which must be a DThreadUtilsImpl for the cast. If there is no helper, the normal cached
    	// path below runs instead.
    	if (ContextInfo.getUserSession() == null) {
			IThreadUtilsImpl dtImple = ThreadUtils.getInstance();
			if (dtImple != null){
				view = ((DThreadUtilsImpl)dtImple).getBuilderAllByIdView();
				return view;
			}
    	}

    	
    	try {
    	    // The database is fetched first so that its own purge runs: it recycles the wrong-kind
    	    // database together with its view before this method looks at its view keys.
    	    Database db = DAppUtils.getBuilderDatabaseFromThreadCache(pForceElevated);

    		// The allAppsById view on the db is an untyped element (so either elevated or non-elevated).
    		// Purge the one not needed, if found.
    	    View cachedNonElevatedView = (View)ThreadLocalStorage.getThreadLocal(BUILDER_ALLBYID_VIEW_CACHE_KEY, View.class);
    		View cachedElevatedView = (View)ThreadLocalStorage.getThreadLocal(BUILDER_ALLBYID_VIEW_ELEVATED_CACHE_KEY, View.class);
    		sLog.trace(String.format("forceElevated: %b, cachedNonElevatedView: (%s), cachedElevatedView: (%s)", pForceElevated, itemToString(cachedNonElevatedView), itemToString(cachedElevatedView)));
    		// Asking for the elevated view recycles a cached non-elevated view and blanks its key,
    		// and the reverse. This way a view opened under the other access level is not handed
    		// out.
    		if (pForceElevated && null!=cachedNonElevatedView) {
    			sLog.trace(String.format("forceElevated: %b, purging cachedNonElevatedView (%s)", pForceElevated, itemToString(cachedNonElevatedView)));
    			NSFUtils.safeRecycle(cachedNonElevatedView);
    			ThreadLocalStorage.setThreadLocal(BUILDER_ALLBYID_VIEW_CACHE_KEY, null, null, new Integer[]{ ThreadLocalStorage.ON_REQUEST_COMPLETE });
    		}
    		else if (!pForceElevated && null!=cachedElevatedView) {
    			sLog.trace(String.format("forceElevated: %b, purging cachedElevatedView (%s)", pForceElevated, itemToString(cachedElevatedView)));
    			NSFUtils.safeRecycle(cachedElevatedView);
    			ThreadLocalStorage.setThreadLocal(BUILDER_ALLBYID_VIEW_ELEVATED_CACHE_KEY, null, null, new Integer[]{ ThreadLocalStorage.ON_REQUEST_COMPLETE });
    		}
    		
    		
       		// Example: pForceElevated true reads and writes only the elevated key, and false only
       		// the non-elevated one.
       		String threadLocalKey = pForceElevated ? BUILDER_ALLBYID_VIEW_ELEVATED_CACHE_KEY : BUILDER_ALLBYID_VIEW_CACHE_KEY;
       		view = (View)ThreadLocalStorage.getThreadLocal(threadLocalKey, View.class);

       		if (view != null) {
    			sLog.trace(String.format("forceElevated: %b, reusing cached view (%s)", pForceElevated, itemToString(view)));
    			return view;
    		}

    		sLog.trace(String.format("forceElevated: %b, gettting view from db (%s)", pForceElevated, itemToString(db)));

    		// The view is opened from the database chosen above, so it carries that database's
    		// access level.
    		view = db.getView("(allAppsById)");
   			if (view != null) {
   				sLog.trace(String.format("forceElevated: %b, got view (%s) from db (%s)", pForceElevated, itemToString(view), itemToString(db)));   	  	
   				// The view is cached with a listener that recycles it when the request completes.
   				// Callers such as getAppById and getApplicationUnid therefore do not recycle the
   				// returned view themselves.
   				ThreadLocalStorage.setThreadLocal(threadLocalKey, view, new OutOfScopeListener<View>() {
                    @Override public void outOfScope( View  vw, int reason) {
                        NSFUtils.safeRecycle(vw);
                    }
                }, new Integer[]{ ThreadLocalStorage.ON_REQUEST_COMPLETE });
   			}
   			else {
                // A missing view is only logged here. The caller gets null back and has to handle
                // it.
                ServicesPlatformException spe = new ServicesPlatformException(Messages.DAppUtils_NON_CLF_CannotOpenView,
   	  					new Object[] { "(allAppsById)" , db.getFilePath() });
                sLog.warn(spe.getLocalizedMessage(), spe);
   			}
    	}
    	catch (NotesException ex) {
    		// Notes failures are rethrown unchecked as ServicesPlatformException, as throughout
    		// this class.
    		throw new ServicesPlatformException(ex);
    	}
 
    	return view;
    }
    
    /**
     * Non-elevated shortcut used by the listing and file-storage methods.
     */
    public static Database getBuilderDatabaseFromThreadCache() throws NotesException {
    	return getBuilderDatabaseFromThreadCache(false);
    }

    /**
     * Returns the builder database handle for this request, elevated or not. With no user session,
     * the thread helper's database is used if it has one. Otherwise a cached handle of the
     * requested kind is reused, after any cached handle of the other kind has been purged along
     * with its (allAppsById) view. Failing both, a new handle is opened and cached until the
     * request ends.
     */
    public static Database getBuilderDatabaseFromThreadCache(boolean pForceElevated) throws NotesException {
    	Database db = null;

    	if (ContextInfo.getUserSession() == null) {
			IThreadUtilsImpl dtImple = ThreadUtils.getInstance();
			if (dtImple != null){
				db = ((DThreadUtilsImpl)dtImple).getBuilderDb();
				if (db != null)
					return db;
			}
    	}

    	// The builder db is an untyped element (so either elevated or non-elevated). Purge the one not needed, if found.
    	Database cachedNonElevatedDb = (Database)ThreadLocalStorage.getThreadLocal(BUILDER_DB_CACHE_KEY, Database.class);
		Database cachedElevatedDb = (Database)ThreadLocalStorage.getThreadLocal(BUILDER_DB_ELEVATED_CACHE_KEY, Database.class);
		sLog.trace(String.format("forceElevated: %b, cachedNonElevatedDb (%s), cachedElevatedDb (%s)", pForceElevated, itemToString(cachedNonElevatedDb), itemToString(cachedElevatedDb)));
		// Purging a database also purges the view taken from it, so no cached view outlives the
		// database it came from.
		if (pForceElevated && null!=cachedNonElevatedDb) {
    		View cachedNonElevatedView = (View)ThreadLocalStorage.getThreadLocal(BUILDER_ALLBYID_VIEW_CACHE_KEY, View.class);
    		if (cachedNonElevatedView != null) {
    			sLog.trace(String.format("forceElevated: %b, purging cachedNonElevatedView (%s)", pForceElevated, itemToString(cachedNonElevatedView)));
    			NSFUtils.safeRecycle(cachedNonElevatedView);
    			ThreadLocalStorage.setThreadLocal(BUILDER_ALLBYID_VIEW_CACHE_KEY, null, null, new Integer[]{ ThreadLocalStorage.ON_REQUEST_COMPLETE });
    		}
			sLog.trace(String.format("forceElevated: %b, purging cachedNonElevatedDb (%s)", pForceElevated, itemToString(cachedNonElevatedDb)));
			NSFUtils.safeRecycle(cachedNonElevatedDb);
			ThreadLocalStorage.setThreadLocal(BUILDER_DB_CACHE_KEY, null, null, new Integer[]{ ThreadLocalStorage.ON_REQUEST_COMPLETE });
		}
		else if (!pForceElevated && null!=cachedElevatedDb) {
    		View cachedElevatedView = (View)ThreadLocalStorage.getThreadLocal(BUILDER_ALLBYID_VIEW_ELEVATED_CACHE_KEY, View.class);
    		if (cachedElevatedView != null) {
    			sLog.trace(String.format("forceElevated: %b, purging cachedElevatedView (%s)", pForceElevated, itemToString(cachedElevatedView)));
    			NSFUtils.safeRecycle(cachedElevatedView);
    			ThreadLocalStorage.setThreadLocal(BUILDER_ALLBYID_VIEW_ELEVATED_CACHE_KEY, null, null, new Integer[]{ ThreadLocalStorage.ON_REQUEST_COMPLETE });
    		}
			sLog.trace(String.format("forceElevated: %b, purging cachedElevatedDb (%s)", pForceElevated, itemToString(cachedElevatedDb)));
			NSFUtils.safeRecycle(cachedElevatedDb);
			ThreadLocalStorage.setThreadLocal(BUILDER_DB_ELEVATED_CACHE_KEY, null, null, new Integer[]{ ThreadLocalStorage.ON_REQUEST_COMPLETE });
		}
		
		// Example: pForceElevated false selects the non-elevated key, which the purge above has
		// left as the only possible cached database.
		String threadLocalKey = pForceElevated ? BUILDER_DB_ELEVATED_CACHE_KEY : BUILDER_DB_CACHE_KEY;
   		db = (Database)ThreadLocalStorage.getThreadLocal(threadLocalKey, Database.class);

    	if (db != null) {
			sLog.trace(String.format("forceElevated: %b, reusing cached db (%s)", pForceElevated, itemToString(db)));
			return db;
		}
   	
    	// The session is captured by the listener below, which recycles the whole elevated session
    	// rather than just the database.
    	final Session session = pForceElevated ? NSFUtils.getElevatedSession() : NSFUtils.getSession(false);
   		sLog.trace(String.format("forceElevated: %b, gettting db from session (%s)", pForceElevated, itemToString(session)));
		// The database is opened by its relative path on the session's server, using the fixed
		// builder file name.
		db = session.getDatabase(null, "volt/VoltBuilder.nsf");
		// Only a non-null handle is cached. A null result is returned uncached, so the next call
		// tries to open it again.
		if (db != null) {
			sLog.trace(String.format("forceElevated: %b, got db (%s) from session (%s)", pForceElevated, itemToString(db), itemToString(session)));   	  	
			ThreadLocalStorage.setThreadLocal(threadLocalKey, db, new OutOfScopeListener<Database>() {
                @Override public void outOfScope( Database  database, int reason) {
                	// The elevated session is recycled as a whole; otherwise only the database.
                	if (pForceElevated)
                		NSFUtils.safeRecycle(session);
                	else
                		NSFUtils.safeRecycle(database);
                }
            }, new Integer[] {ThreadLocalStorage.ON_REQUEST_COMPLETE });
		}
    	
    	return db;
    }

    /**
     * Adds or updates the specified application in this data store.
     * @param pApp The application to add or update.
     */
    public static void writeApp(IApp pApp) {
        // Creates or updates the app document keyed by its UUID. When content is present, it also
        // rebuilds the access items and the MIME body from the parsed source, then syncs file
        // documents and statistics after saving. Blank content makes it a metadata-only save: the
        // existing Body, access items and file documents are left untouched.
        sLog.debug("Enter writeApp: " + pApp.getUuid() + ", " + pApp.getStatus());
        Document document = null;
        Stream stream = null;

        try {
            Session session = NSFUtils.getSession(true);
            ApplicationSource appSource = null;
            MIMEEntity entity = null;
            MIMEEntity parent = null;
            
            Database database = getBuilderDatabaseFromThreadCache(false);
            String appContent = pApp.getContent();
            // A null UNID means no document with this UUID is visible through the non-elevated
            // view, so a new document is created.
            String unid= DAppUtils.getApplicationUnid(pApp.getUuid(), false);

            // Is it a create or an update?
            if (null == unid){
                document = database.createDocument();
                document.replaceItemValue("Form", "Application");
                document.replaceItemValue("Uid", pApp.getUuid());
                // The effective user becomes Owner, stored in canonical form in a names item
                // flagged as authors, so that user keeps edit rights on the document.
                Name authorName = session.createName(session.getEffectiveUserName());
                Item authorItem = document.replaceItemValue("Owner", authorName.getCanonical());
                authorItem.setNames(true);
                authorItem.setAuthors(true);
                NSFUtils.safeRecycle(authorItem);
            }
            else{
                document = database.getDocumentByUNID(unid);
                
                // The incoming content may be empty (meta-data only). Keep the existing
                // doc content in that case.
                if (!StringUtils.isBlank(appContent)){
                    Item item = document.getFirstItem("Body");
                    if ((item != null) && (item.getType() == Item.MIME_PART)){
                        /** remove all child parts... */
                        parent = item.getMIMEEntity();
                        parent.remove();
                        document.closeMIMEEntities(true, "Body");
                    }

                    if (document.hasItem("Body")){
                        document.removeItem("Body");
                    }
                    NSFUtils.safeRecycle(item);
                }
            }
            
            /** Other fields. */
            document.replaceItemValue("Name", pApp.getLabel());
            document.replaceItemValue("Status", pApp.getStatus());
            document.replaceItemValue("Description", pApp.getDescription());
            if (!StringUtils.isBlank(appContent)){
                // The source is parsed only when content is present. Otherwise appSource stays
                // null, and updateApplicationAssociatedFiles then does nothing.
                appSource = DAppUtils.buildApplicationSourceFromContent(appContent);
                
                // These are the canonicalised user members of the source's designer roles. They
                // fill the Administrators and Readers items.
                Vector<String> userAndGroupNames = DAppUtils.getAdminstratorsFromAppSource(appSource, false);
                if (userAndGroupNames != null) {
                	Item adminUsersField = null;
                	Item readerUsersField = null;
                	String entryName = null;
                	
                	for(Iterator<String> iterator = userAndGroupNames.iterator(); iterator.hasNext();) {
                		entryName = iterator.next().toString();
                		if (!StringUtils.isBlank(entryName)) {
                			// The first non-blank name creates both items, each seeded with the
                			// manager role and that name, and later names are appended. Example:
                			// users A and B give Administrators and Readers each holding the role,
                			// A and B.
                			if (adminUsersField == null) { // this has to be inside the iteration to prevent an empty field
                				adminUsersField = document.replaceItemValue("Administrators", "[VoltAppsManager]");
                				adminUsersField.appendToTextList(entryName);
                				adminUsersField.setNames(true);
                				adminUsersField.setAuthors(true);

                				readerUsersField = document.replaceItemValue("Readers", "[VoltAppsManager]");
                				readerUsersField.appendToTextList(entryName);
                				readerUsersField.setNames(true);
                				readerUsersField.setReaders(true);
                				continue;
                			}

                			adminUsersField.appendToTextList(entryName);
                			readerUsersField.appendToTextList(entryName);
                		}
                	}
                	// No user designer left: the user names of an earlier save go
                	if (adminUsersField == null) {
                		document.removeItem("Administrators");
                		document.removeItem("Readers");
                	}
                	
       				NSFUtils.safeRecycle(adminUsersField);
       				NSFUtils.safeRecycle(readerUsersField);
                	
                }
                
                // Now do group names
                userAndGroupNames = DAppUtils.getAdminstratorsFromAppSource(appSource, true);
                if (userAndGroupNames != null && !userAndGroupNames.isEmpty()) {
                	Item adminUsersField = null;
                	Item readerUsersField = null;
                	String entryName = null;
                	
                	for(Iterator<String> iterator = userAndGroupNames.iterator(); iterator.hasNext();) {
                		entryName = iterator.next().toString();
                		if (!StringUtils.isBlank(entryName)) {
                			if (adminUsersField == null) { // this has to be inside the iteration to prevent an empty field
                				adminUsersField = document.replaceItemValue("AdministratorsGroups", "[VoltAppsManager]");
                				adminUsersField.appendToTextList(entryName);
                				adminUsersField.setNames(true);
                				adminUsersField.setAuthors(true);

                				readerUsersField = document.replaceItemValue("ReadersGroups", "[VoltAppsManager]");
                				readerUsersField.appendToTextList(entryName);
                				readerUsersField.setNames(true);
                				readerUsersField.setReaders(true);
                				continue;
                			}

                			adminUsersField.appendToTextList(entryName);
                			readerUsersField.appendToTextList(entryName);
                		}
                	}
                	
       				NSFUtils.safeRecycle(adminUsersField);
       				NSFUtils.safeRecycle(readerUsersField);
                	
                }
                else{
                    // No groups: the group items still get created, holding only the manager role.
                    document.replaceItemValue("AdministratorsGroups", "[VoltAppsManager]");
                    document.replaceItemValue("ReadersGroups", "[VoltAppsManager]");
                }
                
                // Create top level MIME body part.
                entity = document.createMIMEEntity("Body");
                MIMEHeader contentType = entity.createHeader("Content-Type");
                contentType.setHeaderValAndParams("multipart/mixed");
                // Create child entity of that top-level MIME entity. This will become our XML
                // attachment.
                entity = entity.createChildEntity();
                // Create Content-Disposition header to set the attachment FILENAME property
                // to 'application.xml'.
                MIMEHeader disposition = entity.createHeader("Content-Disposition");
                disposition.setHeaderValAndParams(APP_XML_CONTENT_DISPOSITION);
                // The stream wraps the app content text and is recycled in finally.
                stream = NSFUtils.getSession(true).createStream();
                StringReader reader = new StringReader(pApp.getContent());
                stream.setContents(reader);
                // ENC_NONE stores the XML text with no transfer encoding.
                entity.setContentFromText(stream, APP_XML_CONTENT_TYPE, MIMEEntity.ENC_NONE);
            }
            
            
            // LastAppUpdate is stamped on every save. entryToApplication prefers it over the
            // document's own modified time.
            DateTime lastUpdatedDateTime = session.createDateTime(new Date());
            document.replaceItemValue("LastAppUpdate", lastUpdatedDateTime);
            NSFUtils.safeRecycle(lastUpdatedDateTime);
            
            // The document is saved before the file sync, which copies the owner, access and name
            // items as set on this document onto the referenced file documents.
            document.save();
            
            // Sync the associated file docs with the saved app doc
            DAppUtils.updateApplicationAssociatedFiles(document, appSource);
            
            // Update App Stats
            IDataStoreFactory dSF = RootModelImpl.sDataStoreFactory;
    		IAppStatsData dSD = dSF.getAppStatsData();
    		// App statistics are refreshed only after the save. A failure there still propagates
    		// to the caller, even though the document is already stored.
    		dSD.updateStatsForApp("1", pApp.getUuid());
    		
        }
        catch (NotesException e) {
            // Whatever happens, the finally block recycles the stream and the document. The
            // database is not recycled, because it is the request-cached handle.
            throw new ServicesPlatformException(e);
        }
        finally {
            sLog.debug("Exit writeApp.");
            NSFUtils.safeRecycle(stream);
            NSFUtils.safeRecycle(document);
        }
    }

    /**
     * This method will update the doc fields and remove any obsolete attachments in the builder db, if needed.
     * 
     * @param pAppDoc The builder app doc.
     * @param pAppSource The app source
     */
    private static void updateApplicationAssociatedFiles(Document pAppDoc, ApplicationSource pAppSource) {
        Database builder = null;
        View fileIndex = null;
        // Both arguments must be non-null. A metadata-only save from writeApp passes a null
        // source, and then no file document is touched.
        if ((pAppDoc != null) && (pAppSource != null)) {
            try {
                // These are the UIDs of the files the source still references. Any file document
                // of this app whose uid is not in the list is deleted below.
                Vector<String> fileIds = getAttachmentIdsFromAppSource(pAppSource);
                
                // These items are mirrored from the app document onto each referenced file
                // document, so a file gets the same owner, access lists and name as its app.
                Vector<String> copyItems = new Vector<String>();
                copyItems.add("Owner");
                copyItems.add("Administrators");
                copyItems.add("AdministratorsGroups");
                copyItems.add("Readers");
                copyItems.add("ReadersGroups");
                copyItems.add("Name");

                builder = pAppDoc.getParentDatabase();
                fileIndex = builder.getView("(filesByAppId)");

                if (fileIndex != null){
                    // This is the app's key in (filesByAppId). Domino item names are
                    // case-insensitive, so this reads the Uid item that writeApp writes.
                    String appId = NSFUtils.getDocItemString(pAppDoc, "uid");
                    Document doc = null;
                    Document tmp_doc =  null;
                    boolean needsSave = false;
                    String fileId = null;
                    Item fileDocItem = null;
                    Item appDocItem = null;
                    
                    if (!StringUtils.isBlank(appId)) {
                        // Exact-match lookup of every file document filed under this app.
                        DocumentCollection col = fileIndex.getAllDocumentsByKey(appId, true);
    
                        if ((col != null) && (col.getCount() > 0)) {
                            doc = col.getFirstDocument();
                            
                            while (null != doc) {
                                // Fetch the next doc first, since this one may get removed.
                                tmp_doc = col.getNextDocument(doc);
                                /** Examine each valid doc for some tasks. */
                                if (doc.isValid() && !doc.isDeleted()){
                                    needsSave = false;
                                    fileId = NSFUtils.getDocItemString(doc, "uid");
                                    // For a referenced file, each mirrored item is compared with
                                    // the app's copy. When they differ, the file's item is removed
                                    // and the app's item is copied across. An item the app lacks
                                    // is simply dropped from the file.
                                    if (fileIds.contains(fileId)) {                               
                                        for (Iterator<String> i = copyItems.iterator(); i.hasNext();) {
                                            String fieldName = i.next().toString();
                                            fileDocItem = doc.getFirstItem(fieldName);
                                            appDocItem = pAppDoc.getFirstItem(fieldName);
                                            if (NSFUtils.itemsAreDifferent(fileDocItem, appDocItem )) {
                                                needsSave = true ;
                                                if (fileDocItem != null){
                                                    fileDocItem.remove();
                                                }
                                                if (appDocItem != null){
                                                    appDocItem.copyItemToDocument(doc);
                                                }
                                            }
                                            NSFUtils.safeRecycle(fileDocItem);
                                            NSFUtils.safeRecycle(appDocItem);
                                        }
                                        
                                        if (needsSave) {
                                            /** The file is now referenced by the app, so it is no longer temporary. */
                                            doc.replaceItemValue("IsTemporary", "0");
                                            doc.save();
                                        }
                                    }
                                    else {
                                        /** Delete the obsolete attachment. */
                                        doc.remove(true);
                                    }
                                }
                                
                                // The current document is recycled only after its successor has
                                // been fetched.
                                NSFUtils.safeRecycle(doc);
                                doc = tmp_doc;
                            }
                        }
                        
                        NSFUtils.safeRecycle(col);
                    }
                }
            }
            catch (NotesException e) {
                throw new ServicesPlatformException(e);
            }
            finally {
                // Only the view is recycled. The parent database obtained from pAppDoc is left
                // open.
                NSFUtils.safeRecycle(fileIndex);
            }
        }
    }                

    /**
     * Parses application XML into the source model through the root model's parser in read-only,
     * repeated-access mode. writeApp uses it to read the security roles and files.
     */
    public static ApplicationSource buildApplicationSourceFromContent(String pAppContent){
		ApplicationSource appSource = (ApplicationSource)
                Activator.sRootModel.getSourceParser().parse(pAppContent, ApplicationSource.class, ISourceParser.sREADONLY_REPEATEDACCESS);
		return appSource;
    }

    /**
     * Returns the attachment ID's from the application source.
     * 
     * @param appSource The application source.
     * @return A vector containing the attachment UID's.
     */
    private static Vector<String> getAttachmentIdsFromAppSource(ApplicationSource appSource) {
        // Collects the uid of each file entry in source order. Any failure, including a source
        // with no files section, is rethrown as ServicesPlatformException.
        Vector<String> fileIds = new Vector<String>();
        Iterator<FileType> fileIterator = null;
        try{
        	fileIterator = appSource.getFiles().getFile().iterator();
	        while (fileIterator.hasNext()) {
	            fileIds.add(fileIterator.next().getUid());
	        }
	        return fileIds;
        } catch(Exception e){
			throw new ServicesPlatformException(e);        	
        }
    }
    
    /**
     * Scans every role marked as designer that has external members. With pReturnOnlyGroups false
     * only users are returned, each converted to canonical form; with true only group names are
     * returned, as stored. Blank names are dropped, so the vector is never null but may be empty.
     * Names repeated across roles are kept more than once.
     */
    public static Vector<String> getAdminstratorsFromAppSource(ApplicationSource appSource, boolean pReturnOnlyGroups) {
    	Vector<String> users = new Vector<String>();
        
        List<RoleType> roles = appSource.getSecurity().getRoles().getRole();
       	for (RoleType role : roles) {
            if (role.isDesigner() && role.getExternal() != null) {
            	//match users
            	List<Object> roleMembers = role.getExternal().getUserOrGroup();
            	for (Object roleMember : roleMembers) {
            		// We got 2 classes: RoleType.External.User and RoleType.External.Group
            		String roleMemberName = null;
            		// Example: a designer role with user A and group G yields [canonical A] for
            		// false and [G] for true.
            		if (roleMember instanceof RoleType.External.User && pReturnOnlyGroups == false) {
            			String entryName = ((RoleType.External.User) roleMember).getValue();
            			if (!StringUtils.isBlank(entryName))
            				roleMemberName = DUserUtils.getCannonicalVersionOfName(entryName);
            		}
            		
            		if(roleMember instanceof RoleType.External.Group && pReturnOnlyGroups == true)
            			roleMemberName = ((RoleType.External.Group) roleMember).getValue();
            			
            		
            		if (!StringUtils.isBlank(roleMemberName))
            			users.add(roleMemberName);
            	}
        	}
       	}
       	
		return users;
    	
    }

    /**
     * Returns a list of design users for the application whose uid matches <code>pAppId</code>. Note
     *  we do not return groups, only users
     *
     * @param pAppId The application ID.
     * @return A list of the design users; empty if the application is not found.
     */
    public static List<IUser> getDesignUsersByAppId(String pOrgId, String pAppId) {
        // Reads the Administrators item of the stored document, not the source. An app with no
        // document, no item or no values gives an empty list.
        sLog.finest("Enter getDesignUsersByAppId: " + pAppId);
        List<IUser> users = new ArrayList<IUser>();
        Session session = NSFUtils.getSession(true);
        String nameEntry = null;
        Name adminNotesName = null;
        Document doc = null;
        
        try {
        	String unid = DAppUtils.getApplicationUnid(pAppId, false);
            if (unid != null) {
                Database builderDB = DAppUtils.getBuilderDatabaseFromThreadCache(false);
    	    	doc = builderDB.getDocumentByUNID(unid);
            }

            if (doc != null) {
                Item adminItem = doc.getFirstItem("Administrators");
                if (adminItem != null) {
                    
                    // safeGetValues may return null, in which case the list stays empty.
                    Vector adminNames = NSFUtils.safeGetValues(adminItem);
                    
                    if (adminNames != null) {
                	
                		for (Iterator<String> adminName = adminNames.iterator(); adminName.hasNext();) {
                		    nameEntry = adminName.next().toString();
                		    // Entries starting with a bracket, such as the manager role, are
                		    // skipped. Every other name becomes an IUser built from a Domino Name.
                		    if(!StringUtils.isBlank(nameEntry) && !nameEntry.startsWith("[")){
                			    adminNotesName = session.createName(nameEntry);
                			    IUser dUser = DUserUtils.createUserfromDominoName(adminNotesName);
                			    users.add(dUser);
                			    NSFUtils.safeRecycle(adminNotesName);
                			}
                		}
                    }
                }
            }
        } catch (NotesException e) {
            throw new ServicesPlatformException(e);
        } finally {
            sLog.finest("Exit getDesignUsersByAppId.");
            // The name is recycled again here to cover an exception thrown between its creation
            // and the recycle in the loop.
            NSFUtils.safeRecycle(adminNotesName);
            NSFUtils.safeRecycle(doc);
        }

        return users;
    }
    
    /**
     * Returns the application XML text for pAppId, or null. Null means no document was found
     * through the view of the requested access level, or no part matched. The method walks the
     * Body MIME entities from the top, skips multipart containers, and stops at the first
     * attachment named application.xml.
     */
    private static String internalReadAppXML(String pAppId, boolean pElevated) {
        /** Return application.xml. */
        String appXml = null;
        MIMEEntity mimeEntity = null;
        MIMEEntity nextEntity = null;
        Document document = null;
        Item item = null;
        Session session = null;

        // MIME conversion is turned off while reading and restored in finally.
        boolean restoreConvertMime = false;
        try{
        	String unid= DAppUtils.getApplicationUnid(pAppId, pElevated);
            if (null == unid){
            	return null;
            }

            Database database = DAppUtils.getBuilderDatabaseFromThreadCache(pElevated);
            session = database.getParent();
            // The session setting is changed only when it is on, and restoreConvertMime records
            // that it must be put back. With conversion on, Domino would present MIME items as
            // rich text.
            if (session.isConvertMime()){
            	session.setConvertMIME(false);
            	restoreConvertMime = true;
            }

            document = database.getDocumentByUNID(unid);
            // These items are removed only from the in-memory document. It is never saved here, so
            // the stored document is unchanged.
            document.removeItem("$MIMETrack");
            document.removeItem("$Revisions");
            document.removeItem("$UpdatedBy");
            document.removeItem("formsJSON");
            document.removeItem("deployedArtifactsJSON");
            
            item = document.getFirstItem("Body");
            if ((item != null) && (item.getType() == Item.MIME_PART)){
                // The walk starts at the document's top MIME entity, but only when Body really is
                // a MIME part.
                mimeEntity = document.getMIMEEntity();
            }
            
            while (null != mimeEntity){
                boolean isAttachment = false;
                String name = null;
                // Is this a MultiPart entity?
                String contentType = mimeEntity.getContentType();
                // getContentType gives only the major type, so the multipart parent is recognised
                // by that word and not inspected for a disposition.
                if (!"multipart".equalsIgnoreCase(contentType)) {
                    // The raw headers are parsed with mime4j so the disposition's attachment flag
                    // and file name can be read.
                    Header header = MimeMessageParser.parseHeaders(mimeEntity.getHeaders());
                    Field header_field = header.getField("Content-Disposition");
                    if (header_field instanceof ContentDispositionField) {
                        ContentDispositionField content_disposition = (ContentDispositionField) header_field;
                        isAttachment = content_disposition.isAttachment();
                        name = content_disposition.getFilename();
                    }
                }

                // Both conditions must hold. An attachment with another name, or an inline part
                // named application.xml, is skipped.
                if (isAttachment && "application.xml".equals(name)) {
                	break;
                }

                // Each entity that does not match is recycled before moving on. The matched one is
                // kept so its text can be read.
                nextEntity = mimeEntity.getNextEntity();
                mimeEntity.recycle();
                mimeEntity = nextEntity;
            }
            
            if (null != mimeEntity){
                appXml = mimeEntity.getContentAsText();
            }
        }
        catch (NotesException ex) {
            throw new ServicesPlatformException(ex);
        }
        catch (MimeIOException ex) {
            throw new ServicesPlatformException(ex);
        }
        catch (IOException ex) {
            throw new ServicesPlatformException(ex);
        }
        finally{
        	// A failure while restoring the setting is swallowed, so it cannot hide the result or
        	// an earlier exception.
        	if (session != null && restoreConvertMime){
        		try {
					session.setConvertMime(true);
				} catch (NotesException e) {
				}
        	}
        }
        return appXml;
    }

    /**
     * Returns the contents of the application.xml document, as a string.
     *
     * @param pAppId The application ID.
     * @return The content of the application.xml document, as a string.
     */
    public static String readAppXML(String pAppId) {
        // Non-elevated read, so only apps the current user can see are found. The exit log reports
        // a length of 0 for a null result.
        sLog.debug("Enter readAppXML: " + pAppId);
        String appXml = null;
    	try {
    		appXml = DAppUtils.internalReadAppXML(pAppId, false);
    	}
        finally {
            if (sLog.isDebugEnabled()){
            	int length = appXml == null?0:appXml.length();
            	sLog.debug("Exit readAppXML. Length: " + length);
            }
        }

        return appXml;
    }

    /**
     * Returns the contents of the application.xml document, as a string, using elevated access.
     * 
     * WARNING: This API *SHOULD NOT* be used for normal activities, as it allows for access to
     * every application.
     *
     * @param pAppId The application ID.
     * @return The content of the application.xml document, as a string
     */
    public static String readAppXmlElevated(String pAppId) {
        // Same read through the elevated database and view, so apps hidden from the current user
        // are found as well.
        sLog.debug("Enter readAppXmlElevated: " + pAppId);
        String appXml = null;
        try {
        	appXml = DAppUtils.internalReadAppXML(pAppId, true);
        }
        finally {
        	if (sLog.isDebugEnabled()){
        		int length = appXml == null?0:appXml.length();
        		sLog.debug("Exit readAppXmlElevated. Length: " + length);
        	}
        }

        return appXml;
    }

    /**
     * Deletes the specified application in this data store, leaving a deletion stub if it was deployed.
     * @param pAppId The APP ID to delete.
     */
    public static void deleteApp(String pAppId) {
        // Deletes the builder document of pAppId after marking the app deleted in the
        // configuration. If the app has a deployed file path, a DeletionStub document is written
        // first. Statistics are deleted whenever the UNID is found, even if the document then
        // cannot be opened.
        sLog.debug("Enter deleteApp: " + pAppId);
        Database database = null;
        Document document = null;
        Document stubDoc = null;
        
        try {
        	String unid = DAppUtils.getApplicationUnid(pAppId, false);
            if (unid != null){
                database = DAppUtils.getBuilderDatabaseFromThreadCache(false);
        	    document = NSFUtils.safeGetDocByUnid(database, unid);

                if (document != null){
                    // Grab app title and file path
        			String appTitle = NSFUtils.getDocItemString(document, "Name");
		    		// This is the path of the deployed database for this app. An empty value means
		    		// there is no deployment, so no stub is written.
		    		String appFilePath = NSFUtils.getDeployedAppFilename(pAppId);
            	
            		DConfigManager.markAppDeleted(pAppId);

		    		if (!StringUtils.isEmpty(appFilePath)) {
	        			// Populate the Deletion stub fields before deleting the actual builder app doc
	    			    stubDoc = database.createDocument();
	    		    	stubDoc.replaceItemValue("Form", "DeletionStub");
	    		    	stubDoc.replaceItemValue("FilePath", appFilePath);
	    		    	stubDoc.replaceItemValue("Name", appTitle);
	    		    	stubDoc.replaceItemValue("Uid", pAppId);
	    		    	Item stubItem = null;
	    		    	// DeletedOnServers is left blank when the deployed database still exists.
	    		    	// It is set to this server's name when that database is already gone.
	    		    	if(JNIUtils.dominoDBExists(appFilePath)) {
	    					stubItem = stubDoc.replaceItemValue("DeletedOnServers", "");
	    				} else {
	    				    stubItem = stubDoc.replaceItemValue("DeletedOnServers", database.getServer());
	    				}
	    		    	
	    		    	// The item is flagged as holding names, so server entries are read as
	    		    	// Domino names.
	    		    	stubItem.setNames(true);
	    		    	NSFUtils.safeRecycle(stubItem);
	    		    	
	    		    	// The stub is readable only through the manager role.
	    		    	stubItem = stubDoc.replaceItemValue("Readers", "[VoltAppsManager]");
	    				stubItem.setNames(true);
	    				stubItem.setReaders(true);
	    				NSFUtils.safeRecycle(stubItem);
	    				
	    		    	stubDoc.save();
	    		    	
		    		} 

		    		// Forced removal: the app document goes even if it was changed elsewhere after
		    		// opening.
		    		document.remove(true);
		    	}

                IDataStoreFactory dSF = RootModelImpl.sDataStoreFactory;
        		IAppStatsData dSD = dSF.getAppStatsData();
        		dSD.deleteAppStatsByAppId("1", pAppId);
        
       		}
        }
        catch (NotesException e) {
            throw new ServicesPlatformException(e);
        }
        finally
        {
            sLog.debug("Exit deleteApp.");
            NSFUtils.safeRecycle(document);
            NSFUtils.safeRecycle(stubDoc);
        }
    }
    
    /**
     * Returns the UNID of the entry whose key exactly matches pAppId, or null. The cached view is
     * refreshed first, so documents saved earlier in the same request are found.
     */
    private static String getApplicationUnid(String pAppId, boolean pElevated) {
    	String unid = null;
    	try{
    	View view = getBuilderAllByIdViewFromThreadCache(pElevated);
		view.refresh();
		ViewEntry entry = view.getEntryByKey(pAppId, true);
		if(entry != null) {
		    unid = entry.getUniversalID();
		}
		return unid;
    	} catch (NotesException pEx) {
    		throw new ServicesPlatformException(pEx);
    	}
    }

    /**
     * Checks to see if an application exists in the builder database, using elevated access.
     * @param pAppId ID of the application to check.
     * @return True if the application exists.
     */
    public static boolean appExistsElevated(String pAppId) {
        // The lookup is elevated, so it also finds apps the current user cannot read.
        sLog.debug("Enter appExistsElevated: " + pAppId);
        
        try {
        	String unid = getApplicationUnid(pAppId, true);
        	if (unid == null) {
        	    sLog.debug("appExistsElevated. Not found: " + pAppId);
        	    return false;
        	}

    	    sLog.debug("appExistsElevated. Found: " + pAppId);
    	    return true;
        }
        finally{
            sLog.debug("Exit appExistsElevated.");
        }
    }
    
    /**
     * Creates an IApp object from a view entry on the applications by id view.
     * @param entry A NotesViewEntry for an application in the builder database
     * @param pRecycleDoc Recycle the doc object found in the viewEntry
     * @return A IApp object based on the given view entry.  
     */
    private static IApp entryToApplication(ViewEntry entry, boolean pRecycleDoc) throws NotesException {
      // Builds a DApp from the entry's document: timestamps, item values, creator and last
      // modifier from $UpdatedBy, and a derived name. It also caches deployment items for the
      // request. With pRecycleDoc true, the document is recycled at the end.
      IApp app = new DApp();
      Document doc  = entry.getDocument();

		try {
			// now is the fallback for created and modified.
			Timestamp now = new Timestamp((new Date()).getTime());
			Timestamp created = new Timestamp(NSFUtils.safeGetDocCreatedDate(doc).getTime());
			Timestamp modified = new Timestamp(NSFUtils.safeGetDocLastModifiedDate(doc).getTime());
  
      // LastAppUpdate overrides the document's modified time, but only when it holds date values.
      // Saves made through replaceAppBuilderItemValue do not stamp it, so they do not move the
      // app's updated time.
      if (doc.hasItem("LastAppUpdate")) {
    	  Item dtItem = null;
    	  dtItem = doc.getFirstItem("LastAppUpdate");
    	  if((dtItem != null) && (dtItem.getType() == Item.DATETIMES))
    		  modified.setTime(NSFUtils.safeGetDateFieldValue(dtItem).getTime()) ;
    	  NSFUtils.safeRecycle(dtItem);
	  } 
      
	  String uid = NSFUtils.getDocItemString(doc, "Uid");

      app.setUuid(uid);
      app.setUpdated(modified == null ? now : modified);
      app.setLabel(NSFUtils.getDocItemString(doc, "Name"));
      app.setStatus(NSFUtils.getDocItemString(doc, "Status"));
      app.setOwnerId(NSFUtils.getDocItemString(doc, "Owner"));
      app.setCreated(created == null ? now : created);
      app.setDescription(NSFUtils.getDocItemString(doc, "Description"));
      
      /** What user created the application. */
      Item docLastUpdated = doc.getFirstItem("$UpdatedBy");
      if (docLastUpdated != null){
          final Vector updatedItems = docLastUpdated.getValues();
          final String firstUpdated = updatedItems.firstElement().toString();
          final String lastUpdated = updatedItems.lastElement().toString();
          final Session session = doc.getParentDatabase().getParent();
          
          Name tmpUserName = null;
          IUser fUpdatedUser = null;
          if (StringUtils.isNotEmpty(firstUpdated)){
              tmpUserName = session.createName(firstUpdated);
              fUpdatedUser = DUserUtils.createUserfromDominoName(tmpUserName);
              app.setCreatedBy(fUpdatedUser);
              NSFUtils.safeRecycle(tmpUserName);
          }
          if (StringUtils.isNotEmpty(lastUpdated)){
              tmpUserName = session.createName(lastUpdated);
              IUser lUpdatedUser = DUserUtils.createUserfromDominoName(tmpUserName);
              app.setLastModifiedBy(lUpdatedUser);
              NSFUtils.safeRecycle(tmpUserName);
          }
      }
      NSFUtils.safeRecycle(docLastUpdated);

      // Set the app name and uppercase name 
      String appName = "_"+uid.replace("-","_");
      String uppercaseAppName = appName.toUpperCase();
      app.setName(appName);
      app.setUppercaseName(uppercaseAppName);
      
      // Cache the deployment info for this request
      String accessXML = NSFUtils.getDocItemString(doc, "AccessXML");
      if (!StringUtils.isBlank(accessXML)) {
          final String key = uid + "_" + "AccessXML";
          ThreadLocalStorage.setThreadLocal(key, accessXML, null, new Integer[] { ThreadLocalStorage.ON_REQUEST_COMPLETE });
      }
      String artifactsJson = NSFUtils.getDocItemString(doc, "deployedArtifactsJSON");
      if (!StringUtils.isBlank(artifactsJson)) {
          final String key = uid + "_" + "deployedArtifactsJSON";
          ThreadLocalStorage.setThreadLocal(key, artifactsJson, null, new Integer[] { ThreadLocalStorage.ON_REQUEST_COMPLETE });
      }
      else {
          String formsJson = NSFUtils.getDocItemString(doc, "formsJSON");
          if (!StringUtils.isBlank(formsJson)) {
              final String key = uid + "_" + "formsJSON";
              ThreadLocalStorage.setThreadLocal(key, formsJson, null, new Integer[] { ThreadLocalStorage.ON_REQUEST_COMPLETE });
          }
      }

		} catch (NotesException e) {
			throw new ServicesPlatformException(e);
		} finally{
			// With pRecycleDoc false the document stays open after this method returns.
			if (pRecycleDoc)
				NSFUtils.safeRecycle(doc);
		}

      return app;
    }

    /**
     * Returns information about a specific application based on its UUID.
     * @param pAppId Universial ID of the application to return
     * @return IApp object containing the specified fields from the
     *                  application.
     */
    public static IApp getAppById(String pAppId) {
        // Returns null when no entry matches. The view is refreshed first so apps saved earlier in
        // this request are found.
        sLog.debug("Enter getAppById: " + pAppId);
        IApp app = null;
        View view = null;
        
        try {
            view = DAppUtils.getBuilderAllByIdViewFromThreadCache(false);
            
            view.refresh();
            ViewEntry entry = view.getEntryByKey(pAppId, true);
            if (entry != null) {
                // The document is kept open, and only the entry is recycled.
                app = DAppUtils.entryToApplication(entry, false);
                NSFUtils.safeRecycle(entry);
            }
        }
        catch (NotesException ex) {
            throw new ServicesPlatformException(Messages.DAppUtils_NON_CLF_ApplicationNotFound,
                    new Object[] { pAppId }, ex);
        }
        finally{
            sLog.debug("Exit getAppById.");
        }

        return app;
    }

    /**
     * Get and application, using elevated rights. Used only for administrator and server use, and not exposed via the service APIs
     * @param pAppId ID of the application to return.
     * @return IApp object containing the specified fields from the
     *                  application.
     */
    public static IApp getAppByIdElevated(String pAppId) {
        // Same lookup through the elevated view. The resulting DApp is flagged to use elevated
        // access.
        IApp app = null;
        
        try {
			View view = getBuilderAllByIdViewFromThreadCache(true);
            
            view.refresh();
            ViewEntry entry = view.getEntryByKey(pAppId, true);
            if (entry != null){
                app = DAppUtils.entryToApplication(entry, false);
				((DApp)app).setUseElevatedAccess(true);
                NSFUtils.safeRecycle(entry);
            }
        }
        catch (NotesException e){
            throw new ServicesPlatformException(Messages.DAppUtils_NON_CLF_ApplicationNotFound,
                    new Object[] { pAppId });
        }

        return app;
    }
    
    /**
     * Gets a page of the applications visible to the current user
     * @param pSortColumn column to sort on
     * @param pDescending sort direction
     * @param pNameFilter first part of name to filter on
     * @param pPageNumber Pagenumber requested
     * @param pPageSize Pagesize requested
     * @return the matching applications
     */
    public static List<IApp> getAllVisibleApplications(int pSortColumn, boolean pDescending,
    								  String pNameFilter, int pPageNumber, int pPageSize) {
    	// Walks a sorted view from the front, or from the back when pDescending is true, and keeps
    	// the apps whose label matches pNameFilter. Page numbers start at 1. A page size of 0
    	// becomes 10, and a negative one returns every match. At most pPageSize + 1 matches are
    	// returned, counted from the start of the requested page.
    	sLog.debug("Enter getApplicationsByOwner.");
        List<IApp> apps = new ArrayList<IApp>();
        ViewNavigator navigator = null;
        ViewEntry entry = null;
        ViewEntry nextEntry = null;
        Database database = null;
        View view = null;
        
        try {
        	database = DAppUtils.getBuilderDatabaseFromThreadCache();
        	
        	// Open the correct view depending on what is requested, default is alphabetical
        	String selectView = null;
        	// Column 2 picks the view in updated order. Column 1, or any other value, picks the
        	// name-ordered view.
        	switch (pSortColumn) {
        	case 1:
        		selectView = "(allAppsByNameLookup)";
        		break;
        	case 2:
        		selectView = "(allAppsByUpdatedLookup)";
        		break;
        	default:
        		selectView = "(allAppsByNameLookup)";
        	}
            view = database.getView(selectView);
            
            // Unlike the by-id view, this view is opened fresh on every call and recycled in
            // finally.
            if (view == null) {
                throw new ServicesPlatformException(Messages.DAppUtils_NON_CLF_CannotOpenView,
                        new Object[]{selectView,database.getFilePath()});
            }

            view.refresh();
            
            navigator = view.createViewNav();
            IApp application = null;

            // if pageSize is not set, but we need it later
            if(pPageSize == 0) {
            	pPageSize = 10;
            }
            
            int addedCount = 0;
            int totalValidCount = 0;
            // Example: page 3 of size 10 gives pageStart 21, so matches 21 through 31 are
            // collected. Page 0 or below gives a pageStart of at most 1, so collection starts at
            // the first match.
            int pageStart = ((pPageNumber-1)*pPageSize)+1;
            
            if(pDescending) {
            	entry = navigator.getLast();
            } else {
            	entry = navigator.getFirst();
            }
                        
            // The loop also ends early when Activator reports shutdown, returning what has been
            // collected so far.
            while(entry != null && !Activator.isShuttingDown()) {
            	if(pDescending) {
            		// The next entry is fetched before the current one is recycled, so the
            		// navigator can keep its place.
            		nextEntry = navigator.getPrev();
            	} else {
            		nextEntry = navigator.getNext();
            	}
                // Every entry is converted, including those before the page, because the name
                // filter needs each label and every match must be counted.
                application = DAppUtils.entryToApplication(entry, true);
                if (DAppUtils.appNameMatchesPattern(application, pNameFilter)) {
                    // entryToApplication already did the safeRecycle
                    totalValidCount++;
                    
                    // if we are before the start of the page, we don't do anything
                    // a negative page size disables the page calculation
					if (totalValidCount >= pageStart || pPageSize <= 0) {
						// try to paginate
						addedCount++;
						apps.add(application);
					}
                }
				// Once the page is full, both the current and the prefetched entry are recycled
				// and the loop ends.
				if(pPageSize > 0 && addedCount >= pPageSize + 1) {
					// once we have the page count plus one, we don't need anymore.
					entry.recycle();
					entry = null;
					if (nextEntry != null) {
						nextEntry.recycle();
						nextEntry = null;
					}
				} else {
					entry.recycle();
					entry = nextEntry;
				}

            }
        }
        catch(NotesException e) {
        	throw new ServicesPlatformException(e);
        }
        finally{
        	sLog.debug("Exit getApplicationsByOwner.");
	        // Only the freshly opened view is recycled. The database is the request-cached handle.
	        NSFUtils.safeRecycle(view);
        }

        return apps;
    }

    /**
     * A null or empty filter matches every app. Otherwise one leading and one trailing % are
     * stripped, and the rest is searched literally and case-insensitively anywhere in the label.
     * Example: %Sales% matches Regional sales.
     */
    private static boolean appNameMatchesPattern(IApp pApplication, String pNameFilter) {
        boolean res = false;

        if (pNameFilter == null || pNameFilter.isEmpty()) {
        	res = true;
        }
        else {
            Pattern p = Pattern.compile(Pattern.quote(DAppUtils.convertFromSQL(pNameFilter)), Pattern.CASE_INSENSITIVE + Pattern.UNICODE_CASE );
            if (p.matcher(pApplication.getLabel()).find()) {
                res = true;
            }
        }

        return res;
    }

    /**
     * Removes one % at each end of a non-empty string, which appNameMatchesPattern guarantees.
     * Inner % signs are kept and matched literally. Examples: %% becomes empty and matches every
     * label; a%b stays a%b.
     */
    private static String convertFromSQL(String pStrIn) {
        String res = pStrIn;

        if (res.charAt(0) == '%') {
            res = res.substring(1);
        }
        
        if (res.length() > 0 && res.charAt(res.length() - 1) == '%') {
            res = res.substring(0, res.length() - 1);
        }
        
        return res;
    }
    
    /**
     * Creates a NSF backed local storage element in the builder database for a specific application
     * @param pLocalStorage A local storage reference containing all properties except the NSF file id
     */
    public static void createLocalNSFStorage(ILocalStorage pLocalStorage) {
        // Creates a File document in the builder database that holds the content as one binary
        // MIME attachment, flagged IsTemporary 1 until a later writeApp file sync clears it.
        // Access starts with the manager role and the current user.
        sLog.debug("Enter createLocalNSFStorage: " + pLocalStorage.getFileId());
        Session session = null;
        MIMEEntity entity = null;
        Stream stream = null;
        Document doc = null;

        // MIME conversion is turned off while writing and restored in finally.
        boolean restoreConvertMime = false;
        try {
            session = NSFUtils.getSession(true);

            Database builder = DAppUtils.getBuilderDatabaseFromThreadCache();

            String fileId = pLocalStorage.getFileId();
            String fileName = pLocalStorage.getFileName();
            
            // An unavailable database is an error here, whereas getByFileIdFromNSF returns null in
            // the same case.
            if ((builder == null) || !builder.isOpen()){
                throw new ServicesPlatformException(Messages.DAppUtils_NON_CLF_CannotOpenVoltBuilder);
            }
            
            
            if (session.isConvertMime()){
            	session.setConvertMIME(false);
            	restoreConvertMime = true;
            }

            doc = builder.createDocument();
            doc.replaceItemValue("Form", "File");
            doc.replaceItemValue("IsTemporary", "1");
            // uid is compared with the file UIDs of the app source by
            // updateApplicationAssociatedFiles, which keeps or deletes the document based on that
            // match.
            doc.replaceItemValue("uid", fileId);
            doc.replaceItemValue("FileName", fileName);
            doc.replaceItemValue("ApplicationId", pLocalStorage.getApplicationId());
            doc.replaceItemValue("ContentType", pLocalStorage.getContentType());
            doc.replaceItemValue("AuthorName", session.getEffectiveUserName());

            // Create top level MIME body part.
            entity = doc.createMIMEEntity("Body");
            
            // Create Content-Disposition header to set the attachment FILENAME property
            // to the file's name.
            MIMEHeader disposition = entity.createHeader("Content-Disposition");
            disposition.setHeaderValAndParams("attachment; filename=" + fileName);
            stream = session.createStream();

            ByteArrayInputStream reader = null;
            
            reader = new ByteArrayInputStream(pLocalStorage.getContent());
            stream.setContents(reader);
            // ENC_IDENTITY_BINARY stores the bytes without transfer encoding, typed with the
            // caller's content type.
            entity.setContentFromBytes(stream, pLocalStorage.getContentType(), MIMEEntity.ENC_IDENTITY_BINARY);
            
            // Administrators and Readers start with the manager role and the creating user. The
            // next file sync replaces them with the app's lists when they differ.
            Item adminUsersField = doc.replaceItemValue("Administrators", "[VoltAppsManager]");
				adminUsersField.appendToTextList(session.getEffectiveUserName());
				adminUsersField.setNames(true);
				adminUsersField.setAuthors(true);
			NSFUtils.safeRecycle(adminUsersField);

			Item readerUsersField = doc.replaceItemValue("Readers", "[VoltAppsManager]");
				readerUsersField.appendToTextList(session.getEffectiveUserName());
				readerUsersField.setNames(true);
				readerUsersField.setReaders(true);
			NSFUtils.safeRecycle(readerUsersField);

            // The save is forced, so it happens even if another edit occurred in the meantime.
            doc.save(true);
        }
        catch (NotesException e) {
            throw new ServicesPlatformException(e);
        }
        finally{
            sLog.debug("Exit createLocalNSFStorage.");
        	NSFUtils.safeRecycle(entity);
        	NSFUtils.safeRecycle(stream);
        	NSFUtils.safeRecycle(doc);
        	if (session != null && restoreConvertMime){
        		try {
					session.setConvertMime(true);
				} catch (NotesException e) {
				}
        	}
        }
    }

    /**
     * Returns the application file with the specified ID.
     * @param pAppId The application ID
     * @param pFileId The unique ID of a file within an application.
     * @return An object containing the content of the file and associated metadata.
     */
    public static ILocalStorage getByFileIdFromNSF(String pOrgId, String pAppId, String pFileId) {
        // Looks up the file document by pFileId in (filesById). pAppId must be non-blank and is
        // copied onto the result as its application ID. Returns null when the database is
        // unavailable, the view or document is missing, or either ID is blank. If no attachment
        // entity is found, the content is left unset.
        sLog.debug("Enter getByFileIdFromNSF: " + pAppId + ", " + pFileId);
        DLocalStorage localStorage = null;
        Session session = null;
        Stream stream = null;
        Document doc = null;
        View fileIndex = null;

        // MIME conversion is turned off while reading and restored in finally.
        boolean restoreConvertMime = false;
		try {
			session = NSFUtils.getSession(true);
            Database builder = DAppUtils.getBuilderDatabaseFromThreadCache();
            
            if ((builder == null) || !builder.isOpen()){
                return null;
            }

            if (session.isConvertMime()){
            	session.setConvertMIME(false);
            	restoreConvertMime = true;
            } 
            fileIndex = builder.getView("(filesById)");
            
            if ((fileIndex != null) && (!StringUtils.isBlank(pAppId)) && (!StringUtils.isBlank(pFileId))) {
                doc = fileIndex.getDocumentByKey(pFileId, true);
                if (doc != null) {
					// The creation time comes from the document's created date, not from any
					// stored item.
					Timestamp ts = new Timestamp(NSFUtils.safeGetDocCreatedDate(doc).getTime());
                    localStorage = new DLocalStorage();
                    localStorage.setApplicationId(pAppId);
                    localStorage.setAuthorName(NSFUtils.getDocItemString(doc, "AuthorName"));
                    localStorage.setContentType(NSFUtils.getDocItemString(doc, "ContentType"));
                    localStorage.setCreationTime(ts);
                    localStorage.setFileName(NSFUtils.getDocItemString(doc, "FileName"));                    
                    localStorage.setFileId(pFileId);
                    
                    // Get attachment content
					doc.removeItem("$MIMETrack");
					doc.removeItem("$Revisions");
					doc.removeItem("$UpdatedBy");
		            
		            MIMEEntity nextEntity = null;
		            MIMEEntity mimeEntity = null;
		            
					Item item = doc.getFirstItem("Body");
					if ((item != null) && (item.getType() == Item.MIME_PART)) {
						mimeEntity = doc.getMIMEEntity();
					}
					
				    // The walk stops at the first entity whose Content-Disposition is an
				    // attachment, whatever its file name.
				    while (null != mimeEntity){
				        boolean isAttachment = false;
				        
				        Header header = MimeMessageParser.parseHeaders(mimeEntity.getHeaders());
		                Field header_field = header.getField("Content-Disposition");
		                if (header_field instanceof ContentDispositionField) {
		                    ContentDispositionField content_disposition = (ContentDispositionField) header_field;
		                    isAttachment = content_disposition.isAttachment();
		                }
				        				
				        if (isAttachment){
				        	break;
				        }

				        nextEntity = mimeEntity.getNextEntity();
				        mimeEntity.recycle();
				        mimeEntity = nextEntity;
				    }
				    
				    if (null != mimeEntity){
	                    stream = session.createStream();
	                    // The decoded bytes are written into the stream, which is then rewound and
	                    // read in a single call.
	                    mimeEntity.getContentAsBytes(stream, false);
	                    stream.setPosition(0);
	                    byte[] content = stream.read();
	                    localStorage.setContent(content);
	                    NSFUtils.safeRecycle(mimeEntity);
	                }
                }
            }
        }
        catch (NotesException ex) {
            throw new ServicesPlatformException(ex);
        }
        catch (MimeIOException ex) {
            throw new ServicesPlatformException(ex);
        }
        catch (IOException ex) {
            throw new ServicesPlatformException(ex);
        }
        finally {
            sLog.debug("Exit getByFileIdFromNSF.");
        	NSFUtils.safeRecycle(stream);
        	NSFUtils.safeRecycle(doc);
        	NSFUtils.safeRecycle(fileIndex);
        	if (session != null && restoreConvertMime){
        		try {
					session.setConvertMime(true);
				} catch (NotesException ex) {
				}
        	}
        }
        
        return localStorage;
    }

    /**
     * Retrieve the named item's value as a string from the builder document for the specified AppId.
     *
     * @param pAppId The app ID to query.
     * @param pItemName The name of the item to fetch.
     * @return The value of the item as a string; empty if the item name is blank or the app is not found.
     * @throws ServicesPlatformException If the app ID is blank or a Domino error occurs.
     */
    public static String getAppBuilderItemValueString(String pAppId, String pItemName) {
        // A blank app ID throws. A blank item name, or an app that is not found, returns an empty
        // string. Otherwise the item value is returned as a string.
        Database database = null;
        Document document = null;
        String result = "";

        if (StringUtils.isBlank(pAppId)) {
			throw new ServicesPlatformException(Messages.DAppUtils_NON_CLF_BlankApplicationId);
		}
        if (StringUtils.isBlank(pItemName)) {
			return result;
		}

        try {
        	String unid = DAppUtils.getApplicationUnid(pAppId, false);
            if (unid != null) {
                database = DAppUtils.getBuilderDatabaseFromThreadCache(false);
	    	    document = database.getDocumentByUNID(unid);
	    	    result = NSFUtils.getDocItemString(document, pItemName);
            }
        }
        catch (NotesException ne) {
            throw new ServicesPlatformException(ne);
        }
        finally {
            NSFUtils.safeRecycle(document);
        }

        return result;
    }

    /**
     * Replace the named item in the builder document for the specified AppID.
     *
     * @param pAppId The ID of the app to modify.
     * @param pItemName The name of the item to replace.
     * @param pValue The object to insert/replace.
     * @throws ServicesPlatformException If the app ID or item name are blank, the document
     *                                   cannot be obtained, or any Lotus Domino exception occurs.
     */
    public static void replaceAppBuilderItemValue(String pAppId, String pItemName, Object pValue) {
        // Delegates with pPurgeNull true, so a null value removes the item.
        replaceAppBuilderItemValue(pAppId, pItemName, pValue, true);
    }
    /**
     * Sets pItemName on the app's builder document to pValue and saves it. With pValue null and
     * pPurgeNull true, the item is removed instead, and nothing is saved if the item was absent.
     * With pPurgeNull false, the null is passed on to replaceItemValue. A blank ID, a blank name,
     * a missing document or an invalid document all throw.
     */
    public static void replaceAppBuilderItemValue(String pAppId, String pItemName, Object pValue,
                                                  boolean pPurgeNull) throws IllegalArgumentException, ServicesPlatformException {
        Database database = null;
        Document document = null;

        if (StringUtils.isBlank(pAppId)) {
            throw new ServicesPlatformException(Messages.DAppUtils_NON_CLF_BlankApplicationId);
        }

        if (StringUtils.isBlank(pItemName)){
            throw new ServicesPlatformException(Messages.DAppUtils_NON_CLF_BlankItemName);
        }

        try {
        	String unid = DAppUtils.getApplicationUnid(pAppId, false);
            if (unid != null){
                database = DAppUtils.getBuilderDatabaseFromThreadCache(false);
	    	    document = database.getDocumentByUNID(unid);
            }

            if (null == document){
                throw new ServicesPlatformException(Messages.DAppUtils_NON_CLF_ApplicationNotFound,
                        new Object[] { pAppId });
            }

            if (!document.isValid()) {
                throw new ServicesPlatformException(Messages.DAppUtils_NON_CLF_InvalidApplicationDoc);
            }
            
            if (null == pValue && pPurgeNull) {
                if (!document.hasItem(pItemName)){
                    return;
                }
                document.removeItem(pItemName);
            }
            else {
                document.replaceItemValue(pItemName, pValue);
            }
            
            // The save is not forced: if someone else changed the document after it was opened,
            // this save is dropped rather than stored as a response.
            document.save(false, false);
        }
        catch (NotesException e) {
            // Any Notes failure is reported with the app ID and item name.
            throw new ServicesPlatformException(
                    Messages.DAppUtils_CLFNI3019E, new String[]{ pAppId, pItemName }, e);
        }
        finally {
            NSFUtils.safeRecycle(document);
        }
    }
    
    /**
     * Parses an object holding a forms array, in the shape built by buildDeployedArtifactsJson,
     * into DForm objects. alias, appId, formId and label are read as strings. It is
     * all-or-nothing: if any entry lacks one of the four, the result is empty. A missing forms
     * property or malformed JSON is rethrown as ServicesPlatformException.
     */
    public static List<IForm> jsonToForms(String json) {
        JSONReader reader = null;
        List<IForm> forms = new ArrayList<IForm>();
        try {
            final Reader sReader = new StringReader(json);
            reader = new JSONReader(sReader);
            final JSONValue jsonVal = new JSONValue(reader.readJSON());
            final JSONValue formsListContainer = (JSONValue) jsonVal.getObjectValue().get("forms");
            final List<JSONValue> formsList = formsListContainer.getArrayValue();
            JSONValue formDesc;
            JSONValue jVal;
            boolean allFormsValid = true;
            for (final Iterator<JSONValue> i = formsList.iterator(); i.hasNext(); ) {
                formDesc = i.next();
                final IForm form = new DForm();
                jVal = (JSONValue) formDesc.getObjectValue().get("alias");
                if ((jVal != null) && jVal.isString()) {
                    form.setAlias(jVal.getStringValue());
                }
                jVal = (JSONValue) formDesc.getObjectValue().get("appId");
                if ((jVal != null) && jVal.isString()) {
                    form.setAppId(jVal.getStringValue());
                }
                jVal = (JSONValue) formDesc.getObjectValue().get("formId");
                if ((jVal != null) && jVal.isString()) {
                    form.setFormId(jVal.getStringValue());
                }
                jVal = (JSONValue) formDesc.getObjectValue().get("label");
                if ((jVal != null) && jVal.isString()) {
                    form.setLabel(jVal.getStringValue());
                }
                
                if (formIsComplete(form)) {
                    forms.add(form);
                } else {
                    allFormsValid = false;
                }
            }
            if (!allFormsValid) {
                forms.clear();
            }
        } catch (Exception e) {
            throw new ServicesPlatformException(e);
        } finally {
            IOUtils.closeQuietly(reader);
        }

        return forms;
    }

    /**
     * True only when appId, alias, formId and label are all non-blank.
     */
    private static boolean formIsComplete(IForm form) {
        boolean result = true;
        result = result && !StringUtils.isBlank(form.getAppId());
        result = result && !StringUtils.isBlank(form.getAlias());
        result = result && !StringUtils.isBlank(form.getFormId());
        result = result && !StringUtils.isBlank(form.getLabel());
        return result;
    }
    
    /**
     * Builds the String version of the deployed Artifacts JSON from the application source.
     * 
     * @param pAppId The app ID.
     * @param pApplicationSource The app source to use for building.
     * @return A string representing the json
     * 
     */
    private static String buildDeployedArtifactsJson(String pAppId, ApplicationSource pApplicationSource) {
    	// Produces an object with forms, pages and defaultLaunchId; inner forms are skipped. Each
    	// entry carries alias, label, appId and either formId or pageId. defaultLaunchId is
    	// form:name or appPage:name for the entry whose uid equals the source's default launch
    	// uid. Example: if the default uid matches form Orders, the result is form:Orders.
    	String returnString = "";
    	JSONValue jsonValue = null;
    	try{
            String defaultLaunchId = null;
            String defaultLaunchUid = pApplicationSource.getDefaultLaunchUid();
        	JSONValueBuilder jsonResult = new JSONValueBuilder().beginObject();
    		jsonResult.beginProperty("forms");
    			jsonResult.beginArray();
    			if(pApplicationSource != null) {
    				List<FormType> formTypes = pApplicationSource.getUi().getForm();
    				for (FormType formType : formTypes) {
                        if (formType.isInnerForm()){
                            /** We will not add "inner" forms. */
                            continue;
                        }

                        // Pages are scanned after forms, so a page matching the default uid
                        // overwrites a form match.
                        if (formType.getUid().equals(defaultLaunchUid))
                            defaultLaunchId = "form:"+formType.getName();
    					jsonResult.beginObject();
    						jsonResult.beginProperty("alias");
    						jsonResult.value(formType.getName());
    						jsonResult.endProperty();
    				
    						jsonResult.beginProperty("label");
    						jsonResult.value(formType.getLabel());
    						jsonResult.endProperty();
    						
    						jsonResult.beginProperty("appId");
    						jsonResult.value(pAppId);
    						jsonResult.endProperty();
    					
    						jsonResult.beginProperty("formId");
    						jsonResult.value(formType.getUid());
    						jsonResult.endProperty();
    					jsonResult.endObject();
    				}
        		}
    			jsonResult.endArray();
    		jsonResult.endProperty();
        	
    		jsonResult.beginProperty("pages");
        		jsonResult.beginArray();
    			if(pApplicationSource != null) {
        			List<AppPageType> appPageTypes = pApplicationSource.getUi().getAppPage();
        			for (AppPageType appPageType : appPageTypes) {
                        if (appPageType.getUid().equals(defaultLaunchUid))
                            defaultLaunchId = "appPage:"+appPageType.getName();
    					jsonResult.beginObject();
    						jsonResult.beginProperty("alias");
    						jsonResult.value(appPageType.getName());
    						jsonResult.endProperty();
    						
    						jsonResult.beginProperty("label");
    						jsonResult.value(appPageType.getLabel());
    						jsonResult.endProperty();
    						
    						jsonResult.beginProperty("appId");
    						jsonResult.value(pAppId);
    						jsonResult.endProperty();
    				
    						jsonResult.beginProperty("pageId");
    						jsonResult.value(appPageType.getUid());
    						jsonResult.endProperty();
    					jsonResult.endObject();
        			}
        		}
    			jsonResult.endArray();
    		jsonResult.endProperty();

    		/** Set the default launch ID. */
    		jsonResult.beginProperty("defaultLaunchId");
    		// Null when no form or page matched the default launch uid.
    		jsonResult.value(defaultLaunchId);
    		jsonResult.endProperty();
        	jsonResult.endObject();
    		jsonValue = jsonResult.getValue();
    		returnString = JSONUtils.toString(jsonValue);
    	} catch(SajException ex) {
    		throw new ServicesPlatformException(ex);
    	} 
    	
    	return returnString;
    }
    

    /**
     * Saves deployment information to the application document for access.
     * @param pContentString A string that represents the data to be embedded for deployment.
     * @param pAppId The app ID.
     */
    public static void saveDeploymentInfo(String pContentString, String pAppId) {
        final String accessXmlName = "AccessXML";
        final String deployedArtifactsName = "deployedArtifactsJSON";
		Session session = null;
        Document document = null;
        String unid = null;
        Item i = null;
        boolean resetMimeToTrue = false;
		// The artifacts JSON is built from the latest source before the document is touched. Then,
		// if the app is found and pContentString is non-blank, AccessXML and the artifacts JSON
		// are stored. Otherwise nothing is written.
		session = NSFUtils.getSession(true);
		
	    // App Source
    	String deployedArtifiactsJson = null;
    	ApplicationSource appSource = Activator.getApplicationSourceService().getLatestSource("1", pAppId);
    	deployedArtifiactsJson = buildDeployedArtifactsJson(pAppId, appSource);
		
        try {
        	if (session.isConvertMime()){
        		resetMimeToTrue = true;
        		session.setConvertMime(false);
        	}
        	unid = DAppUtils.getApplicationUnid(pAppId, false);
            if (!(StringUtils.isBlank(unid)) && !(StringUtils.isBlank(pContentString))){
                Database database = DAppUtils.getBuilderDatabaseFromThreadCache(false);
                document = database.getDocumentByUNID(unid);
                // Stored as non-summary items
                i = document.replaceItemValue(accessXmlName, pContentString);
                // A non-summary item is kept out of view summary data, so large XML does not count
                // against summary limits.
                i.setSummary(false);
                // Set in ThreadLocalStorage
                final String key = pAppId + "_" + accessXmlName;
                // This uses the same key format as entryToApplication, so later reads in this
                // request see the new value.
                ThreadLocalStorage.setThreadLocal(key, pContentString, null, new Integer[] { ThreadLocalStorage.ON_REQUEST_COMPLETE });
                // A blank artifacts JSON leaves any earlier deployedArtifactsJSON item as it was.
                if (!(StringUtils.isBlank(deployedArtifiactsJson))){
                    i = document.replaceItemValue(deployedArtifactsName, deployedArtifiactsJson);
                    i.setSummary(false);
                    // Set in ThreadLocalStorage
                    final String key_artifacts = pAppId + "_" + deployedArtifactsName;
                    ThreadLocalStorage.setThreadLocal(key_artifacts, deployedArtifiactsJson, null, new Integer[] { ThreadLocalStorage.ON_REQUEST_COMPLETE });
                }
                document.save();
            }
        }
        catch (NotesException e) {
            throw new ServicesPlatformException(e);
        }
		finally {
            NSFUtils.safeRecycle(document);
			if (resetMimeToTrue){
	    		try {
					session.setConvertMime(true);
					resetMimeToTrue = false;
				} catch (NotesException ex) {
				    // Unlike the readers above, a failure while restoring the MIME setting is
				    // rethrown here.
				    throw new ServicesPlatformException(ex);
				}
			}
        }

    }

    /**
     * Same all-or-nothing parsing as jsonToForms, applied to the pages array, with pageId read in
     * place of formId.
     */
    public static List<IAppPage> jsonToPages(String json) {        
        JSONReader reader = null;
        List<IAppPage> pages = new ArrayList<IAppPage>();
        try {
            final Reader sReader = new StringReader(json);
            reader = new JSONReader(sReader);
            final JSONValue jsonVal = new JSONValue(reader.readJSON());
            final JSONValue pagesListContainer = (JSONValue) jsonVal.getObjectValue().get("pages");
            final List<JSONValue> pagesList = pagesListContainer.getArrayValue();
            JSONValue pageDesc;
            JSONValue jVal;

            boolean allPagesValid = true;
            for (final Iterator<JSONValue> i = pagesList.iterator(); i.hasNext(); ) {
                pageDesc = i.next();
                final IAppPage page = new DAppPage();
                jVal = (JSONValue) pageDesc.getObjectValue().get("alias");
                if ((jVal != null) && jVal.isString()) {
                    page.setAlias(jVal.getStringValue());
                }

                jVal = (JSONValue) pageDesc.getObjectValue().get("appId");
                if ((jVal != null) && jVal.isString()) {
                    page.setAppId(jVal.getStringValue());
                }

                jVal = (JSONValue) pageDesc.getObjectValue().get("pageId");
                if ((jVal != null) && jVal.isString()) {
                    page.setAppPageId(jVal.getStringValue());
                }

                jVal = (JSONValue) pageDesc.getObjectValue().get("label");
                if ((jVal != null) && jVal.isString()) {
                    page.setLabel(jVal.getStringValue());
                }

                if (pageIsComplete(page)) {
                    pages.add(page);
                } else {
                    allPagesValid = false;
                }
            }
            if (!allPagesValid) {
                pages.clear();
            }
        } catch (Exception e) {
            throw new ServicesPlatformException(e);
        } finally {
            IOUtils.closeQuietly(reader);
        }

        return pages;
    }


    /**
     * True only when appId, alias, page ID and label are all non-blank.
     */
    private static boolean pageIsComplete(IAppPage page) {
        boolean result = true;
        result = result && !StringUtils.isBlank(page.getAppId());
        result = result && !StringUtils.isBlank(page.getAlias());
        result = result && !StringUtils.isBlank(page.getAppPageId());
        result = result && !StringUtils.isBlank(page.getLabel());
        return result;
    }

    /**
     * Is the given application ID in use in the builder?
     */ 
	public static boolean appIdIsInUse(String pAppId) {
		// Checks (allUidsInUse) through a fresh elevated session, so IDs of apps hidden from the
		// user count too. A missing view makes the answer true. Every handle opened here, the
		// session included, is recycled in finally.
		sLog.debug("Enter appIdIsInUse: " + pAppId);
		Database database = null;
		Session session = null;
		View view = null;
		Document doc = null;
		
		try {
			session = NSFUtils.getElevatedSession();
            database = session.getDatabase(null, "volt/VoltBuilder.nsf");
            
            // Open the view that contains all unique uids
            view = database.getView("(allUidsInUse)");
            if (view == null) {
                String[] args = {"(allUidsInUse)"};
                sLog.warning(Messages.DConfigManager_CLFNI3036W_BuilderViewNotAvailable , args);
                return true; // treat the ID as taken when it cannot be checked
            }
            
            view.refresh();
        	// Exact key match after a refresh, so documents saved earlier in this request are
        	// found.
        	doc = view.getDocumentByKey(pAppId, true);
        	if(doc != null) {
        		return true;
        	}
        	
        	return false;
		}
		catch (NotesException e) {
			throw new ServicesPlatformException(e);
		}
		finally{
			NSFUtils.safeRecycle(doc);
			NSFUtils.safeRecycle(view);
			NSFUtils.safeRecycle(database);
			NSFUtils.safeRecycle(session);
            sLog.debug("Exit appIdIsInUse.");
		}
	}

	/**
	 * Gets the count of all apps with a specific status
	 * @param pStatus status of the apps to count
	 * @return count of apps
	 */
	public static int getAppCountByStatusElevated(String pStatus) {
		// Counts the documents in (allAppsByStatus) whose key exactly matches pStatus, using a
		// fresh elevated session. An empty status throws IllegalArgumentException, and a missing
		// view throws ServicesPlatformException.
		sLog.debug("Enter getAppCountByStatus: " + pStatus);
        Database database = null;
        Session elevatedSession = null;
        View view = null;
        int returnCount = -1;
        
		if(StringUtils.isEmpty(pStatus))
			throw new IllegalArgumentException();
        
		try {
			elevatedSession = NSFUtils.getElevatedSession();
            database = elevatedSession.getDatabase(null, "volt/VoltBuilder.nsf");
            
            // Open the view that contains all apps by status
            view = database.getView("(allAppsByStatus)");
            if (view == null) {
                String[] args = {"(allAppsByStatus)"};
                sLog.error(Messages.DConfigManager_CLFNI3036W_BuilderViewNotAvailable , args);
                throw new ServicesPlatformException(Messages.DAppUtils_CLFNI3038E_Builder_AllAppsByStatusView_Required);
            }
            
            view.refresh();
            DocumentCollection col = view.getAllDocumentsByKey(pStatus, true);
            returnCount = col.getCount();
            NSFUtils.safeRecycle(col);
		} catch (NotesException ex) {
			throw new ServicesPlatformException (ex);
		}
		finally{
			sLog.debug("Exit getAppCountByStatus.");
			NSFUtils.safeRecycle(view);
			NSFUtils.safeRecycle(database);
			NSFUtils.safeRecycle(elevatedSession);
		}

        

        
		return returnCount;
	}

	/**
	 * Makes sure the $VoltAuthors and $VoltReaders items of the docs in the builder db are
	 * flagged as names/authors and names/readers items.
	 * 
	 * @param pDb Builder db to process
	 * @return the number of fixed docs, or -1 if the view is missing
	 */
	public static int checkSecurityItems(Database pDb) {
		// For each valid document in CatView, flags $VoltAuthors as names and authors and
		// $VoltReaders as names and readers where a flag is missing. Only changed documents are
		// saved and counted. Afterwards the profile records that the check is done. A missing
		// CatView returns -1 and leaves the profile unchanged.
		View view = null;
		int fixedCount = -1;
		
		try{
			if(pDb == null || !pDb.isOpen()) { // Valid database check
        		sLog.error(Messages.DominoServiceTransport_CLFNI3010E_DatabaseGenericNoAccess);
        		throw new InvalidParameterException();
        	}
			view = pDb.getView("CatView");
			if(view == null) {
				/** No categories yet.  Don't bother */
				return fixedCount;
			};
			
			fixedCount = 0;
			view.refresh();
			// Auto update is turned off so saves during the walk do not shift the view under the
			// loop, and delayed updates let the database batch the writes.
			view.setAutoUpdate(false);
			pDb.setDelayUpdates(true);
			
			for (Document doc = view.getFirstDocument() ; doc != null ; ) {
				// The next document is fetched before the current one is saved and recycled.
				Document nextDoc = view.getNextDocument(doc);
				if (doc.isValid() && !doc.isDeleted()) {
					boolean needsSave = false;
					Item i = doc.getFirstItem("$VoltAuthors");
					if( (i != null) ) {
						if (!i.isNames() || !i.isAuthors()) {
							i.setNames(true);
							i.setAuthors(true);
							needsSave = true;
						} 
					}
					
					NSFUtils.safeRecycle(i);
					i = doc.getFirstItem("$VoltReaders");
					if( (i != null) ) {
						if (!i.isNames() || !i.isReaders()) {
							i.setNames(true);
							i.setReaders(true);
							needsSave = true;
						} 
					}
					
					NSFUtils.safeRecycle(i);
					if(needsSave){
						fixedCount++;
						doc.save();
					}
				}
				NSFUtils.safeRecycle(doc);
				doc = nextDoc;
			}
			
			/** Whether we found anything or not, note that we've done security checks here. */
			DAppUtils.set103DeploymentSecurityCheckNeeded(pDb, false);
		}
		catch(NotesException ex) {
			throw new ServicesPlatformException (ex);
		}
		finally {
			NSFUtils.safeRecycle(view);
		}

		return fixedCount;
	}

	/**
	 *  Returns if the database 1.0.3-specific security checks are still needed.   
	 */
	public static boolean is103DeploymentSecurityCheckupNeeded(Database pDb){
		// Returns true unless the profile document holds $Volt103DocCheck equal to 1, the value
		// that set103DeploymentSecurityCheckNeeded(false) writes. A missing item, or the value 0,
		// means the check is still needed.
		boolean result = true;
		Document profDoc = null;
		
		try{
			if(pDb == null || !pDb.isOpen()) { // Valid database check
        		sLog.error(Messages.DominoServiceTransport_CLFNI3010E_DatabaseGenericNoAccess);
        		throw new InvalidParameterException();
        	}
			profDoc = pDb.getProfileDocument("$VoltDeploymentInfo", "");
			if(!profDoc.hasItem("$Volt103DocCheck") ){
				return result;
			}
			
			String docCheckVer =  NSFUtils.getDocItemString(profDoc, "$Volt103DocCheck");
			if(!docCheckVer.contentEquals("1")){
				return result;
			} 
			
			return false;
		}
		catch(NotesException ex) {
			throw new ServicesPlatformException (ex);
		}
		finally {
			NSFUtils.safeRecycle(profDoc);
		}
	}
	
	/**
	 *  Sets if the database 1.0.3-specific security checks are needed or not.   
	 */
	public static void set103DeploymentSecurityCheckNeeded(Database pDb, boolean pIsNeeded){
		// Writes 0 when the check is still needed and 1 when it is done, then saves the profile
		// document.
		Document profDoc = null;
		
		try{
			if(pDb == null || !pDb.isOpen()) { // Valid database check
        		sLog.error(Messages.DominoServiceTransport_CLFNI3010E_DatabaseGenericNoAccess);
        		throw new InvalidParameterException();
        	}
			profDoc = pDb.getProfileDocument("$VoltDeploymentInfo", "");
			if(pIsNeeded){
				profDoc.replaceItemValue("$Volt103DocCheck", "0");
			} else {
				profDoc.replaceItemValue("$Volt103DocCheck", "1");
			}
			profDoc.save();
		}
		catch(NotesException ex) {
			throw new ServicesPlatformException (ex);
		}
		finally{
			NSFUtils.safeRecycle(profDoc);
		}
	}

    /**
     * Returns the attachment file details from the application source.
     * 
     * @param pAppSource application source
     * @return A list containing the attachment file details.
     */

	public static List<FileType> getAttachmentDetailsFromAppSource(ApplicationSource pAppSource) {
		// Returns the source's file entries in order, in a new list. A missing files section, or
		// any other failure, is rethrown as ServicesPlatformException.
		List<FileType> filesList = new ArrayList<FileType>();
		
        Iterator<FileType> fileIterator = null;
        try {
        	fileIterator = pAppSource.getFiles().getFile().iterator();
	        while (fileIterator.hasNext()) {
	        	FileType ft = fileIterator.next();
	            filesList.add(ft);
	        }
	        return filesList;
        } catch(Exception e){
			throw new ServicesPlatformException(e);        	
        }
	}

}
