/*
 * Manages one application's Notes database: it opens the file through a Domino Objects session,
 * normal or elevated, and pairs it with a JNI handle, or creates it from a template and falls back
 * to an elevated session when the user cannot. The Database `db` and the NotesDatabase `nDB` are
 * shared state that nearly every design method reads, so `open` or `create` must run first, and
 * `close` releases both together with any elevated session. `appXMLToDesign` drives design
 * generation. It sets the title, then builds a form and subform pair for each model type and
 * rebuilds its field items. It then builds a view per type, whose columns mirror the type's fields
 * plus the columns of a template view.
 */
package obmerix.util;

import com.ibm.designer.domino.napi.NotesAPIException;
import com.ibm.designer.domino.napi.NotesDatabase;
import com.ibm.designer.domino.napi.NotesNote;
import com.ibm.designer.domino.napi.NotesSession;
import com.ibm.form.nitro.source.application.AggregationTypeField;
import com.ibm.form.nitro.source.application.ApplicationModelUtils;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.nitro.source.application.BaseType;
import com.ibm.form.nitro.source.application.BooleanTypeField;
import com.ibm.form.nitro.source.application.CurrencyTypeField;
import com.ibm.form.nitro.source.application.DateTypeField;
import com.ibm.form.nitro.source.application.IndexType;
import com.ibm.form.nitro.source.application.NameTypeField;
import com.ibm.form.nitro.source.application.NumberTypeField;
import com.ibm.form.nitro.source.application.StringTypeField;
import com.ibm.form.nitro.source.application.TimeTypeField;
import com.ibm.form.nitro.source.application.TimestampTypeField;
import com.ibm.form.nitro.source.application.TypeType;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.impl.nl.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewColumn;

import org.apache.commons.lang.StringUtils;

/**
 * This class handles managing application databases in Domino, through the Domino objects
 * and through JNI.<br>
 */
public class DDesignDBManager implements DominoConstants {
	
	/**
	 * Stays null when NSFUtils cannot derive a name, and every open method then does nothing.
	 */
	private String appFileName = null;
	private boolean bIsDeployedApp = false;
	private boolean bIsPreviewApp = false;
	private Database db = null;
	private NotesDatabase nDB = null;
	/**
	 * Fetched once at construction; `close` does not recycle it, so the manager can be opened
	 * again after closing.
	 */
	private Session session=NSFUtils.getSession(true);
	/**
	 * Held so `open` can reuse one elevated session across calls; `close` recycles it and resets
	 * it to null so the next elevated open fetches a fresh one.
	 */
	private Session elevatedSession=null;
	private NotesSession notesSession = null;
	private String appID = null;
        private boolean bIsElevated = false;
	/**
	 * Lazily filled cache of the metadata field names read by `getMetaFields`; null means not
	 * loaded yet or the last load failed.
	 */
	private List<String> metadataFields = null;
	
	// Logger
        private static Log sLog = LogFactory.getLog(DDesignDBManager.class);	
        
	/**
	 * @param pAppId
	 * @param isNSF
	 * @param isPreview
	 * @param pIsElevated
	 */
	
	public DDesignDBManager(String pAppId, boolean isNSF, boolean isPreview, boolean pIsElevated) {		
		// The file name depends on both flags. A deployed app is an NSF that is not a preview, so
		// isNSF=true with isPreview=true counts as preview only.
		appID = pAppId;
		appFileName = NSFUtils.getAppFileName(appID, isNSF, isPreview);		
		bIsDeployedApp = isNSF && !isPreview;
		bIsPreviewApp = isPreview;
                bIsElevated = pIsElevated;
                notesSession = JNIUtils.getNotesSession();
	}
	/**
	 * @param pAppId
	 * @param isNSF
	 * @param isPreview
	 */
	public DDesignDBManager(String pAppId, boolean isNSF, boolean isPreview) {
            // Delegates with elevation off, so `open` uses the normal session.
            this(pAppId, isNSF, isPreview, false);
        }
	/**
	 * @return the appID
	 */
	public String getAppID() {
	    return appID;
	}
	/**
	 * @return String - app NSF\NTF file name
	 */
	public String getAppFileName() {
		return appFileName;
	}// end getAppFileName
	/**
	 * Creation happens only when `open` left `db` null and the flag is set; if the database is
	 * already open or there is no file name, the call does nothing and the title is ignored.
	 */
	public void open(boolean bCreateIfNotExist, String pTitle) {
	
		if (db == null && appFileName != null) {
			open();			
			if(db==null && bCreateIfNotExist){				
				create(pTitle);
			}
		}//if
	}//public void open(boolean, String)
	
	public Database getDatabase(){
		return db;
	}//public Database getDatabase
	
	public NotesDatabase getNotesDatabase(){
		return nDB;
	}//public NotesDatabase getNotesDatabase(){
	
	public NotesSession getNotesSession(){
		return notesSession;
	}//public NotesSession getNotesSession(){
	
	/**
	 * Returns false without any check when no JNI session was obtained; a NotesAPIException is
	 * rethrown as an unchecked ServicesPlatformException.
	 */
	public boolean dbExists(){
	    boolean bExists = false;
	    
	    if(notesSession != null){
	        try{
	            bExists = notesSession.databaseExists(appFileName);
	        }
	        catch(NotesAPIException ex){
	            throw new ServicesPlatformException(ex);
	        }
	    }
	    return bExists;
	} //public boolean dbExists()
	
