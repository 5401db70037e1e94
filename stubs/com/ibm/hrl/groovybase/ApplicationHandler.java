// Stand-in for the forms platform (not its real code): an application's data handler (record updates, attached files).
package com.ibm.hrl.groovybase;

import java.util.List;
import java.util.Map;

import com.ibm.form.builder.service.events.IEventEmitter;
import com.ibm.form.nitro.datastore.model.Data;
import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.data.IBusinessObjectHandler;
import com.ibm.form.nitro.service.data.IRowLevelFilter;
import com.ibm.form.nitro.service.data.UpdateOptions;
import com.ibm.form.nitro.service.model.IRootModel;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.ServiceAuthenticationException;
import com.ibm.form.nitro.service.workflow.IWorkflowController;
import com.ibm.freedom.FreedomException;
import com.ibm.freedom.service.data.connection.IFreedomConnectionFactory;

public abstract class ApplicationHandler extends ApplicationHandlerBase {
	/** The uid of the application; the compiled template that names it is not rebuilt. */
	protected String mApplicationUID;
	protected IRowLevelFilter mRowLevelFilter;

	public ApplicationHandler(String pOrgUid, ApplicationHandlerTemplate pTemplate, IFreedomConnectionFactory pCf,
			IRowLevelFilter pRowLevelFilter, IWorkflowController pWorkflowController, Map<String, Object> pServices,
			NitroConfig pNitroConfig, IEventEmitter pUpdateEventEmitter, IRootModel pRootModel, boolean pIsApplicationSimpleComposer) {
		mRowLevelFilter = pRowLevelFilter;
	}

	protected void updateFilteredHandlerCall(Data pConnection, Map<String, Object> pBo, String pId, IUser pOwnerUser,
			IRowLevelFilter pRowLevelFilter, UpdateOptions pOptions, String pKeyToCheck, IBusinessObjectHandler pHelper)
			throws FreedomException {
	}

	protected void resetAttachedFilesWhenUpdatingFromBoCall(String pOrgId, String pApplicationUID, String pFormUID, String pOriginalKey) {
	}

	protected void updateAttachedFilesHandlerCall(IBusinessObjectHandler pHelper, Data pConnection, Map<String, String> pAttachedFiles,
			String pAppUid, String pDbUid, String pFormUid, String pRecordId, IUser pOwnerUser, String pKey, Map<String, Object> pBo,
			UpdateOptions pOptions, boolean pFlagAsPreSaveUpdate) throws FreedomException {
	}

	public List<Map<String, Object>> getAvailableAttachmentList(String pKey, String pFormId)
			throws FreedomException, ServiceAuthenticationException {
		return null;
	}
}
