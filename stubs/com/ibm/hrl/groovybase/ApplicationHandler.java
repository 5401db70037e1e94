// Stand-in for the forms platform (not its real code): an application's data handler (record updates, attached files).
package com.ibm.hrl.groovybase;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.ibm.form.builder.service.events.IEventEmitter;
import com.ibm.form.nitro.datastore.model.Data;
import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.data.DataCRUDFactoryProvider;
import com.ibm.form.nitro.service.data.IBusinessObjectHandler;
import com.ibm.form.nitro.service.data.IBusinessObjectHandlerTemplate;
import com.ibm.form.nitro.service.data.IDataCRUDFactory;
import com.ibm.form.nitro.service.data.IDataEventHandler;
import com.ibm.form.nitro.service.data.IRowLevelFilter;
import com.ibm.form.nitro.service.data.UpdateOptions;
import com.ibm.form.nitro.service.model.IRootModel;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.ServiceAuthenticationException;
import com.ibm.form.nitro.service.workflow.IWorkflowController;
import com.ibm.freedom.FreedomException;
import com.ibm.freedom.service.data.connection.IFreedomConnectionFactory;

public abstract class ApplicationHandler extends ApplicationHandlerBase {
	protected String mApplicationUID;
	protected IRowLevelFilter mRowLevelFilter;
	/** The context of the running request, shared by the handlers of the application's forms. */
	private final Map<String, Object> mContext = new ConcurrentHashMap<String, Object>();

	public ApplicationHandler(String pOrgUid, ApplicationHandlerTemplate pTemplate, IFreedomConnectionFactory pCf,
			IRowLevelFilter pRowLevelFilter, IWorkflowController pWorkflowController, Map<String, Object> pServices,
			NitroConfig pNitroConfig, IEventEmitter pUpdateEventEmitter, IRootModel pRootModel, boolean pIsApplicationSimpleComposer) {
		mRowLevelFilter = pRowLevelFilter;
		mApplicationUID = pTemplate.getApplicationUID();
		IDataCRUDFactory factory = DataCRUDFactoryProvider.getInstance().getFactory();
		mCRUDService = factory.createCRUDService(false);
		IDataEventHandler eventHandler = () -> mContext;
		for (IBusinessObjectHandlerTemplate form : pTemplate.getFormTemplates()) {
			IBusinessObjectHandler handler = factory.createBusinessObjectHandler(form, 1, pCf, eventHandler, pRootModel);
			((BusinessObjectHandlerBase) handler).setConfig(pNitroConfig);
			mBoList.put(form.getFormName(), handler);
		}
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