	/**
	 * @return boolean - true if db exists as Domino Objects elevated session
	 */
	public boolean dbExistsElevated(){
	    Database tempDb = null;
	    // Overwrites the elevatedSession field, which stays held until `close`.
	    elevatedSession=NSFUtils.getElevatedSession();
	    
	    try{
	        // The last argument is false, so nothing is created here; the code treats any non-null
	        // result as an existing database.
	        tempDb = elevatedSession.getDatabase(null, appFileName, false);
	        return tempDb != null;
	    }
	    catch(NotesException ex){
	        throw new ServicesPlatformException(ex);
	    }
	} //public boolean dbExistsElevated()
	
	public void openNoJNI(){
            // Unlike `open`, this uses only the normal session and builds no JNI handle, so
            // `getNotesDatabase` still returns null afterwards.
            if (db == null && appFileName != null) {            	
                    try {                            
                            db=session.getDatabase(null, appFileName,false);
                    } catch (NotesException e) {
                            throw new ServicesPlatformException(e);	
                    }	

            }//if
    }//public void openNoJNI()
		
	public void open() {
		
		// Does nothing when a database is already open, so repeated calls keep the first handles.
		if (db == null && appFileName != null) {
                    // The normal session is the default; the elevated session replaces it
                    // whenever elevation is requested, reusing one already held.
                    Session useThisSession = session;
                    
                    // Only create an elevated session as needed and reuse it.
                    if(bIsElevated){
                        if(elevatedSession == null){
                            elevatedSession=NSFUtils.getElevatedSession();
                        }
                        useThisSession = elevatedSession;                        
                    }
                    
                    // A failure is swallowed. Callers detect it by `db` still being null, which
                    // `open(boolean, String)` relies on when it decides whether to create.
                    try {
                        db = useThisSession.getDatabase(null, appFileName, false);
                    }
                    catch (NotesException e) {
                        // The database stays unopened.
                    }	

                    // The JNI handle is built only for an opened database, so `nDB` is never set
                    // while `db` is null.
                    if(db != null){
                            // Create the jni database.
                            nDB = JNIUtils.jniDBForDB(notesSession, db);	
                    }		
		}//if
	}//public void open()
	
	/**
	 * The JNI handle is released before the Database it was built from, and each field is nulled
	 * so a later `open` starts again.
	 */
	public void close(){
            JNIUtils.safeJNIRecycle(nDB);
            nDB = null;

            NSFUtils.safeRecycle(db);
            db = null;

            NSFUtils.safeRecycle(elevatedSession);
            elevatedSession = null;
	}//public void close()
	
	/**
	 * Requires an open database and a positive JNI existence check; with no JNI session `dbExists`
	 * is false, so nothing is deleted.
	 */
	public void delete(){
	    
		if(db != null && dbExists()){
			NSFUtils.deleteDatabase(db);
			JNIUtils.safeJNIRecycle(nDB);
			nDB = null;
			NSFUtils.safeRecycle(db);
			db = null;
		}//if
	}//public void delete()
        /**
         * First tries as the user. If that left `db` null, it either opens the existing file
         * elevated and grants ACL access, or creates the file elevated; the elevated create throws
         * rather than returning empty-handed. The JNI handle and title are applied last because
         * `updateDBTitle` needs both handles.
         */
        public void create(String pTitle){

            createAsUser();

            if(db == null){
                if(dbExistsElevated()){
                     updateAsElevated();
                }
                else{
                    createAsElevated();
                }
            }		

            // Domino and JNI handle.
            nDB = JNIUtils.jniDBForDB(notesSession, db);	        
            updateDBTitle(pTitle);
	}//public void create
	
	private void createAsUser(){
	    
            Database createTemplate = null;
            String startingTemplateName = null;
            
            // Reset first so that a failed attempt leaves `db` null for the fallback check in
            // `create`.
            db = null;
            
            try{
                sLog.debug("Trying to create a database '" + appFileName + "' as the user");
                
                startingTemplateName = NSFUtils.getVoltAppTemplateFilename();	
				
                createTemplate = session.getDatabase(null, startingTemplateName);
                // The `true` argument asks Domino to make the new database inherit its design from
                // the template.
                db = createTemplate.createFromTemplate(null, appFileName, true);				
            }
            catch(NotesException ex){
                    // The failure is only logged at debug level; `create` then tries the elevated
                    // path.
                    sLog.debug("Could not create the database '" + appFileName + "' as the user, going to try with a elevated permission.");
            } 
            finally{
                        // The template handle is released on both paths, while the created
                        // database is kept in `db`.
                        NSFUtils.safeRecycle(createTemplate);
                }
	} //createAsUser
	
