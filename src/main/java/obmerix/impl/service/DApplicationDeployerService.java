package obmerix.impl.service;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.napi.NotesDatabase;
import com.ibm.form.nitro.datastore.model.IAppDeployer;
import com.ibm.form.nitro.service.deployer.ApplicationDeployerService;
import com.ibm.form.nitro.service.exception.UseUserException;
import com.ibm.form.nitro.service.model.IApplication;
import com.ibm.form.nitro.service.model.IDataEntryApplication;
import com.ibm.form.nitro.service.model.IDeploySettings;
import com.ibm.form.nitro.service.model.IForm;
import com.ibm.form.nitro.service.model.IStage;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.form.nitro.service.storage.IStorageFile;
import com.ibm.form.nitro.source.application.ApplicationModelUtils;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.nitro.source.application.BaseType;
import com.ibm.form.nitro.source.application.BaseUIType;
import com.ibm.form.nitro.source.application.BindingType;
import com.ibm.form.nitro.source.application.FormType;
import com.ibm.form.nitro.source.application.ServiceFinalType;
import com.ibm.form.nitro.source.application.ServiceStateType;
import com.ibm.form.nitro.source.application.ServiceType;
import com.ibm.form.nitro.source.application.StringTypeField;
import com.ibm.form.nitro.source.application.SurveyQuestionType;
import com.ibm.form.nitro.source.application.TypeType;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.Activator;
import obmerix.impl.datastore.DAppUtils;
import obmerix.impl.nl.Messages;
import obmerix.util.AccessUtils;
import obmerix.util.DAppAccessUtils;
import obmerix.util.DDesignDBManager;
import obmerix.util.JNAUtils;
import obmerix.util.LeapUtils;
import obmerix.util.NSFUtils;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewEntryCollection;

import org.apache.commons.collections.map.LRUMap;
import org.apache.commons.lang.StringUtils;

public class DApplicationDeployerService extends ApplicationDeployerService {
	private static Log sLog = LogFactory.getLog(DApplicationDeployerService.class);
	
    // FTINDEX_PROFDOC_FORM and FTINDEX_PROFDOC_KEY are init strings to use when
    // creating a profile doc on the Domino design db.
	
