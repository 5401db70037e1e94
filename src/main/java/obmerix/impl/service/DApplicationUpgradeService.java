package obmerix.impl.service;

import com.ibm.designer.domino.napi.NotesDatabase;
import com.ibm.form.nitro.service.archive.ApplicationUpgradeService;
import com.ibm.form.nitro.service.model.IApplication;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;
import com.ibm.freedom.service.application.archive.ApplicationArchive;
import com.ibm.freedom.service.application.parser.Application;

import obmerix.impl.datastore.DAppUtils;
import obmerix.util.JNAUtils;
import obmerix.util.JNIUtils;

import lotus.domino.Database;

public class DApplicationUpgradeService extends
	ApplicationUpgradeService {
    
    private static Log sLog = LogFactory.getLog(DApplicationUpgradeService.class);    

    @Override
    protected void upgradeApplicationDesignSource(IUser pUser, IApplication pApp,
			ApplicationArchive pArchive, String newAppXML,
			Application newAppPresentation, String newAppName,
			String newAppLabel, String newAppDesc) {
    	Database db = null;
    	NotesDatabase ndb = null;
    	boolean bDoTransactions = false;
    	// Used for both the begin and the rollback results.
    	short error = 0; //a nonzero return code means that the operation failed, a zero means that the operation succeeded    	
    	try {
    		/*
    		 * check to see if transactions are enabled
    		 */
    		db = DAppUtils.getBuilderDatabaseFromThreadCache();
    		// The Database is converted to a native handle because the transaction calls work on
    		// handles.
    		ndb = JNIUtils.jniDBForDB(JNIUtils.getNotesSession(), db);
    		bDoTransactions = JNAUtils.areTransactionsEnabled(ndb.getHandle());

    		if (bDoTransactions) {

    			//if so, then open the transaction
    			error = JNAUtils.NSFTransactionBegin(ndb.getHandle(), 0L); 

    			//note if the transaction failed & disabled transactions
    			if (error != 0) {
    				// If begin fails, the upgrade still runs, only without a transaction, and no
    				// rollback or commit is attempted.
    				bDoTransactions = false;
    				sLog.debug("Upgrading application with appID = " + pApp.getUid() + " transaction failed, continuing without transactions");
    			}
    		}

    		//if there are errors, the upgrade will fail & transaction will be rolled back
    		//if no transaction could be opened, the upgrade will execute without transactions
    		super.upgradeApplicationDesignSource(pUser, pApp, pArchive, newAppXML, newAppPresentation, newAppName, newAppLabel, newAppDesc);
    		
    	} catch (Exception e) {    		
    		// The exception is logged at debug level and rethrown after any rollback, so callers see the failure.
    		sLog.debug("Upgrading application with appID = " + pApp.getUid() + " source and file upgrade failed");
    		
    		if (bDoTransactions) {
    			//rollback the transaction if it exists
    			error = JNAUtils.NSFTransactionRollback(ndb.getHandle());

    			//note if the transaction failed at this point		
    			if (error != 0) {					
    				sLog.debug("Upgrading application with appID = " + pApp.getUid() + " transaction rollback failed");					
    			}
    		}    		
    		if (e instanceof RuntimeException) {
    			throw (RuntimeException) e;
    		}
    		throw new RuntimeException(e);
    	}
    	finally {
    		
    		// The commit runs on every path where a transaction was opened, including right after
    		// a rollback.
    		if (bDoTransactions) {
    			/*
    			 * commit it if is still open 
    			 */
    			JNAUtils.NSFTransactionCommit(ndb.getHandle(), 0L); 

	    		} 
    		//clean up the recycling of the ndb handle
    		JNIUtils.safeJNIRecycle(ndb);
    	}
	}
}