	/**
	 * Used when the user could not create the file and it does not exist yet. Any NotesException
	 * becomes a ServicesPlatformException carrying the no-elevated-session message.
	 */
	private void createAsElevated(){
	    
            // Get the elevated session.
            elevatedSession = NSFUtils.getElevatedSession();
            Database createTemplate = null;	
            String startingTemplateName = null;
            
            try{			
                    startingTemplateName = NSFUtils.getVoltAppTemplateFilename();	
				
                    createTemplate = elevatedSession.getDatabase(null, startingTemplateName);
                    // Create the database.
                    db = createTemplate.createFromTemplate(null, appFileName, true);
                    sLog.debug("Trying to create '" + appFileName + "' with elevated session");
				
                    // Now add current user as manager.
                    AccessUtils.addCurrentUserToACL(db, 6);
            }//try
            catch (NotesException ex) {
                    throw new ServicesPlatformException(Messages.DDesignDBManager_NON_CLF_NoElevatedSession, ex);
            }//catch
            finally{
                   NSFUtils.safeRecycle(createTemplate);
            }
	} //private void createAsElevated
	
	/**
	 * Used when the user could not create the file but it already exists; afterwards `db` is a
	 * handle opened under the elevated session.
	 */
	private void updateAsElevated(){
	    
            try{
                // Get the elevated session.
                elevatedSession = NSFUtils.getElevatedSession();	

                db = elevatedSession.getDatabase(null, appFileName, false);
                sLog.debug("Trying to open '" + appFileName + "' for update with elevated session");
		// Now add current user as manager.
                AccessUtils.addCurrentUserToACL(db, 6);					
            }//try
            catch (NotesException ex) {
                    throw new ServicesPlatformException(Messages.DDesignDBManager_NON_CLF_NoElevatedSession, ex);
            }//catch
	} //private void updateAsElevated

        /**
         * Needs a title and both handles, otherwise it does nothing. It rewrites when the title
         * differs, and always for deployed apps. For example, a title "Orders" that already
         * matches is rewritten for a deployed app but skipped for a preview or template.
         */
        private void updateDBTitle(String pTitle) {
            //update the DB title and the title in the icon note
            if (pTitle != null && db != null && nDB != null) {
                try {
                    if (!pTitle.equals(db.getTitle()) || bIsDeployedApp) {
                        db.setTitle(pTitle);
                        
                        // A note ID of 0 is treated as no icon note, so only the database title
                        // changes in that case.
                        int iconNoteID = nDB.getSpecialNoteID(0);
                        
                        if (iconNoteID != 0) {
                            NotesNote iconNote = nDB.openNote(iconNoteID, 0);
                            
                            // The suffix is added only to the local copy after `setTitle`, so the
                            // database title stays plain while the icon note's $TITLE carries the
                            // extra line.
                            if (!bIsPreviewApp) {
                                pTitle = pTitle + "\n#2VoltApp";
                            }
                            
                            iconNote.setItemText("$TITLE", pTitle);
                            iconNote.update();
                            iconNote.recycle();
                        }
                    }		
		}
		catch (NotesException | NotesAPIException ex) {
                    throw new ServicesPlatformException(ex);	
		}//catch
            }//if
	}//updateDBTitle
       
       /**
        * Does nothing for a null source. Forms are generated before views, and both rely on the
        * handles set by `open` or `create`.
        */
       public void appXMLToDesign(ApplicationSource pLatestSource, ApplicationSource pDeployedSource) {
            ApplicationSource app = pLatestSource;
            
            if (app != null) {
                String appTitle = app.getLabel();
                updateDBTitle(appTitle);
                appToForms(app);
                appToViews(app);
            }//if
        } //appXMLToDesign
	private void appToForms(ApplicationSource pApp) {
		// Types are handled one at a time; a failure throws out of the loop, so earlier types stay
		// written and later ones are not processed.
		ArrayList<TypeType> types = ApplicationModelUtils.getFormTypeTypes(pApp);  
		Iterator<TypeType> typeIt = types.iterator();
		String name = null;
		TypeType type = null;
		
		while (typeIt.hasNext()) {
			type=typeIt.next();
			name = type.getName();
			
			String uid = type.getUid();
			String comment= type.getDescription();
			NotesNote formNote = null;
			NotesNote subformNote = null;
			final String formFlags = "-FQMUGXWy#i@0nK;g~%z^";
			// The form is looked up by the type's uid with one flag string, and the subform by the
			// same uid with "+U".
			String formNoteUNID = JNIUtils.getDominoDesignNoteUNID(nDB, uid, 4, formFlags);			
			String subformNoteUNID = JNIUtils.getDominoDesignNoteUNID(nDB, uid, 4, "+U");
			// The name comes first and the uid second; this list becomes $TITLE, so the note
			// answers to both.
			List<String> names = new ArrayList<String>();
			names.add(name);
		    names.add(uid); 
		    boolean bIsTableForm= LeapUtils.isTableForm(pApp, uid);
		       
			try {
				boolean bChangedName = false;
				
				// When no form exists, the form is created and then its subform, the subform only
				// if the form got a UNID. New notes already carry the current titles, so
				// bChangedName stays false.
				if (formNoteUNID == null) {
					formNoteUNID = createFormTypeNote(names, comment, false);							
					
					if (formNoteUNID != null) {	    				
						subformNoteUNID = createFormTypeNote(names, "", true);
					}//if
				}
				else {
					// The form was found by uid, so failing to find it by name means the type was
					// renamed. For example, "Order" renamed to "Purchase" finds no note named
					// "Purchase", so both notes get new titles below.
					bChangedName = JNIUtils.getDominoDesignNoteUNID(nDB, name, 4, "-FQMUGXWy#i@K;g~%z^}") == null;
				}//else
									
				subformNote = nDB.openNoteByUnid(subformNoteUNID, 0);
				formNote = nDB.openNoteByUnid(formNoteUNID, 0);
				
				if (bChangedName) {
					formNote.setItemAsTextList("$TITLE", names);
					formNote.setItemText("$$ScriptName", name);
					subformNote.setItemAsTextList("$TITLE", names);
					subformNote.setItemText("$$ScriptName", name);
					// Only the form note gets the description; the subform keeps the empty comment
					// it was created with.
					formNote.setItemText("$Comment", comment);
				}//if	
				
				// Old field items are stripped from both notes before regenerating. The subform is
				// saved and released here, while the form note stays open for
				// `leapFieldsToDominoFields`, which saves it.
				removeOldFieldItems(formNote);       
				removeOldFieldItems(subformNote);                
				subformNote.update();       
				JNIUtils.safeJNIRecycle(subformNote);
				subformNote = null;       
				leapFieldsToDominoFields(subformNoteUNID, formNote, formNoteUNID, bChangedName, type, bIsTableForm);				            	
			}//try
			catch (NotesAPIException ex) {
				// A blank type name selects the generic message; otherwise the type name goes into
				// the message.
				if(StringUtils.isBlank(name)){
					throw new ServicesPlatformException(Messages.DDesignDBManager_NON_CLF_CannotGenerateForms, ex);
				}//if
				else{
					throw new ServicesPlatformException(Messages.DDesignDBManager_NON_CLF_CannotGenerateForm, new String [] {name}, ex);
				}//else
			}//catch
			finally {					
				// The form note is released even when an exception is thrown.
				JNIUtils.safeJNIRecycle(formNote);
			}//finally
		}//while
	} //appToForms()
		
