package obmerix.util;

import com.ibm.designer.domino.napi.NotesAPIException;
import com.ibm.designer.domino.napi.NotesCollection;
import com.ibm.designer.domino.napi.NotesCollectionEntry;
import com.ibm.designer.domino.napi.NotesDatabase;
import com.ibm.designer.domino.napi.NotesHandle;
import com.ibm.designer.domino.napi.NotesNote;
import com.ibm.designer.domino.napi.NotesSession;
import com.ibm.designer.domino.napi.util.NotesIterator;
import com.ibm.designer.domino.napi.util.NotesUtils;
import com.ibm.domino.napi.c.BackendBridge;
import com.ibm.form.nitro.util.thread.IThreadUtilsImpl;
import com.ibm.form.nitro.util.thread.ThreadUtils;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.framework.util.OutOfScopeListener;
import com.ibm.form.platform.service.framework.util.ThreadLocalStorage;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.DThreadUtilsImpl;

import lotus.domino.Database;

/**
 * Utility class for the JNI API 
 *  <p>
 *  These methods use some native methods to get access to some low-level
 *   NSF notes API 
 *  </p>
 */
public final class JNIUtils implements DominoConstants
{
	private static Log sLog = LogFactory.getLog(JNIUtils.class);

        //==================================================================================================
        // Class Methods
        //==================================================================================================

        /**
         * Determines if a dominoDB exists.
         *
         * @param dbFileName  - name of database
         * @return              true if it exists and false if it doesn't
         */        
        public static final boolean dominoDBExists( String dbFileName ) {
        	boolean bExists = false;        	        	        	                    
            NotesSession ns = getNotesSession();
            
            try {
				// A NotesAPIException is swallowed here, so an API failure reports the database as
				// absent.
				bExists = ns.databaseExists( null, dbFileName);				
			}   catch (NotesAPIException e) {				
			}
        	        	
  	        return bExists;
        }
        
        
        /**
         * Gets a JNI DB object for the given java DB object.
         * <p> The read-only handle of db is used to retrieve the appropriate 
         *   db object from the JNI Session ns.</p>
         * 
         * @return          JNI db object    
         */        
        public static NotesDatabase jniDBForDB(NotesSession ns, Database db) {
                NotesDatabase jniDB = null;          
                
                // The read-only handle is truncated to int below, so a handle value outside int
                // range would be cut off.
                long hDB = BackendBridge.getDatabaseHandleRO(db);             
                
                try {
        			// find the database        		
        			jniDB = ns.getDatabase((int) hDB);        			        			                    
                }
                catch( NotesAPIException ex )
                {
		            sLog.debug( "Could not get database object from Database" );                
        			// The checked API exception is rethrown unchecked, so callers get a
        			// ServicesPlatformException rather than a null database.
        			throw new ServicesPlatformException( ex );                    
       			}
                
                return jniDB;
        }        


        /**
         * Retrieves the NoteID for the note with the given $TITLE and note class
         *
         * @param ndb                handle for the database
         * @param searchName                name of the note
         * @param noteClass               note class
         * @param designFlags               bitstring search flags example "RG" for a view with condition
         * @return                 the note id
         */        
        public static int getDominoDesignNoteID( NotesDatabase ndb, String searchName, int noteClass, String designFlags) {
            int noteID = 0;

            try {
                noteID = ndb.findDesignNoteExt( searchName, noteClass, designFlags );                
            } catch( NotesAPIException ex  ) {
                sLog.debug( "Failed to find noteid for design note: " + searchName );
                throw new ServicesPlatformException( ex );
            }

            return noteID;
        }

        
        /**
         * Retrieves the UNID for the note with the given $TITLE and note class
         *
         * @param nDB                handle for the database
         * @param searchName                name of the note
         * @param noteClass               note class
         * @param designFlags               bitstring search flags example "RG" for a view with condition
         * @return                  the UNID for the note or null
         */        
        public static String getDominoDesignNoteUNID( NotesDatabase nDB, String searchName, int noteClass, String designFlags )
        {
        	NotesCollection dc = null; 
        	NotesIterator ni = null;
        	NotesCollectionEntry ne = null;
        	String flags = null;
            String unid = null;
            String title = null;
            
            // Open up the designs collection
            try {
        			dc = nDB.designOpenCollection( false, 0 );

            	// These option and count values are passed to readEntries unchanged; the count
            	// asks for up to 16777215 entries in one read.
            	int options = 32775;
                int entriesToReturn = 16777215;
                
            	ni = dc.readEntries(options,0,entriesToReturn);
                
            	while( ni.hasNext() ){
                	ne = (NotesCollectionEntry)ni.next();
                	
                    // if the item is not THE ClassMask, skip
                	if ( ne.getNoteClass() != noteClass ) {
                		ne.recycle();
                		ne = null;
                		continue;
                	}
                		
                    flags = ne.getItemValueAsString( "$Flags");
                	// does it have all the parts of the FloagPat?
                	if ( NotesUtils.CmemflagTestMultiple( flags, designFlags) ) {
                		title = ne.getItemValueAsString("$TITLE");
                		// does it match the search name pattern?
                		if ( title.endsWith( searchName ) || title.startsWith(searchName)){
                			unid = ne.getNoteUNID();
                			ne.recycle();
    	            		ne = null;
    	            		break;
                		}
                	}

                	ne.recycle();
            		ne = null;
                }
            	
        	} catch( NotesAPIException ex  ) {
                    sLog.debug( "Failed to find UNID for design note: " + searchName );
                    throw new ServicesPlatformException( ex );
            } finally {
                try {
                    // Covers an exception thrown mid-loop while an entry is still held; after a
                    // normal exit ne is already null.
                    if ( ne != null ) ne.recycle();                         
                    if ( ni != null ) ni.recycle();                         
                } catch( NotesAPIException e ) {
                    //ignore
        	}

                // The collection is recycled last, after its iterator and entries.
                safeJNIRecycle( dc );
            }
            return unid;
        }       
        
        
        