    private static final String FTINDEX_PROFDOC_FORM = "DeploymentParams";
    private static final String FTINDEX_PROFDOC_KEY = "ftIndexProps";
    private static final String FTINDEX_PROFDOC_PROPSFIELD = "indexProperties";
    private static final int ftIndexOptions = 28;
    
	
	@Override
	public void deployToLatestInternal(IApplication pApp, ApplicationSource pAppSource, IDeploySettings pDeploySettings,
            boolean pIsAppUpgrader, IAppDeployer appDeployer) {
		
		// The flow of operation for this method is:
		// 0. boolean bFirstDeploy = Does the domino design db exist or not?
		// 1. Load latest and deployed appsources from metadata db.
		// 2. Open domino deploy database.
		// 3. Align the database ACL with the latest app source.
		// 4. If this is not the first deployment of the app then begin transaction processing (lock DB)
		//          on the deployed domino database, if transactions are enabled.
		// 5. Generate latest domino design elements.
		// 6. If this is not first deployment of the app then updateExistingRecordsForRedeployment()
		//    (field ids, stage ids, and security fields of existing documents).
		// 7. Commit the transaction.
		// 8. Run the security checkup, update the full-text index and rebuild the DQL catalog.
		// 9. Generate the file resources through the base implementation.
		
        boolean bFirstDeploy = !NSFUtils.DominoDBExists(pApp.getUid(), true, false);
        boolean bDoTransactions = false;
        boolean bACLAdjusted = false;
        NotesDatabase ndb = null;
        DDesignDBManager ddb = null;
        short jnaStatus = 0;
        boolean bAcquiredDB = false;
        // deployState records the last completed step. The catch block logs it so that a failure
        // message shows how far deployment got.
        String deployState = "None"; // control variable to inform msg text for deployment failure msg.
        
        
		sLog.debug("Enter deployToLatestInternal: firstDeploy " + bFirstDeploy + "of appid " + pApp.getUid());
		
	        {
	            // Step 1 - Load latest and deployed versions from source version table
	            String appUID = pApp.getUid();
	            ApplicationSource latestSource = mApplicationSourceService.getLatestSource(pApp.getOrg().getOrgId(),
	                    appUID);
	            // On a first deploy there is no deployed source. Callees that receive
	            // deployedSource get null here.
	            ApplicationSource deployedSource = bFirstDeploy ? null
	                    : mApplicationSourceService.getDeployedSource(pApp.getOrg().getOrgId(), appUID);
                  
	            try { // try-catch needed for error handling, and transaction lock removal.

		            // Step 2 - Open the design database
		            ddb = NSFUtils.getDDBManager(pApp.getUid(), true, pApp.getLabel(), true, false);
		            if (ddb == null) {
		                throw new ServicesPlatformException(Messages.DApplicationDeployerService_NON_CLF_AppDeployFailed,
		                        new Object[] { pApp.getLabel() });
		            }
                    // From here on, a failure is cleaned up against the opened database instead of
                    // just releasing the deploy lock.
                    bAcquiredDB = true;
                    ndb = ddb.getNotesDatabase();
                    deployState = "database opened"; 
		            sLog.debug("Deploying application with appID = " + appUID +  ". " + deployState);
		            
		            
		            // read all fault injection variable values at the outset of deployment.
		            Session session = ddb.getDatabase().getParent();
		            String FIDesEltGen = session.getEnvironmentString("VOLT_DEPLOY_FI_DESELT_FAIL") ; // triggers fault injection Design Element case
		            String FIFieldIDs = session.getEnvironmentString("VOLT_DEPLOY_FI_FIELDID_FAIL") ;  // triggers fault injection field Id case.
		            String FIStageIDs = session.getEnvironmentString("VOLT_DEPLOY_FI_STAGEID_FAIL") ;  // triggers fault injection stage Id case.
		            String FIReadersAuthors = session.getEnvironmentString("VOLT_DEPLOY_FI_READERSAUTHORS_FAIL") ;  // triggers fault injection readers/authors case
		            String voltDeployDisableTxns = session.getEnvironmentString("VOLT_DEPLOY_DISABLE_TXNS",true);
		            String nsfTxnLockLimit = session.getEnvironmentString("MAX_LOCKS_EXP_TRANS",true);
		            int nsfTxnLockLimitNum = 1024; 
		            // Each fault-injection switch is on only when its variable is exactly "1",
		            // compared ignoring case. An empty or missing variable leaves it off.
		            boolean bFIDesElt = (StringUtils.isNotEmpty(FIDesEltGen) && StringUtils.equalsIgnoreCase(FIDesEltGen, "1"));
		            boolean bFIFieldIDs = (StringUtils.isNotEmpty(FIFieldIDs) && StringUtils.equalsIgnoreCase(FIFieldIDs, "1"));
		            boolean bFIStageIDs = (StringUtils.isNotEmpty(FIStageIDs) && StringUtils.equalsIgnoreCase(FIStageIDs, "1"));
		            boolean bFIReadersAuthors = (StringUtils.isNotEmpty(FIReadersAuthors) && StringUtils.equalsIgnoreCase(FIReadersAuthors, "1"));
		            
		            boolean bDisableTxns = (StringUtils.isNotEmpty(voltDeployDisableTxns) && StringUtils.equalsIgnoreCase(voltDeployDisableTxns, "1"));
		            
		            // For safety, also check the configuration to see if transactions are supported
		            if( ! bDisableTxns && ! RootModelImpl.sConfig.getUseTxnsDeployment() ){
		                bDisableTxns = true;
			        } 
		            // Step 3 - Align access controls to latest source before transactions begin:
		            DAppAccessUtils.alignDeployedDBACLtoAppSource(ddb.getDatabase(), deployedSource, latestSource);
                    // The catch block reads this flag to decide whether the ACL must be restored.
                    bACLAdjusted = true;
                    deployState = "ACL adjusted"; 
                    sLog.debug("Deploying application with appID = " + appUID + ". " +  deployState);
                    // Step 4 - If not first deployment start transaction processing(lock DB)
		            if (!bFirstDeploy && ! bDisableTxns) {
		            		bDoTransactions = JNAUtils.areTransactionsEnabled(ddb.getNotesDatabase().getHandle());
		            }        
		            if( bDoTransactions ){
                        if( nsfTxnLockLimit != null ){
                            try{
                                nsfTxnLockLimitNum = Integer.parseInt(nsfTxnLockLimit);
                            } catch (NumberFormatException nfe){
                                nsfTxnLockLimitNum = 1024;
                            }
                            // divide the available number of note locks by two to account for use by deployment code.
                            // but impose a lock limit of 2^11 just in case large value is set in domino.
                            nsfTxnLockLimitNum /= 2;
                            nsfTxnLockLimitNum = Integer.min(nsfTxnLockLimitNum, 2048);
                        } else { nsfTxnLockLimitNum = 512; }
                        // lock the database.
                        jnaStatus = JNAUtils.NSFTransactionBegin(ddb.getNotesDatabase().getHandle(),
                                JNAUtils.NSF_TRANSACTION_BEGIN_LOCK_DB );
                        // A non-zero status means the database could not be locked. Deployment
                        // continues unprotected rather than failing, so a later error cannot be
                        // rolled back.
                        if( jnaStatus != 0 ){
     		                bDoTransactions = false;
     		                nsfTxnLockLimitNum = -1; // no transaction, so disregard txn lock limits.
     		                sLog.debug("Deploying application with appID = " + appUID + " transaction failed, continuing without transactions");
     		            } else {
     		                deployState = "transaction begun";
     		                sLog.debug("Deploying application with appID = " + appUID + ". " + deployState);
     		            }
		            } else {
		                // -1 is the shared marker for "no transaction".
		                // updateExistingRecordsForRedeployment and updateFieldIDs both read it as
		                // "never commit on a count".
		                nsfTxnLockLimitNum = -1; // a flag to  tell code later on to disregard txn lock limits.
		            }
		                      
		            // Step 5 -  generate design db collection
		            ddb.appXMLToDesign(latestSource, deployedSource);
		            
		            if (bFIDesElt) {
		                throw new ServicesPlatformException("Fault injection after generating design elements");
		            }
                    deployState = "design elements generated"; 
                    sLog.debug("Deploying application with appID = " + appUID + ". " + deployState);
		            
		            if (! bFirstDeploy) { // need to take some special steps for re-deployment
	                    // Step 6 - Find changed or deleted Field ids, stages and security settings and update all records
		                // bDoTransactions will be set to false by updateExistingRecordsForRedeployment() method if the txn lock count is hit.
		                Map<String, Map<String, String>> fieldMap = getFormNameToFieldIDChangeMap(deployedSource, latestSource);
		                // This returns null for applications that are not data-entry applications.
		                // The stage helpers treat null as "no stage changes".
		                Map<String,Map<String,String>> stageChangeMap = getFormToStageNameUpdateMap(pApp, latestSource);
		                Vector<String> formFlowChangedHashes = DAppAccessUtils.getChangedFormFlowHashValues(deployedSource, latestSource);
		                // The limit of -1 set earlier tells the callee not to commit part-way
		                // through.
		                bDoTransactions = updateExistingRecordsForRedeployment(ddb, latestSource, fieldMap, 
		                                    stageChangeMap, formFlowChangedHashes,nsfTxnLockLimitNum );

                        if (bFIFieldIDs) {
                            throw new ServicesPlatformException("Fault injection after updating fieldIDs");
                        } 
                        
                        if (bFIStageIDs) {
                            throw new ServicesPlatformException("Fault injection after updating stageIDs");
                        } 
                        if (bFIReadersAuthors) {
                            throw new ServicesPlatformException("Fault injection after updating readers and authors fields");
                        } 
                        deployState = "FieldIds, StageIds, and Security fields adjusted."; 
                        sLog.debug("Deploying application with appID = " + appUID + ". " + deployState);


		            }
		            // Step 7 - need to commit transaction if field ids have been adjusted..
		            if( bDoTransactions ){
                        doTxnCommit(ddb);
                        // bDoTxns is cleared so that a later failure in the catch block does not
                        // try to roll back a transaction that is already committed.
                        bDoTransactions = false;
                    }
    
		            
		            // Step 8 - run the utility updates here, after transaction processing.
		            // Check for 10.3 upgrade and do these things.
		            
		           if( DAppUtils.is103DeploymentSecurityCheckupNeeded(ddb.getDatabase()) ){
		              DAppUtils.checkSecurityItems(ddb.getDatabase());
		           }

		            {
                        // Create a full-text index if the project setting indicates necessary
                        // unless there is already one present with the right properties.
                        boolean ftIndex = latestSource.isFtIndex() != null?
                                latestSource.isFtIndex().booleanValue(): false;


                        // an already existing FT index may have different
                        // properties.
                        // check for that through the profile document:
                        boolean hasCorrectIndexType = false;
                        // An existing index is kept only if the profile document records the same
                        // options value that this class creates indexes with. Otherwise the index
                        // is rebuilt.
                        if( ddb.getDatabase().isFTIndexed() ){
                            int existingProps = getFtIndexPropsFlag(ddb.getDatabase());
                            if(existingProps == ftIndexOptions){
                                // ok we already have an index, and it has the
                                // right options.
                                hasCorrectIndexType = true;
                            }
                        }

                        // if necessary create new ft index (e.g. it still needs to be created, or 
                        // it needs to be replaced with one with different properties.
                        if( ftIndex && ( !ddb.getDatabase().isFTIndexed() || ! hasCorrectIndexType) ){
                            createFullTextIndex(pApp, ddb.getDatabase());
                            setFtIndexPropsFlag(ddb.getDatabase(), ftIndexOptions);
                        }
                        // otherwise, if it's already there but should not be,
                        // remove it.
                        else if( ddb.getDatabase().isFTIndexed() && ! ftIndex) {
                            ddb.getDatabase().removeFTIndex();
                        }
                    }
                    // The DQL catalog is rebuilt on every deploy, after the design and document
                    // changes.
                    NSFUtils.buildDqlCatalog(ddb.getDatabase());
                    deployState = "DQL catalog built"; 
                    sLog.debug("Deploying application with appID = " + appUID + ". " + deployState);
                    
		            // Step 9 - generate file resources through the base implementation
		            super.deployToLatestInternal(pApp, pAppSource, pDeploySettings, pIsAppUpgrader, appDeployer); 
		            

                     deployState = "file resources generated"; 
		            sLog.debug("Deploying application with appID = " + appUID + ". " + deployState);

                    // Only re-deployments are queued for a reminder reference refresh.
                    if( ! bFirstDeploy ){
                        sLog.debug("Adding to the Reminder Reference Refresh Queue following redeployment");
                        Activator.getReminderAppRefreshQueue().addToRedeployQueue(appUID);
                    }
		            
	            } catch (Throwable t) {
	                sLog.error(Messages.DApplicationDeployerService_CLFNI3013E, new String[] {appUID,deployState});
	                boolean bNeedAdminAssistance = true;
	                // If the database was never acquired, nothing in Domino changed. Releasing the
	                // deploy lock and reverting the app status to "saved" is enough, and no admin
	                // help is reported.
	                if( ! bAcquiredDB ){ // didn't even get a lock on domino db
	                   removeDeployLock(appDeployer); // must do explicit
	                   bNeedAdminAssistance = false;  // cancel user exception reporting.
	                   revertToSavedStatus(pApp,pAppSource);
	                } else
	                if ( bFirstDeploy ){
	                    removeAllDeployed(pApp);
	                    // for first deploy, the lock
                        // will need to be released explicitly. So need to call it here.
                        removeDeployLock(appDeployer); // must do explicit
                        bNeedAdminAssistance = false;  // cancel user exception reporting.
                        revertToSavedStatus(pApp,pAppSource);
                    } else {
                        // this is a re-deployment. Major problem will be exclusive lock,
	                   // rolling it back will have error reporting if it fails.
	                     if( bDoTransactions && ndb != null ){
    	                     // try to roll it back. When done, call removeDeployLock.
                            jnaStatus = JNAUtils.NSFTransactionRollback(ndb.getHandle());
                            // Only a successful rollback releases the deploy lock here. A failed
                            // rollback leaves the lock in place and requires admin assistance.
                            if( jnaStatus == 0 ){
                                removeDeployLock(appDeployer); // must do explicit
                                bNeedAdminAssistance = false;  // cancel user exception reporting.
                                sLog.error(Messages.DApplicationDeployerService_CLFNI3014E, new String[] {appUID});
                            } else {
                                sLog.error(Messages.DApplicationDeployerService_CLFNI3015E, new String[] {appUID});
                            }
                        }
    	              // now re-adjust ACL info
                        if( bACLAdjusted ){
                            DAppAccessUtils.alignDeployedDBACLtoAppSource(ddb.getDatabase(), latestSource, deployedSource);
                            sLog.error(Messages.DApplicationDeployerService_CLFNI3016E, new String[] {appUID});
                        }
	                }
	                // UseUserException is thrown only when Domino may have been left partly
	                // changed. Otherwise the original error is wrapped and rethrown.
	                if( bNeedAdminAssistance ){
	                    throw new UseUserException(Messages.DApplicationDeployerService_CLFNI3039E_DeployFailedAdminCanFix, t);
	                }
	                throw new ServicesPlatformException(t);
	            }  finally {
                    // This runs on every exit path, success or failure. The manager is looked up
                    // without creating anything, so a null result is possible and is skipped.
                    DDesignDBManager ddt = NSFUtils.getDDBManager(pApp.getUid(), false, pApp.getLabel(), false, false);
                    if( ddt != null ){
                        ddt.delete();  
                    }
	            }

		}
		sLog.debug("Finish domino deploy generation: firstDeploy " + bFirstDeploy + " appid " + pApp.getUid());
		sLog.debug("Exit deployToLatestInternal: firstDeploy " + bFirstDeploy + " appid " + pApp.getUid());		
		}
	
		
		
		
    /**
     * Commits the open transaction on the deploy database, which also releases its database lock.
     * A non-zero status is turned into a deployment failure.
     */
    private void doTxnCommit(DDesignDBManager pDDB) throws ServicesPlatformException {
       // commit the transaction and remove the transaction lock.
        short jnaStatus;
        jnaStatus = JNAUtils.NSFTransactionCommit(pDDB.getNotesDatabase().getHandle(),0L);
        if ( jnaStatus != 0 ) {
            throw new ServicesPlatformException(Messages.DApplicationDeployerService_NON_CLF_AppDeployFailed);
        }
        String deployState = "NSF transactions committed";
        sLog.debug("Deploying application with appID = " + pDDB.getAppID() + ". " + deployState);


         
    }
	