	/**
	 * Deletes every item named in the note's $Fields unless it is a metadata field, then removes
	 * parentID as well. For example, $Fields [Form, qty, parentID] with metadata [Form] loses qty
	 * and parentID. A note without $Fields is left untouched, and nothing is saved here.
	 */
	private void removeOldFieldItems(NotesNote pNote) throws NotesAPIException {
		
		try {
			if (pNote.isItemPresent("$Fields")) {
				List<String> curFldList = pNote.getItemAsTextList("$Fields");
				List<String> fixedFields = this.getMetaFields();
				Iterator<String> curFldIt = curFldList.iterator();
				String curFldName = null;
				
				while (curFldIt.hasNext()) {
					curFldName = curFldIt.next();
					
					if (fixedFields.contains(curFldName)) {
						continue;
					}//if
					
					pNote.deleteItemIgnoreMissing(curFldName);
				}//while     
				
				pNote.deleteItemIgnoreMissing("parentID");
			}//if
		}//try
		catch (NotesAPIException ex) {
			throw ex;
		}//catch
	} //removeOldFieldItems
	
	@SuppressWarnings("unchecked")
	private void leapFieldsToDominoFields(String unid, NotesNote pFormNote, String formUNID, boolean bChangedName, TypeType pType, boolean bIsTableForm){
	    
		// The label is used only to name the form in error messages.
		String formName = pType.getLabel();
		
		try {
			List<BaseType> fieldList = LeapUtils.getFieldList(pType);        
			String fldName = null;
			List<String> fldList = new ArrayList<String>();
			
			// If this is a table form.
			if(bIsTableForm){
				// Table forms put parentID first, so it appears in both $Fields lists and its item
				// is copied to the form.
				fldList.add("parentID");
			}//if
			
			Iterator<BaseType> it = fieldList.iterator();
			BaseType fld = null;
               
			while (it.hasNext()) {                
				fld = it.next();
				
				// Aggregation fields get no $Fields entry.
				if (fld instanceof AggregationTypeField) {
					continue;
				}//if			   
			   
				fldName = fld.getName();
				fldList.add(fldName);			    
			}//while

			// Rebuild the subform body from the field list.
			DXLUtils.replaceBodyItem(this.db, unid, fieldList, bIsTableForm);
                        
                        // Update the field list of the subform.
                        NotesNote subformNote = nDB.openNoteByUnid(unid, 0);                        
                        // The subform's $Fields holds only the type's fields, plus parentID for
                        // table forms; the metadata names are added to fldList only after this
                        // save.
                        subformNote.setItemAsTextList("$Fields", fldList);
                        subformNote.update();
                        subformNote.recycle();
                        
			// Add the common fields.
                        List<String> fixedFields = this.getMetaFields();
			// The form's list is the subform list plus the metadata fields, sorted by natural
			// string order. For example, [parentID, qty] plus [Form] becomes [Form, parentID,
			// qty], since uppercase letters sort first.
			fldList.addAll(fixedFields);
			Collections.sort(fldList);
			pFormNote.setItemAsTextList("$Fields", fldList);		
                        
                        // The $Fields change is saved through JNI before the same note is opened
                        // again as a Document below.
                        pFormNote.update();                        
                                                
			// Now copy the field items from the subform to the form.
			Iterator<String> it2 = fldList.iterator();
			Document formDoc = null;
			Document subformDoc = null;
			Item fldItem = null;
					
		    try{
		        formDoc = db.getDocumentByUNID(formUNID);
		        subformDoc = db.getDocumentByUNID(unid);
					
                        
                        // Every name in the sorted list is tried. Names with no item on the
                        // subform, typically metadata fields, are skipped by the null check, and
                        // each copied item is released at once.
                        while (it2.hasNext()) {
                            fldName = it2.next();			    
                            fldItem = subformDoc.getFirstItem(fldName);
                            
                            if (fldItem != null) {
                                formDoc.copyItem(fldItem);				
                                fldItem.recycle();
                                fldItem = null;
                            }
                        }
					
			// One save after all copies writes the form document.
			formDoc.save();		        
		    }//try
		    finally{
			    NSFUtils.safeRecycle(fldItem);
			    NSFUtils.safeRecycle(formDoc);				
			    NSFUtils.safeRecycle(subformDoc);
		    }//finally
		}//try
		catch (NotesAPIException | NotesException ex) {                
			if(StringUtils.isBlank(formName)){
				throw new ServicesPlatformException(Messages.DDesignDBManager_NON_CLF_CannotGenerateForms, ex);
			}//if
			else{
				throw new ServicesPlatformException(Messages.DDesignDBManager_NON_CLF_CannotGenerateFormFields,  new String[] {formName}, ex);
			}//else
		}//catch
	} //leapFieldsToDominoFields
        
