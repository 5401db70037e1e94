/*
 * Adapts the inherited ApplicationHandler hooks to Domino storage. During the filtered update call
 * it marks the business object as a pre-save update, and it leaves the inherited reset of attached
 * files with an empty body. Attachment status is updated on the deployed database only for updates
 * that are not pre-save. Listing available attachments and full-text search are handed to Domino
 * utility classes.
 */
package obmerix.impl.data;

import com.ibm.form.builder.service.events.IEventEmitter;
import com.ibm.form.nitro.datastore.model.Data;
import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.data.IBusinessObjectHandler;
import com.ibm.form.nitro.service.data.IRowLevelFilter;
import com.ibm.form.nitro.service.data.UpdateOptions;
import com.ibm.form.nitro.service.ftsearch.IFtSearchResult;
import com.ibm.form.nitro.service.model.IRootModel;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.ServiceAuthenticationException;
import com.ibm.form.nitro.service.workflow.IWorkflowController;
import com.ibm.freedom.FreedomException;
import com.ibm.freedom.service.data.connection.IFreedomConnectionFactory;
import com.ibm.hrl.groovybase.ApplicationHandler;
import com.ibm.hrl.groovybase.ApplicationHandlerTemplate;

import obmerix.impl.datastore.DFtSearchUtils;
import obmerix.util.DCRUDUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lotus.domino.Database;

public class DApplicationHandler extends ApplicationHandler {

    public DApplicationHandler(String pOrgUid, ApplicationHandlerTemplate pTemplate, IFreedomConnectionFactory pCf,
            IRowLevelFilter pRowLevelFilter, IWorkflowController pWorkflowController, Map<String, Object> pServices,
            NitroConfig pNitroConfig, IEventEmitter pUpdateEventEmitter, IRootModel pRootModel,
            boolean pIsApplicationSimpleComposer) {
        // All arguments go to the superclass unchanged; this class adds no state of its own.
        super(pOrgUid, pTemplate, pCf, pRowLevelFilter, pWorkflowController, pServices, pNitroConfig,
                pUpdateEventEmitter, pRootModel, pIsApplicationSimpleComposer);
    }

    @Override
    protected void updateFilteredHandlerCall(Data pConnection, Map<String, Object> pBo, String pId, IUser pOwnerUser,
            IRowLevelFilter pRowLevelFilter, UpdateOptions pOptions, String keyToCheck, IBusinessObjectHandler helper)
            throws FreedomException {
        // Mark the business object as a pre-save update while the handler runs
        sLog.finest("Flagging this update as an early save");

        // The _reserved map is created only when it is absent. An existing value must be a
        // HashMap, or the cast on the next line throws ClassCastException.
        if (!pBo.containsKey("_reserved")) {
            pBo.put("_reserved", new HashMap());
        }
        ((HashMap) pBo.get("_reserved")).put("preSaveUpdate", new Boolean(true));
        // The flag is already set in the same map the helper receives, so the helper sees
        // preSaveUpdate as true. The filter passed is the inherited mRowLevelFilter field, and the
        // owner and last arguments are null.
        helper.updateFiltered(pConnection, pBo, pId, null, mRowLevelFilter, pOptions, null);
        ((HashMap) pBo.get("_reserved")).remove("preSaveUpdate");
    }

    /**
     * The empty body means no attached files are reset when updating from a business object.
     */
    @Override
    protected void resetAttachedFilesWhenUpdatingFromBoCall(String pOrgId, String pApplicationUID, String pFormUID,
            String pOriginalKey) {
        // Do nothing here.
    }

    @Override
    protected void updateAttachedFilesHandlerCall(IBusinessObjectHandler helper, Data pConnection,
            Map<String, String> attachedFiles, String appUid, String dbUid, String formUid, String recordId,
            IUser pOwnerUser, String pKey, Map<String, Object> pBo, UpdateOptions pOptions, boolean flagAsPreSaveUpdate)
            throws FreedomException {
        // For a pre-save update this does nothing; the status update happens on the later call
        // where the flag is false.
        if (!flagAsPreSaveUpdate) {
            // Do this update even if the attachedFiles is empty
            sLog.finest("Performing delayed update to attached files for Volt-Domino");

            String docId = null;
            // When old_id is absent, docId stays null and is passed on as null.
            if (pBo.containsKey("old_id")) {
                docId = (String) pBo.get("old_id");
            }

            // The deployed database is looked up by dbUid on every call.
            Database db = DCRUDUtils.getDeployedDatabase(dbUid);
            DCRUDUtils.updateAllAttachmentsStatus_Elevated(db, attachedFiles, pKey, docId);
        }
    }

    @Override
    public List<Map<String, Object>> getAvailableAttachmentList(String pKey, String pFormId) throws FreedomException,
            ServiceAuthenticationException {
        // The inherited mApplicationUID field is used as the application id; the form id and key
        // come from the arguments.
        return DCRUDUtils.getAvailableAttachmentList(mApplicationUID, pFormId, pKey);
    }

    public Map<String, IFtSearchResult> ftSearch(String pOrgId, String pApplicationName, String pViewId,
            String pSessionQueryId, Boolean pUseCache, Enum pSortByFieldId, int pSkipCount, int pLimitCount,
            int pSaveCount, Map<String, Object> pExtraParams) {

        // Every argument is passed through unchanged, and the result map is returned as is.
        return DFtSearchUtils.ftSearch(pOrgId, pApplicationName, pViewId, pSessionQueryId, pUseCache, pSortByFieldId,
            pSkipCount, pLimitCount, pSaveCount, pExtraParams);
    }
}