	 /**
	  * Puts both the app source and the application back into the "saved" status and persists the
	  * application with that source as its content.
	  */
	 private void revertToSavedStatus(IApplication pApp, ApplicationSource pAppSource) {
	        pAppSource.setStatus("saved");
	        pApp.setContent(pAppSource.toString());
	        pApp.setStatus("saved");
	        pApp.save();
	    }
	 
	/**
     * 
     * @param formUID
     * @param pOldStage
     * @param stageMap {FormNameOrUID, {OldStageName, NewStageName}}
     * @return
     * the new stage value mapped to the old stage (a deleted marker value if the stage has been deleted),
     * or null if no mapping is found
     */
    private String findNewStage(String formUID, String pOldStage, Map<String, Map<String,String>> stageMap){
        String formName = null;
        String newStage = null;
        String oldStage = null;
 
        Map.Entry<String, String> oldNameToNewNameMap = null;
        for (Map.Entry<String,Map<String,String>> pair : stageMap.entrySet()){
            formName = pair.getKey();
            if(formUID.equalsIgnoreCase(formName)){
                for(Iterator iterator = pair.getValue().entrySet().iterator(); iterator.hasNext();){
                    oldNameToNewNameMap =  (Map.Entry<String, String>) iterator.next();
                    oldStage = oldNameToNewNameMap.getKey();
                    if(StringUtil.equalsIgnoreCase(oldStage, pOldStage )){
                        newStage = oldNameToNewNameMap.getValue();
                        break;
                    }
                }
                // The search stops after the first form that matches, whether or not a stage was
                // found in it.
                break;
            }
         
        }
        return newStage;
    }
	/**
	 * Renames field items on every document in the view named by each form key. A deleted-marker
	 * name moves the value aside rather than erasing it. Returns whether the transaction is still
	 * open. An allowedTxnDocs of -1 means no lock budget applies.
	 */
	private boolean updateFieldIDs(DDesignDBManager ddb,Map<String, Map<String, String>> fieldMap,
				ApplicationSource pApp, int allowedTxnDocs) {
	    String formUID = null;
        View formView = null;
        ViewEntryCollection vec = null;
        ViewEntry ve = null;
        Item targetItem = null;
        Database db = ddb.getDatabase();
        boolean bDoTxns = (allowedTxnDocs != -1);
        
        sLog.debug("Enter updateFieldIDs");
        // A null or empty map changes nothing and keeps the transaction state as it came in.
        if (fieldMap != null && !fieldMap.isEmpty()){
            
            int changeCount = 0;
            try{
                
                // set up Fault injection.
                Session session = db.getParent();
                int FIChangeCount = 0;
                String FIChangeCountStr = session.getEnvironmentString("VOLT_DEPLOY_FI_CHANGECOUNT",true);
                if( ! StringUtils.isEmpty(FIChangeCountStr))
                    FIChangeCount = Integer.valueOf(FIChangeCountStr);
                // end fault injection init.
                
                for (Map.Entry<String,Map<String,String>> pair : fieldMap.entrySet()) {
                    formUID = pair.getKey();
                    formView = db.getView(formUID);
                    // Auto-update is turned off so that the saves below do not reorder the view
                    // while it is being walked.
                    formView.setAutoUpdate(false);
                    vec = formView.getAllEntries();
                    ve = vec.getFirstEntry();
                    ViewEntry saveEntry = null;
                    Document doc = null;
                    while(ve != null){
                        doc = ve.getDocument();
                        Map.Entry<String, String> oldNameToNewNameMap = null;
                        for (Iterator iterator = pair.getValue().entrySet().iterator(); iterator.hasNext();){
                            oldNameToNewNameMap = (Map.Entry<String, String>) iterator.next();
                            String oldName = oldNameToNewNameMap.getKey();
                            String newName = oldNameToNewNameMap.getValue();
                            // A null new name leaves the field untouched.
                            if(newName != null){
                              targetItem = doc.getFirstItem(oldName);
                              if(targetItem != null){
                                   // The item is copied under its new name before the old one is
                                   // removed, so its value survives the rename.
                                   doc.copyItem(targetItem, newName);
                                   doc.removeItem(oldName);
                                   NSFUtils.safeRecycle(targetItem);
                              }
                            }
                        }
                        // Every document in the view is saved and counted, even when none of its
                        // fields matched.
                        doc.save();
                        changeCount++;
                        NSFUtils.safeRecycle(doc);
      
                        // A VOLT_DEPLOY_FI_CHANGECOUNT of n aborts the update after n documents
                        // have been saved. The value 0 disables this.
                        if(FIChangeCount > 0 && changeCount >= FIChangeCount) {
                            throw new ServicesPlatformException("Fault injection after updating " + FIChangeCount + " documents during deployment");
                        }
                        // Only the first time the budget is reached commits. After that, bDoTxns
                        // is false and further saves run uncommitted.
                        if(bDoTxns && changeCount >= allowedTxnDocs ) {
                            sLog.debug("Transaction lock limit hit updating field ids" +
                                "in deploying app = " + ddb.getAppID() + " with " + changeCount + " docs updated.");
                            doTxnCommit(ddb);
                            bDoTxns = false;
                        }
                        // The current entry is recycled only after the next one has been fetched
                        // from it.
                        saveEntry = ve;
                        ve = vec.getNextEntry();
                        NSFUtils.safeRecycle(saveEntry);
                    }
    
                }
            } catch (NotesException ne){
                throw new ServicesPlatformException(Messages.DApplicationDeployerService_NON_CLF_AppDeployFieldUpdateFailed,new String[]{pApp.getLabel()});
            } finally{
               NSFUtils.safeRecycle(vec);
               NSFUtils.safeRecycle(formView);
            }
        }
        return bDoTxns;
    }
	