        /**
         * Reads the $Fields list of the design note named VoltForm once and caches a copy, since
         * the note is released in the finally block. A failed read leaves the cache null, so the
         * next call tries again.
         */
        private List<String> getMetaFields(){
            
            if(this.metadataFields == null){
                String foundVoltFormNoteUNID = JNIUtils.getDominoDesignNoteUNID(nDB, "VoltForm", 4, "-FQMUGXWy#i@K;g~%z^}");
                NotesNote voltForm = null;
                List<String> fixedFields = null;

                try{
                    voltForm = nDB.openNoteByUnid(foundVoltFormNoteUNID, 0);
                    fixedFields = voltForm.getItemAsTextList("$Fields");
                    this.metadataFields = new ArrayList<String>(fixedFields);
                }
                catch(NotesAPIException ex){
                    // The metadata fields stay unset.
                }
                finally{
                    JNIUtils.safeJNIRecycle(voltForm);
                }
                
                return this.metadataFields;
            }
            else {
                return this.metadataFields;
            }           
        } //private List<String> getMetaFields()
	
	/**
	 * Creates a design note and saves it so it has a UNID. It then copies every item of a template
	 * design note into it: VoltFields for a subform, VoltForm for a form. Finally it puts back the
	 * title, comment and flags that the copy overwrote. It returns the new UNID. If either
	 * document cannot be found, the note keeps only its title and flags.
	 */
	@SuppressWarnings("unchecked")
	private String createFormTypeNote(List<String> pNames, String pComment, boolean bIsSubform){   
		NotesNote formNote = null;
		String foundFormNoteUNID = "";
		String foundLeapFormNoteUNID = "";
		String searchName = null;
		String searchFlags = "";
		String designFlags = "P";
		
		if (bIsSubform) {
			designFlags = "CUAx3P";
		}//if
		
		try {			
			formNote = nDB.createNote();    
			
			formNote.initClassAndFlags(designFlags, 4);
			
			formNote.setItemAsTextList("$TITLE", pNames);
			formNote.setItemText("$FlagsExt", "V");
						
			formNote.update();
			// The UNID is read through JNA from the note handle, which is why the note is saved
			// before it is released.
			foundFormNoteUNID = JNAUtils.getNoteUNID(formNote.getHandle());      
			formNote.recycle();
			
			if (bIsSubform) {
				searchName = "VoltFields";
				searchFlags= "+U";
			}
			else {
				searchName = "VoltForm";
				searchFlags = "-FQMUGXWy#i@K;g~%z^}";
			}//else                
                       
			foundLeapFormNoteUNID = JNIUtils.getDominoDesignNoteUNID(nDB, searchName, 4, searchFlags);
			Document  docForm = db.getDocumentByUNID(foundFormNoteUNID);
			Document leapFormDoc = db.getDocumentByUNID(foundLeapFormNoteUNID);

			if (docForm != null && leapFormDoc != null){
			    // The title is captured first because `copyAllItems` with replace set to true
			    // overwrites $TITLE with the template's.
			    Object title = docForm.getItemValue("$TITLE");					    					
				leapFormDoc.copyAllItems(docForm, true);						
				leapFormDoc.recycle();
								
				docForm.replaceItemValue("$TITLE", title);
				docForm.replaceItemValue("$Comment", pComment);
				docForm.replaceItemValue("$Flags", designFlags);
				
				docForm.save();
				docForm.recycle();
						           
				// Only forms get the subform embedded, referenced by the same name list.
				if (! bIsSubform ) {
					DXLUtils.addSubformToForm(db, foundFormNoteUNID, pNames);
				}//if
			}//if
		}//try	
		catch (NotesAPIException | NotesException ex) {			
			// The message names the first entry of the list, which is the type name.
			throw new ServicesPlatformException(Messages.DDesignDBManager_NON_CLF_CannotCreateForm, new Object[] {pNames.get(0)}, ex);			
		}
		
		return foundFormNoteUNID;
	} //createFormTypeNote
	