        /**
         * Recycles any non-null handles.
         *
         * @param notesHandle       handle to eventually be recycled
         */
        public static void safeJNIRecycle( NotesHandle notesHandle )
        {
            if ( notesHandle != null )
            {
                try
                {
                    notesHandle.recycle();
                }
                catch( NotesAPIException e )
                {
                    //ignore
                }
            }
        }                
        
        
        /**
         * Gets the JNI Session for the current thread.
         * 
         * @return          the JNI Session for the current thread    
         */
        public static NotesSession getNotesSession()
        {
            // Browser requests keep the session in request-scoped thread-local storage; other
            // threads keep it in the DThreadUtilsImpl instance.
            NotesSession ns = null;
            // this is a special case for requests from the browser
            if ( NSFUtils.isUserSession() ) {
                ns = ThreadLocalStorage.getThreadLocal( "notesSession", NotesSession.class );
            } else {
                // this is a special case for no request.. could be a background thread.. 
                ns = getNotesSessionStorageForBackgroundThread();
            }

            // if we don't already have a Notes Session
            if ( ns == null ) {
                
                try
                {
                    // A failed thread init is only logged; a session is still created afterwards.
                    NotesSession.notesInitThread();
                }
                catch( NotesAPIException ex )
                {
                    sLog.debug( "Could not InitThread" );                
                }
                
                // we'll just start our own
                ns = new NotesSession(); 
                
                if ( !NSFUtils.isUserSession() ) {
                    setNotesSessionStorageForBackgroundThread( ns );
                // this is a regular session open in a HTTP request
                } else {
                    // For request threads the session is recycled and the thread terminated when
                    // the request completes, so the session is owned by the request scope.
                    ThreadLocalStorage.setThreadLocal( "notesSession", ns, new OutOfScopeListener<NotesSession>() {                         
                        @Override
                        public void outOfScope( NotesSession value, int reason ) {
                            try {
                                if ( value != null ) {
                                    value.recycle();
                                }

                                sLog.debug( "NotesSession out of scope" );
                            }
                            catch( NotesAPIException ex )
                            {
                                sLog.debug( "Could not recycle notes session" );
                            }
                            finally {
                                try {
                                    // Runs even when recycling fails, keeping notesInitThread and
                                    // notesTermThread paired.
                                    NotesSession.notesTermThread();
                                } catch( NotesAPIException ex ) {
                                    sLog.debug("Could not term NotesSession thread");
                                }
                            }
                        }                         
                    }, new Integer[] { ThreadLocalStorage.ON_REQUEST_COMPLETE } );
                }
            }

            return ns;
        }
        
        /**
         * Sets the JNI Session for the background thread.
         * 
         * @param   pNS            the JNI Session for the background thread
         */        
        private static void setNotesSessionStorageForBackgroundThread( NotesSession pNS ) {        
                IThreadUtilsImpl dtImple  = ThreadUtils.getInstance();
                if ( dtImple != null ) {
                        // The cast assumes the registered thread utility is a DThreadUtilsImpl;
                        // any other implementation raises ClassCastException.
                        DThreadUtilsImpl lImpl = ( DThreadUtilsImpl )dtImple;   
                        lImpl.setJNISession( pNS );        
                } 
        }

        
        /**
         * Get the JNI Session for the background thread
         * 
         * @return          the JNI Session for the background thread or null    
        */        
        private static NotesSession getNotesSessionStorageForBackgroundThread() {      
                NotesSession ns = null;                
                IThreadUtilsImpl dtImple  = ThreadUtils.getInstance();
                if ( dtImple != null ) {
                        DThreadUtilsImpl lImpl = ( DThreadUtilsImpl )dtImple;   
                        ns =  lImpl.getJNISession();
                } 
                
                return ns;
        }
        
        /**
         * Get the Domino app template version.
         * 
         * @throws ServicesPlatformException  
         * @return          template version   
         */
        public static String getAppTemplateVersion(DDesignDBManager ddb) {
                String version = null;
                NotesNote nn = null;
                
                NotesDatabase ndb = ddb.getNotesDatabase();
                
                if ( ndb != null ) {               
                    // A zero note ID means no $TemplateBuild design note, and the method then
                    // returns null.
                    int sfNoteID = JNIUtils.getDominoDesignNoteID(ndb, "$TemplateBuild", 1024, "");
                    
                    if ( sfNoteID != 0 ) {
                        try {
                                nn = ndb.openNote( sfNoteID, 0 );                        
                                version = nn.getItemValueAsString( "$TemplateBuild" );
                        } catch( NotesAPIException ex ) {
                            sLog.debug( "Failed to get the app template version" );
                            throw new ServicesPlatformException( ex );
                        } finally {                        
                            JNIUtils.safeJNIRecycle( nn );                
                        }
                    }
                }
                
                return version;
        }
}