    /**Create Map of form Name to Map of OldStageName and NewStageName.
     * 
     * @param pApp
     * @param pAppSource
     * @return a map of changes. 
     *  a. return null if application is not IDataEntryApplication
     *  b. if stage has been deleted NewStageName is a deleted marker value derived from OldStageName
     */
    private Map<String,Map<String,String>> getFormToStageNameUpdateMap(IApplication pApp, ApplicationSource pAppSource) {
        sLog.debug("Enter getFormToStageNameDeletedMap for appID " + pApp.getUid());
        
        if (pApp instanceof IDataEntryApplication) {
        
            IDataEntryApplication app = (IDataEntryApplication) pApp;
            Map<String,Map<String,String>> formNameToStageValueDeltas = new HashMap<String, Map<String,String>>();
            
            for (ServiceType serviceType : pAppSource.getServices().getService()) {
                ServiceType.States states  = serviceType.getStates();
                IForm form = app.getForm(serviceType.getUid());
                ServiceFinalType finalService = serviceType.getStates().getFinal();
                String finalServiceId = finalService != null ? finalService.getId() : null;
                
                if (null != form) {
                    String formName = form.getFormId();
                    
                   // Stages are keyed by UID, so a renamed stage is recognised as the same stage.
                   Map <String,IStage> existingStages = new HashMap<String, IStage>();
                    for ( IStage existingStage: form.getStages()) {
                        existingStages.put(existingStage.getStageId(), existingStage);
                    }
                    
                    Map<String,String> newStages = new HashMap<String, String>();
                    for (ServiceStateType state : states.getState()) {
                        String stageId = state.getUid();
                        String stageName = state.getId();
                        newStages.put(stageId, stageName);
                    }
                    // The final state is added to the new stages so that it is not reported as
                    // deleted.
                    if (finalServiceId != null) {
                        newStages.put(finalService.getUid(), finalServiceId);
                    }
                    
                    Map<String,String> deltaStageMap = new HashMap<String, String>();
                    for (Map.Entry<String,IStage> existingStage : existingStages.entrySet()) {
                        String stageUID = existingStage.getKey();
                        String stageID = existingStage.getValue().getStageName();
                        if (!newStages.containsKey(stageUID)) {
                            deltaStageMap.put(stageID, makeDeletedValue(stageID));
                        } else {
                            String newStageName = newStages.get(stageUID);
                            // The comparison is case-sensitive, so a change in case alone counts
                            // as a rename.
                            if (false == newStageName.equals(stageID)) {
                                deltaStageMap.put(stageID, newStageName);
                            }
                        }
                    }
                    
                    if (!deltaStageMap.isEmpty()) {
                        formNameToStageValueDeltas.put(formName, deltaStageMap);
                    }
                }
            }
            return formNameToStageValueDeltas;
        }else {
            return null;
        }
    }
    