	/**
	 * Creates the hidden reminder lookup view only when it is missing; an existing view is left as
	 * it is.
	 */
	private void createReminderView(){
	    
		View reminderView = null;
		boolean viewIsNew = false;
		
		try{
			reminderView = this.db.getView("(reminderLookup)");

			if(reminderView == null){
				viewIsNew =  true;
				// First create a hidden view sorted by the next reminder check time.
				reminderView = this.db.createView("(reminderLookup)", "SELECT $VoltReminderNextCheck != \"\"", null);
				reminderView.setProhibitDesignRefresh(false);
				ViewColumn col = null;

				col = reminderView.createColumn();
				col.setPosition(0);
				col.setFormula("$VoltReminderNextCheck");
				col.setSorted(true);
				col.setSortDescending(false);
				col.setTitle("Reminder Next Check Time");
				col.setWidth(19);
				col.setTimeZoneFmt(2);

				NSFUtils.safeRecycle(col);

				// Now we'll delete all of the other columns, we don't need all of the others.
				Vector v = reminderView.getColumns();

				// Counting down from the highest index keeps the positions not yet visited from
				// shifting while columns are removed.
				for(int n = v.size() - 1; n > 0; n--){
					reminderView.removeColumn(n);
				}//for
			}//if
		}//try  
		catch (NotesException ex1) {                
			throw new ServicesPlatformException(ex1);
		}//catch  	  
		finally{
			NSFUtils.safeRecycle(reminderView);
		}//finally
		
		// The view is reopened as a design note through JNI only when it was just created. The
		// $FlagsExt item it gets is the same one set on generated forms and views.
		if(viewIsNew){
			int viewNoteID = JNIUtils.getDominoDesignNoteID(nDB, "(reminderLookup)", 8, "-FQMUGXWy#i@0nK;g~%z^");
			NotesNote viewDoc = null;
			
			try {
				viewDoc = nDB.openNote(viewNoteID, 0);
				viewDoc.setItemText("$FlagsExt", "V");
				viewDoc.update();
			}//try         
			catch (NotesAPIException ex) {  
				throw new ServicesPlatformException(Messages.DDesignDBManager_NON_CLF_CannotCreateView, new String[] {"(reminderLookup)"}, ex);
			}//catch  	  
			finally{
				JNIUtils.safeJNIRecycle(viewDoc);
			}//finally
		}//if
	} //createReminderView() 
		
	/**
	 * For each type, the view is found or created by uid, renamed to the type name, and given the
	 * template's columns and then one column per field. Columns that match neither are then
	 * deleted. The category column is read once, on the first table form, and reused for the rest.
	 */
	private void appToViews(ApplicationSource pApp){
		View templateView       = null;
		ViewColumn catCol       = null;
		View catView            = null;
		ArrayList<TypeType> types = ApplicationModelUtils.getFormTypeTypes(pApp);       
		Iterator<TypeType> typeIt = types.iterator();        
		String name = null;
		TypeType type = null;
		
		try {
			// Runs before the template check, so the reminder view exists even when there is no
			// VoltView and the method returns early.
			createReminderView();

			View appView = null;
			templateView = db.getView("VoltView");        
			
			if (templateView == null) { 
				return;
			}//if
		
			boolean bIsTableForm = false;
		       
			while (typeIt.hasNext()) {
				type    = typeIt.next();
				name    = type.getName();
                
				String uid     = type.getUid();
				bIsTableForm = LeapUtils.isTableForm(pApp, uid);
                 
				if (bIsTableForm && catCol == null) {        
					catView = this.db.getView("CatView");
					catCol  = catView.getColumn(1);             
				}//if         
            
				// A note ID of 0 means no view carries this uid yet, so one is created; otherwise
				// the existing view is renamed to follow the type name.
				int viewNoteID = JNIUtils.getDominoDesignNoteID(nDB, uid, 8, "-FQMUGXWy#i@0nK;g~%z^");
             
				if (viewNoteID == 0) {			
					appView = createView(db, uid, name, bIsTableForm);				
				}//if
				else{
					appView = db.getView(uid);
					appView.setName(name);
				}//else  
										
				Vector<ViewColumn> viewCols = templateView.getColumns();
				Vector<ViewColumn> appCols  = appView.getColumns();
				ViewColumn vc               = null;
				// Records the template columns kept for this view so the cleanup pass spares them.
				ArrayList<String> tempColNames = new ArrayList<String>(viewCols.size());
				ArrayList<String> curColNames  = new ArrayList<String>(appView.getColumnCount());
				Iterator<ViewColumn> appIt     = appCols.iterator();
            
				// First get a list of all of the field names in the current view.
				while (appIt.hasNext()) {
					vc = appIt.next();
																									    				
					// These names are the view's columns before any changes; they are read later
					// only for the parentID check.
					curColNames.add(vc.getItemName());
					vc.recycle();
				}//while
				
				appCols = null;
                
				// Only allow non-duplicate columns!
				Iterator<ViewColumn> it = viewCols.iterator();
            
				String colProgName      = null;
				String colTitle         = null;
				ViewColumn requiredCol         = null;
            
				while (it.hasNext()) {
					vc         = it.next();
					colTitle   = vc.getTitle();
					colProgName= vc.getItemName();
				
					// Table forms skip the template's stage column, matching `createView`, which
					// removes it from new table views.
					if (bIsTableForm && colProgName.equalsIgnoreCase("stage")) {
						continue;
					}//if
				        
					tempColNames.add(colProgName);
                
					// Existing columns are reused so repeated runs do not duplicate them; missing
					// ones are added after the last column.
					requiredCol = NSFUtils.findColInView(appView, colProgName);
                    
					if (requiredCol == null) {
						requiredCol = appView.createColumn(appView.getColumnCount()+1, colTitle, colProgName);
					}//if
                    
					// Template columns are sortable in both directions on regular forms and in
					// neither on table forms; each setter runs only when the value actually
					// changes.
					if (!bIsTableForm) {
					    //Make Regular Columns Sort
						if (!requiredCol.isResortAscending()) {
							requiredCol.setResortAscending(true);
						}//if                    
						if (!requiredCol.isResortDescending()) {
							requiredCol.setResortDescending(true);
						}//if
					}// end if(!bIsTableForm)	
					else {
						if (requiredCol.isResortAscending()) {
							requiredCol.setResortAscending(false);
						}//if
                    
						if (requiredCol.isResortDescending()) {
							requiredCol.setResortDescending(false);
						}//if
					}//else    
					
					NSFUtils.safeRecycle(requiredCol);
					requiredCol = null;
					vc.recycle();
				}//while	
				
				viewCols = null;
            
				// `i` is the position for the next field column. Table forms start at 1 so the
				// category column takes position 1. For example, fields a and b go to positions 2
				// and 3 on a table form, and to 1 and 2 otherwise.
				int i = 0;		
                
				if (bIsTableForm) {
					i = i + 1;
				
					// The category column is copied only when the view had no parentID column
					// before this pass.
					if (!curColNames.contains("parentID")) {
						appView.copyColumn(catCol, i);
						curColNames.add(catCol.getItemName());
					}//if
				}//if
                                                
				List<BaseType> fieldList    = LeapUtils.getFieldList(type);           
				ArrayList<String> fldNames  = new ArrayList<String>(fieldList.size());    
				String fldName              = null;
				String fldLabel             = null;
				BaseType fld                = null;
				ViewColumn col              = null; 
				IndexType index             = null; 
                
				Iterator<BaseType> fldIt = fieldList.iterator();
            
				while (fldIt.hasNext()) {
					fld = fldIt.next();
					
					if (fld instanceof AggregationTypeField) {
						continue;
					}//if			   
			
					i = i + 1;
					index = null;
					fldName  = fld.getName();
					fldLabel = LeapUtils.getFieldLabel(fld);
					fldNames.add(fldName); 
					// An existing field column keeps its position and only gets a new title; only
					// new columns are inserted at `i`.
					col      = NSFUtils.findColInView(appView, fldName);
                    
					if (col == null) {
						col = appView.createColumn(i, fldLabel, fldName);
					}//if
					else {
						if(!col.getTitle().equals(fldLabel)){
							col.setTitle(fldLabel);
						}//if
					}//else
                    
					// Unhidden on each run, so a field that stops being rich text shows again.
					col.setHidden(false);
                    
					if (fld instanceof DateTypeField) {
						DateTypeField dtf = (DateTypeField)fld;
						col.setTimeDateFmt(0);
                        
						if (dtf.getIndex() != null) {
						    index = dtf.getIndex();                        
                        }//if
                            
					}//if
					else if (fld instanceof TimeTypeField){
						TimeTypeField ttf = (TimeTypeField)fld;
						col.setTimeDateFmt(1);
						col.setTimeFmt(0);
                        
						if (ttf.getIndex() != null) {
						    index = ttf.getIndex();     
                        }//if
                            
					}//else if
					else if (fld instanceof CurrencyTypeField){
						CurrencyTypeField ctf = (CurrencyTypeField)fld;
						col.setNumberFormat(3);
                        
						if (ctf.getIndex() != null) {
						    index = ctf.getIndex();
                        }//if  
							
					}//else if
					else if (fld instanceof NumberTypeField){
						NumberTypeField ntf = (NumberTypeField)fld;
                        
						col.setNumberFormat(0);
                        
						if (ntf.getDecimalPlaces() != null) {
						    // The model's decimal places are narrowed to a byte for the column
						    // setting.
						    col.setNumberDigits(ntf.getDecimalPlaces().byteValue());
                        }//if
                            
						if (ntf.getIndex() != null) {
						    index = ntf.getIndex();
                        }//if
							
					}//else if
					else if (fld instanceof StringTypeField){
						StringTypeField stf = (StringTypeField)fld;
                        
						// Rich text columns are hidden, and their index is left null, so they end
						// up with sorting off.
						if (LeapUtils.isRichTextField(fld)) {
						    col.setHidden(true);
                        }//if
						else if (stf.getIndex() != null) {
						    index = stf.getIndex();
                        } 
					}//else if
					else if (fld instanceof BooleanTypeField){
						BooleanTypeField btf = (BooleanTypeField)fld;
                        
						if (btf.getIndex() != null) {
						    index = btf.getIndex();
                        }//if
							
					}//else if 
					else if (fld instanceof TimestampTypeField) {
						TimestampTypeField tstf = (TimestampTypeField)fld;
						col.setTimeDateFmt(2);
						col.setTimeFmt(0);
						col.setDateFmt(0);
                        
						if (tstf.getIndex() != null) {
						    index = tstf.getIndex();
                        }//if
							
					}//else if
					else if (fld instanceof NameTypeField) {   
						NameTypeField ntf = (NameTypeField)fld;
                        
						if (ntf.getIndex() != null) {
						    index = ntf.getIndex();
                        }//if
							
					}
					
					// Index single column view sorting...
					if (index != null && index.isEnabled()) {
						if (index.getDirection().equals("both")) {
							col.setResortAscending(true);
							col.setResortDescending(true);
						}//if
						else {
							col.setResortAscending(index.getDirection().equals("asc"));
							col.setResortDescending(index.getDirection().equals("desc"));
						}//else
					}//if
					else {
						col.setResortAscending(false);
						col.setResortDescending(false);
					}//else                                                                                     
                                     
					NSFUtils.safeRecycle(col);
				}//while       
                            
           /*
            * Now we need to delete all columns 
            * in the view which are no longer part of the form.   
            */
		    
			Iterator<ViewColumn> appColIt = appView.getColumns().iterator();
            ArrayList<String> doomedCols = new ArrayList<String>();
            
            while (appColIt.hasNext()) {
                vc = appColIt.next();
                colProgName = vc.getItemName();
                colTitle = vc.getTitle();
                if (!fldNames.contains(colProgName) && !tempColNames.contains(colProgName) && !"parentID".equalsIgnoreCase(colProgName)) {
                	doomedCols.add(colProgName);
                    vc.recycle();
			   }//if
            }//while
            
            // Names are collected first and removed afterwards, so the view's columns are not
            // changed while they are being iterated. Each column is found again by name and
            // removed by its current position.
            if (doomedCols.size() > 0) {        
                Iterator<String> doomedIt = doomedCols.iterator();
		                
                while (doomedIt.hasNext()) {        
                    col = NSFUtils.findColInView(appView, doomedIt.next());
		            
                    if (col != null) {
                        int colPos = col.getPosition();
                        appView.removeColumn(colPos);
				col.recycle();
                    }//if
                }//while
			}//if
            
            appView.recycle();
			appView = null;
        }//while
        }//try
        catch (NotesException ex) {
            // `name` holds the type being processed when the exception was thrown, so the message
            // names that type.
            if (StringUtils.isBlank(name)) {
                throw new ServicesPlatformException(Messages.DDesignDBManager_NON_CLF_CannotGenerateViews, ex);
            }//if
            else {
                throw new ServicesPlatformException(Messages.DDesignDBManager_NON_CLF_CannotGenerateView, new String[]{name}, ex);
            }//else
        }//catch
        finally {
            // The template and category handles are shared by all types, so they are released only
            // once at the end.
            NSFUtils.safeRecycle(templateView);
            NSFUtils.safeRecycle(catCol);
            NSFUtils.safeRecycle(catView);
        }
    } //appToViews()
        