    /**
     * Makes a name that cannot collide with a live one: the input, then "_del_", then the current
     * instant in ISO-8601 form. Each call yields a different value.
     */
    private String makeDeletedValue(String inValue) {
        return inValue + "_del_" + Instant.now().toString();
    }
    
    /**
     * Maps each form UID of the old source that still exists in the new source to a map of old
     * field name and new field name. A removed field, or a survey string field that goes from
     * multiple to single select, gets a deleted marker, so its old values can no longer be read
     * under that name.
     */
    private Map<String,Map<String,String>> getFormNameToFieldIDChangeMap(ApplicationSource pOldSource, ApplicationSource pNewSource){
       
        Map<String,Map<String,String>> formNameToFieldIDChange = new HashMap<String, Map<String,String>>();
       
        BaseType fld = null;
        BaseType newFld = null;
        String fldUID = null;
        String fldName = null;
     
        ArrayList<TypeType> oldFormTypes = ApplicationModelUtils.getFormTypeTypes(pOldSource);
        for(int i = 0; i < oldFormTypes.size(); i++) {
                TypeType oldForm = oldFormTypes.get(i);
                String formUid = oldForm.getUid();
                Map<String,String>fieldChangeMap = new HashMap<String, String>();

                // find the new form type representation using oldForm UID
                TypeType newForm = ApplicationModelUtils.findTypeTypeByUID(pNewSource , formUid,false);
                // Forms that are missing from the new source are skipped and get no entry.
                if(newForm != null) {
                    // get the form type name element.
                    BindingType bindingType = ApplicationModelUtils.findBindingTypeByName(pOldSource, oldForm.getName(), null, null,true);
                    Map<String,String> typeToForm = ApplicationModelUtils.getTypeBindings(bindingType);
                    FormType formType = ApplicationModelUtils.findFormTypeByName(pOldSource, bindingType.getUiElement(),true);
                    Map<String, BaseUIType> formUIElements = ApplicationModelUtils.getFormUIElements(formType);
                    
                    List<BaseType> oldFieldList = LeapUtils.getFieldList(oldForm);
                    List<BaseType> newFieldList = LeapUtils.getFieldList(newForm);
  
                    boolean bFieldFound = false;
                    for (Iterator<BaseType> fldIt = oldFieldList.iterator(); fldIt.hasNext();) {
                        fld = (BaseType) fldIt.next();
                        fldUID = fld.getUid();
                        fldName = fld.getName();  
                        // The old field is linked to its UI element through the old source's type
                        // binding, so that survey questions can be recognised.
                        BaseUIType boundFormField = formUIElements.get(typeToForm.get(fldName));
                        for (Iterator<BaseType> newIt = newFieldList.iterator(); newIt.hasNext();) {
                            newFld = (BaseType) newIt.next();
                            if( newFld == null) continue;
                            if( StringUtil.equalsIgnoreCase(newFld.getUid(), fldUID))
                            {
                                bFieldFound = true;
                                // A survey question with a mixture of single and multiple select answers
                                // should be treated like a static picker with multiple selection turned on.
                                // Because survey questions are broken down into separate stringtypefields, this means
                                // that if one of the string fields associated with survey question has kind = "multiple"
                                // and another string field has kind=null or "single", the two fields are incompatible.
                                
                                // if the binding says field is a survey question, treat the first found field
                                // as representative of all and do extra checking.
                                
                               if (boundFormField instanceof SurveyQuestionType)   {                                 
                                   if(fld instanceof StringTypeField && newFld instanceof StringTypeField)
            {                                      
                                       StringTypeField oldSTF = (StringTypeField) fld;
                                       StringTypeField newSTF = (StringTypeField) newFld; 
                                       // Values from a multiple-select survey field cannot be
                                       // reused as single-select values, so the field is moved to
                                       // a deleted name. A change from single to multiple select
                                       // is only a rename check.
                                       if(isStringFieldMultipleSelect(oldSTF) && ! isStringFieldMultipleSelect(newSTF))
                                       {
                                           // all field values need to be destroyed.
                                           fieldChangeMap.put(fldName,makeDeletedValue(fldName));
                                           
                                       }
                                       else if(  ! StringUtil.equalsIgnoreCase(newFld.getName(), fldName))
                                       {
                                           fieldChangeMap.put(fldName,newFld.getName());
                                       }
                                   }
                               }
                               else if(  ! StringUtil.equalsIgnoreCase(newFld.getName(), fldName)){
                                    fieldChangeMap.put(fldName,newFld.getName());
                                }
                                // The first new field with the same UID, matched ignoring case,
                                // settles the old field.
                                break;
                            }
                        }                 
                        // An old field with no UID match in the new form is treated as deleted.
                        if(!bFieldFound) {
                            String newName = makeDeletedValue(fldName);
                            fieldChangeMap.put(fldName,newName);
                        }
                        // The flag is reset for each old field.
                        bFieldFound = false;
                    }
      
                    if( !fieldChangeMap.isEmpty()){
                        formNameToFieldIDChange.put(formUid, fieldChangeMap);
                    }
                }
        }  
        return formNameToFieldIDChange;
    }
   
    /**
     * A field counts as multiple-select only when its options kind is "multiple", ignoring case. A
     * null field or null options count as single.
     */
    private boolean isStringFieldMultipleSelect(StringTypeField stf)
    {
        return (stf != null && stf.getOptions() != null && StringUtil.equalsIgnoreCase(stf.getOptions().getKind(),"multiple"));
        
    }

    @Override
    protected Map<String, Map<String, String>> getTableNameToStageNameChangeMap(IApplication pApp,
            ApplicationSource pAppSource) {
        // This returns null. Stage renames are applied to the Domino documents in
        // updateExistingRecordsForRedeployment instead.
        return null;
    }