    private View createView(Database pDb, String pUid, String pName, boolean bIsTableForm) {
        View appView = null;
        // Selects documents whose Form item equals the uid and that are not marked stage-deleted;
        // for uid "abc" the formula is SELECT ((Form = "abc") & ($VoltStageDeleted != "1")).
        String selectionFormula = "SELECT ((Form = \""+ pUid + "\") & ($VoltStageDeleted != \"1\"))";
        
        try {
            appView = db.createView(pName, selectionFormula);
            // The view is named after the type but aliased by uid, which is how `appToViews` finds
            // it again on later runs even after a rename.
            appView.setAliases(pUid);
            
            if (bIsTableForm) {
                    appView.removeColumn("stage"); 
            }//if
        }//try
        catch (NotesException ex1) {
            throw new ServicesPlatformException(ex1);
        }//catch
        
        // The new view's design note is found by its uid alias and marked through JNI with the
        // same $FlagsExt value as generated forms.
        int viewNoteID = JNIUtils.getDominoDesignNoteID(nDB, pUid, 8, "-FQMUGXWy#i@0nK;g~%z^");
        NotesNote viewDoc = null;
        try {
            viewDoc = nDB.openNote(viewNoteID, 0);
            viewDoc.setItemText("$FlagsExt", "V");
            viewDoc.update();
        }//try         
        catch (NotesAPIException ex) {  
            throw new ServicesPlatformException(Messages.DDesignDBManager_NON_CLF_CannotCreateView, new String[] {pName}, ex);
        }//catch  	  
        finally{
            JNIUtils.safeJNIRecycle(viewDoc);
        }//finally
        
        return appView;
    }//createView
	    
}//class