    /**
     * Nothing is done here, for the same reason as above.
     */
    @Override
    protected void updateFlowStateValuesInAppTables(IApplication pApp,
            Map<String, Map<String, String>> pTableNameToStageNameChangeMap) {
        
    }
    
    @Override
    protected void saveDeploySettings(IApplication pApp,ApplicationSource pAppSource, IDeploySettings pSettings,
			List<IStorageFile> pContentFiles) {
       
        sLog.debug("Enter saveDeploySettings");
        pSettings.saveToApplication(pApp);
        // Deployment tables are populated only for data-entry applications.
        if (pApp instanceof IDataEntryApplication) {
            populateDeploymentTables(pApp, pAppSource, pSettings, pContentFiles);
        }
    }

	public void removeAllDeployed(IApplication pApp) {
		sLog.debug("Enter removeAllDeployed");
			 
	    // The manager is looked up with create off, so an app that was never deployed only has its
	    // deployed source purged.
	    DDesignDBManager ddb = NSFUtils.getDDBManager(pApp.getUid(),false,null,true,false);// don't create non-existent files!!
	    if(ddb != null){
           ddb.openNoJNI();
           ddb.delete(); 
	    }
		mApplicationSourceService.purgeDeployedAppSource(pApp.getOrg().getOrgId(), pApp.getUid());

	}
	
	public void resetSubmission(IApplication pApp)
    {
        DDesignDBManager ddb = NSFUtils.getDDBManager(pApp.getUid(),false,pApp.getLabel(),true,false);
        DocumentCollection dc = null;
    	try {
    		dc = ddb.getDatabase().getAllDocuments();
    		// Every document in the deploy database is deleted. The true argument forces the
    		// removal.
    		dc.removeAll(true);
    	} catch (NotesException ex) {
    		throw new ServicesPlatformException(Messages.DApplicationDeployerService_NON_CLF_AppDeployResetSubmissionFailed,new String[]{pApp.getLabel()});
    	} finally {
    	   NSFUtils.safeRecycle(dc);
    	}

    }
	
	/** 
	 * Performs redeployment fixups for stage, field, and state values. 
	 * 
	 * @param pDDB - Handle to opened local design data
	 * @param pAppSource - Application source document
	 * @param pFieldMap - Map of forms to old and new field ids
	 * @param pStageChangeMap - Map of forms to old and new stage names
	 * @param pFormStateHashes - List of form flow hashes whose access settings changed
	 * @param pTxnDocLimit - number indicating how many changes you are allowed to make
	 *                          before committing a transaction. A value of -1 means ignore.
	 * @return true if the transaction is still open, false if it was committed
	 *                          or transactions are not in use.
	 *                           
	 * @throws ServicesPlatformException on a Notes error, or when the fault injection
	 *    change count from the environment is reached.
	 * 
	 */
	private boolean updateExistingRecordsForRedeployment(DDesignDBManager pDDB,
	        ApplicationSource pAppSource,
            Map<String,Map<String,String>> pFieldMap,
            Map<String,Map<String,String>> pStageChangeMap,
            Vector<String> pFormStateHashes, int pTxnDocLimit) {
       
		long startTime = System.nanoTime();
		long doc4FieldsUpdated = 0;
		long docs4StagesUpdated = 0;
		long docs4SecurityUpdates=0;
		long docs4SecurityChildUpdates=0;
        long checkedDocs4Security = 0;
        long lruCacheHits = 0;
        long unCachedParents = 0;
		long counter = 0;
		long docsActuallySaved = 0;
        // Each cache keeps up to 32767 main documents. Evicted parents fall back to the single
        // most-recent-parent slot or to a fresh lookup.
        int LRUCacheSize = 32767;
        // A limit of -1 means the caller has no open transaction.
        boolean bDoTxns = (pTxnDocLimit != -1);// if not explicitly ignoring the parameter, must be using transactions
        HashSet<String> changedMain = new HashSet<String>();
        LRUMap authorsCache = new LRUMap(LRUCacheSize);
        LRUMap readersCache = new LRUMap(LRUCacheSize);
        LRUMap newStageHashCache = new LRUMap(LRUCacheSize);
        Vector mrAuthors = null;
        Vector mrReaders = null;
        String mrParentUnid = null;
        String mrHash = null;
            
        Vector<String> stageIdChanges = getChangedFormStageIdHashes(pStageChangeMap);
        
        Session session = null;
        // Optimization: when only a single category of change is present
        // (one form state hash or one form's field ids), use a narrower lookup
        // instead of traversing all entries of the hash view.
        
        View stateHashView =null;
        ViewEntryCollection entryCollection = null;
        ViewEntry entry = null;
        boolean convertMimeChanged = false;
        boolean delayUpdatesChanged = false;
        Database targetDb = pDDB.getDatabase();
       try {
            session = targetDb.getParent();
            
            // fault injection setup.
            int FIChangeCount = 0;
            String FIChangeCountStr = session.getEnvironmentString("VOLT_DEPLOY_FI_CHANGECOUNT",true);
            if( ! StringUtils.isEmpty(FIChangeCountStr))
                FIChangeCount = Integer.valueOf(FIChangeCountStr);
           
           // MIME conversion is switched off, and delayed updates switched on, only when they are
           // not already in that state. The finally block restores only what was changed here.
           if( session.isConvertMime() ) {
              convertMimeChanged = true;
              session.setConvertMIME(false);
            }
            
           if( ! targetDb.isDelayUpdates()){
               delayUpdatesChanged = true;
               targetDb.setDelayUpdates(true);
           }
          
           
           sLog.debug("Creating the View Entry Collection");

           // This is the total of old-to-new stage pairs over all forms.
           long stageChanges = getStageChangeCount(pStageChangeMap);
          
           long totalIndexRelatedChanges =  
                   pFieldMap.size()
                    + stageChanges
                    +pFormStateHashes.size();
           
           
            // A full scan of the hash view is needed whenever stages changed or more than one kind
            // or item of change is present. When there are no changes, no collection is built and
            // the loop does nothing.
            if(stageChanges > 0 || totalIndexRelatedChanges > 1){
               sLog.debug("Updating Hash View");
               stateHashView = targetDb.getView("(FlowHashLookup)");
               stateHashView.refresh();
               stateHashView.setAutoUpdate(false);
               entryCollection = stateHashView.getAllEntries();
           } else {
               // A single changed flow hash is served by a keyed lookup instead of a full scan.
               if (pFormStateHashes.size() ==1){
                   sLog.debug("Updating Hash View");
                   stateHashView = targetDb.getView("(FlowHashLookup)");
                   stateHashView.refresh();
                   stateHashView.setAutoUpdate(false);
                   entryCollection = stateHashView.getAllEntriesByKey(pFormStateHashes.get(0));
 
               }
               else if (pFieldMap.size() ==1){
                   bDoTxns = updateFieldIDs(pDDB,pFieldMap,pAppSource, pTxnDocLimit);
               }
           }
           
            if(entryCollection != null && entryCollection.getCount() > 0) 
                entry = entryCollection.getFirstEntry();
           
            while (entry != null) {
                counter++;
                if ((counter % 1000) == 0) {
                    sLog.debug("Re-Deployment Checking " + counter + " of "
                            + entryCollection.getCount() +
                            ". Doc Saves: " + docsActuallySaved);

                }
                // The next entry is fetched before the current one is recycled further down,
                // because getNextEntry needs the current entry to still be valid.
                ViewEntry nextEntry = entryCollection.getNextEntry(entry);
              
                Vector entryCols = entry.getColumnValues();
               
                // hash value, TreeType, Parent Unid
                String entryHash  = (String) entryCols.elementAt(0);
                String entryUnid = entry.getUniversalID(); 
                Document doc = entry.getDocument();
                boolean saveNeeded = false;

                
                // 1 - see if field ids have been updated
                boolean forceSecDocCheck = false; // needed when stage ids have changed.
                // A form with field changes gets every document renamed and saved, even when the
                // document lacks those fields.
                if(pFieldMap.size() > 0 && pFieldMap.containsKey(NSFUtils.getDocItemString(doc, "Form")) ){
                    Map<String,String> fields = pFieldMap.get(NSFUtils.getDocItemString(doc, "Form"));
                    for (Map.Entry<String, String> fieldSet : fields.entrySet()) {
                        String oldName = fieldSet.getKey();
                        String newName = fieldSet.getValue();
                        NSFUtils.renameField(doc, oldName,newName);
                      }
                    saveNeeded = true;
                    doc4FieldsUpdated ++;
                 }
                
                // 2 - See if doc uses a stage that has been renamed or deleted
                if(stageChanges > 0  && ! StringUtils.isEmpty(entryHash)){
                    // The stage hashes are built from the form key and the old stage name. A match
                    // means this document's stage was renamed or deleted.
                    if(stageIdChanges.contains(entryHash)) {
                        String formName = doc.getItemValueString("Form");
                        String oldStage = doc.getItemValueString("stage");
                        String newStage = findNewStage(formName, oldStage,pStageChangeMap);
                        doc.replaceItemValue("stage", newStage);
                        saveNeeded = true;
                        // A new stage means new access rules, so the main document's security is
                        // rechecked even if its hash was not listed.
                        forceSecDocCheck = true;
                        docs4StagesUpdated ++;
                    }
                }
                
                // update access to main doc
                boolean entryIsMain = ((String)entryCols.elementAt(1)).equalsIgnoreCase("Main");
                
                // 3 - check for security changes to main doc,changed security state hash.
                // for performance reasons, only check the one with state hash change.
                // for main doc items:
                if(entryIsMain &&
                        (forceSecDocCheck || ( ! StringUtils.isEmpty(entryHash) && pFormStateHashes.contains(entryHash) ))  ) {
                    checkedDocs4Security ++;
                    boolean updated = DAppAccessUtils.updateMainDocumentControls(pAppSource,doc);
                    if(updated){
                        docs4SecurityUpdates++;
                        saveNeeded = true;
                        // A main document whose controls changed is remembered, so that its child
                        // records are updated to match.
                        changedMain.add(entryUnid);
                         {
                            // cache main doc access values
                            // Unid, value. LRU.
                            authorsCache.putIfAbsent(entryUnid, NSFUtils.safeGetValues(doc.getFirstItem("$VoltAuthors")));
                            readersCache.putIfAbsent(entryUnid, NSFUtils.safeGetValues(doc.getFirstItem("$VoltReaders")));
                            newStageHashCache.putIfAbsent(entryUnid, NSFUtils.getDocItemString(doc, "$VoltFormFlowHash"));
                        }
                    }
                }
                if(! entryIsMain) {
                    // Children are only touched when their parent main document was changed
                    // earlier in this walk. This relies on the view putting main documents before
                    // their children.
                    if(changedMain.size() > 0 ){
                        String parentUnid = (String)entry.getColumnValues().elementAt(2);
                        if( changedMain.contains(parentUnid) ){
                            boolean wasUpdated = false;
                            // The cache is used only when all three values for the parent are
                            // present, because they are evicted separately.
                            if(authorsCache.containsKey(parentUnid) &&
                                readersCache.containsKey(parentUnid) &&
                                newStageHashCache.containsKey(parentUnid)){
                                lruCacheHits ++;
                                wasUpdated = DAppAccessUtils.copyAccessControlsFromMainToChildRecord(doc,
                                        (String)newStageHashCache.get(parentUnid), (Vector)authorsCache.get(parentUnid) ,
                                        (Vector) readersCache.get(parentUnid));
                            }
                            else if( mrParentUnid != null && mrParentUnid.equalsIgnoreCase(parentUnid)){
                                wasUpdated = DAppAccessUtils.copyAccessControlsFromMainToChildRecord(doc,
                                        mrHash, mrAuthors,mrReaders);
                            }
                            else {
                                // get parent, its stage, update authors and readers
                                unCachedParents++;
                                Document mainDoc = NSFUtils.safeGetDocByUnid(targetDb, parentUnid);
                                // A missing parent leaves the child unchanged.
                                if(mainDoc != null){
                                   
                                    mrAuthors = NSFUtils.safeGetValues(mainDoc.getFirstItem("$VoltAuthors"));
                                    mrReaders = NSFUtils.safeGetValues(mainDoc.getFirstItem("$VoltReaders"));
                                    mrHash = NSFUtils.getDocItemString(mainDoc, "$VoltFormFlowHash");
                                    wasUpdated = DAppAccessUtils.copyAccessControlsFromMainToChildRecord(doc,
                                            mrHash, mrAuthors ,mrReaders);
                                    mrParentUnid = parentUnid;
                                }
                                NSFUtils.safeRecycle(mainDoc);
                            }
                            
                            if(wasUpdated) {
                                saveNeeded=true;
                                docs4SecurityChildUpdates++;
                            }
                        }
                        
                    }
                }
                if(saveNeeded)
                {
                        // A document is saved only when something changed, and only saved
                        // documents count toward the lock budget.
                        doc.save(false);
                    
                    docsActuallySaved++;
                    
                }
                
                NSFUtils.safeRecycle(doc);
                NSFUtils.safeRecycle(entry);
                entry = nextEntry;
                
                // check to see if transaction limit has been reached
                if( bDoTxns && docsActuallySaved >= pTxnDocLimit ) {
                    sLog.debug("Transaction lock limit hit updating documents" +
                            " in deploying app = " + pDDB.getAppID() + " with " + docsActuallySaved + " docs updated.");
                    doTxnCommit(pDDB);
                    bDoTxns = false;
                } // check precedes the fault injection case
                
                // check for fault injection
                if(FIChangeCount > 0 && docsActuallySaved >= FIChangeCount) {
                    throw new ServicesPlatformException("Fault injection after updating " + FIChangeCount + " documents during deployment");
                }
            }
        } catch (NotesException e) {
            throw new ServicesPlatformException(e);
        }   finally { 
            NSFUtils.safeRecycle(stateHashView);
    		try{
    			if( convertMimeChanged) {
    			    session.setConvertMIME(true);
    			}
                if(delayUpdatesChanged) {
                    targetDb.setDelayUpdates(false);
                }
    		} catch (NotesException ex) {
    			throw new ServicesPlatformException(ex.getMessage());
    		}
    	}
	    long endTime = System.nanoTime();
        
	   // Nanoseconds are turned into milliseconds. The log divides by 1000 again, so it shows
	   // whole seconds; 2500 ms is logged as 2.
	   long duration = (endTime - startTime)/1000000L;  //divide by 1000000 to get milliseconds.
       sLog.debug("Loop Runtime: " + (duration/1000L) + " seconds");
       sLog.debug("Updated docs for FieldIds:"+doc4FieldsUpdated);
       sLog.debug("Total Doc Updates:"+docsActuallySaved);
       sLog.debug("StageIds:" + docs4StagesUpdated);
       sLog.debug("Check Sec:" + checkedDocs4Security);
       sLog.debug("Security:" + docs4SecurityUpdates + "." + docs4SecurityChildUpdates);
        sLog.debug("lruCacheHits:" + lruCacheHits);
        sLog.debug("unCached Parents:" + unCachedParents);

       return bDoTxns;
	
	}
		
   
    /**
     * Builds one form flow hash per (form key, old stage name) pair. These match the hash column
     * of documents still on an old stage. A null or empty map gives an empty list.
     */
    private Vector<String> getChangedFormStageIdHashes(Map<String, Map<String, String>> pStageChangeMap) {
        Vector<String> result = new Vector<String>();
        String formUID = null;
        String oldStage = null;
        String hash = null;
       
        if (pStageChangeMap != null && !pStageChangeMap.isEmpty()){
            Map.Entry<String, String> oldNameToNewNameMap = null;
            for (Map.Entry<String,Map<String,String>> pair : pStageChangeMap.entrySet()) {
                formUID = pair.getKey();
                for (Iterator iterator = pair.getValue().entrySet().iterator(); iterator.hasNext();){
                    oldNameToNewNameMap = (Map.Entry<String, String>) iterator.next();
                    oldStage = oldNameToNewNameMap.getKey();
                    hash = AccessUtils.generateFormFlowHashValue(formUID, oldStage);
                    result.add(hash);
                }
            }
        }
        return result;
    }

    /**
     * A null map, or a null inner map, counts as zero changes.
     */
    private long getStageChangeCount(Map<String, Map<String, String>> pStageChangeMap) {
        long res = 0;
        if (pStageChangeMap == null) {
            return res;
        }
        for (Map.Entry<String,Map<String,String>> pair : pStageChangeMap.entrySet()) {
            if( pair.getValue() != null)
            {
            res +=  pair.getValue().size();
            }
        }
        return res;
    }
	
    /**
     * Creates the full text index, seeding the database with a temporary
     * document if the first attempt does not produce an index.
     */
    private void createFullTextIndex(IApplication pApp, Database database) throws NotesException {
        Document document = null;
        boolean seedDocumentCreated = false;

        try {
            // Attempt to create the full-text index
            database.createFTIndex(ftIndexOptions, true);

            // If the index was not created, we may need to add a document to the database and try again
            if (!database.isFTIndexed()) {

                // Let's add a document to the database
                document = database.createDocument();
                // The seed document uses its own form name and is removed in the finally block,
                // whatever the outcome.
                document.appendItemValue("Form", "VoltTemporary");
                document.appendItemValue("F_SingleLine1", "Volt full-index seed");
                document.save();
                seedDocumentCreated = true;

                // Retry the full-text index creation
                database.createFTIndex(ftIndexOptions, true);
                
            }

            // If the index was not created, then we give up - an exception is thrown
            if (!database.isFTIndexed()) {
                throw new ServicesPlatformException(Messages.DApplicationDeployerService_CLFNI3012E_AppDeployFtIndexFailed, new Object[] { pApp.getLabel() });
            }
        } finally {

            // If a seed document (temporary) was created, remove it
            if (seedDocumentCreated) {
                // A failure to remove the seed document is ignored, so that the index result or
                // error is not hidden.
                try {
                    document.remove(true);
                } catch (NotesException e) {
                    // Ignore
                } 
            }
            NSFUtils.safeRecycle(document);
        }
    }
    
    /**
     * Returns the options value stored when the index was last created here. It returns 0 if there
     * is none or if the item is not numeric, which forces the index to be recreated.
     */
    private int getFtIndexPropsFlag(Database pDb) {
        int returnValue = 0;

        try {
            if (pDb != null) {
                Document profDoc = pDb.getProfileDocument(FTINDEX_PROFDOC_FORM,FTINDEX_PROFDOC_KEY);
                Item i = profDoc.getFirstItem(FTINDEX_PROFDOC_PROPSFIELD);
                if (i != null) {
                    if (i.getType() == Item.NUMBERS) {
                        returnValue = i.getValueInteger();
                    }
                }
                NSFUtils.safeRecycle(i);
                NSFUtils.safeRecycle(profDoc);
            }
            return returnValue;
        } catch (Exception e) {
            throw new ServicesPlatformException(e);
        }
    }

    /**
     * Records the options value on the profile document. Any existing item is removed first, so
     * the stored value always has a numeric type.
     */
    private void setFtIndexPropsFlag(Database pDb, int pProps) {
        try {
            if (pDb != null) {
                Document profDoc = pDb.getProfileDocument(FTINDEX_PROFDOC_FORM, FTINDEX_PROFDOC_KEY);
                if (profDoc.hasItem(FTINDEX_PROFDOC_PROPSFIELD)) {
                    profDoc.removeItem(FTINDEX_PROFDOC_PROPSFIELD);
                }
                profDoc.replaceItemValue(FTINDEX_PROFDOC_PROPSFIELD, pProps);
                profDoc.save();
                NSFUtils.safeRecycle(profDoc);
            }
        } catch (Exception e) {
            throw new ServicesPlatformException(e);
        }
    }
}
