// Stand-in for the forms platform (not its real code): finds applications and makes their data handlers.
package com.ibm.freedom.service;

import java.util.HashMap;
import java.util.Map;

import com.ibm.form.builder.service.events.IEventEmitter;
import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.data.IApplicationHandler;
import com.ibm.form.nitro.service.data.IRowLevelFilter;
import com.ibm.form.nitro.service.model.IRootModel;
import com.ibm.form.nitro.service.source.ISourceParser;
import com.ibm.form.nitro.service.workflow.IWorkflowController;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.freedom.service.data.connection.IFreedomConnectionFactory;
import com.ibm.freedom.service.workflow.IWorkflowControllerFactory;
import com.ibm.hrl.groovybase.ApplicationHandlerTemplate;

public abstract class ApplicationLocator {
	protected IWorkflowControllerFactory mWorkflowControllerFactory;
	protected IFreedomConnectionFactory mConnectionFactory;
	protected NitroConfig mConfig;
	protected IEventEmitter mEventEmitter;
	protected IRootModel mRootModel;

	public ApplicationLocator(IWorkflowControllerFactory pWorkflowControllerFactory, IFreedomConnectionFactory pConnectionFactory) {
		mWorkflowControllerFactory = pWorkflowControllerFactory;
		mConnectionFactory = pConnectionFactory;
	}

	protected abstract IApplicationHandler createApplicationHandler(String pOrganizationId, ApplicationHandlerTemplate pTemplate,
			IRowLevelFilter pRowFilter, IWorkflowController pWorkflowController, Map<String, Object> pContext, boolean pIsSimpleComposer);

	/** A deployed application is known by its uid, which is its indicator; null for any other. */
	public String getApplicationIndicatorFromApplicationUID(String pApplicationUID) {
		return getDeployedSource("1", pApplicationUID) == null ? null : pApplicationUID;
	}

	/** A new handler of the deployed application, made from the source it was deployed with; null when it is not deployed. */
	public IApplicationHandler getApplicationHandler(String pOrganizationId, String pApplicationIndicator) {
		ApplicationSource source = getDeployedSource(pOrganizationId, pApplicationIndicator);
		if (source == null) {
			return null;
		}
		return createApplicationHandler(pOrganizationId, new ApplicationHandlerTemplate(pApplicationIndicator, source), null, null,
				new HashMap<String, Object>(), false);
	}

	private ApplicationSource getDeployedSource(String pOrganizationId, String pApplicationUID) {
		if (pApplicationUID == null || mWorkflowControllerFactory == null || mWorkflowControllerFactory.getApplicationSourceService() == null) {
			return null;
		}
		return mWorkflowControllerFactory.getApplicationSourceService().getDeployedSource(pOrganizationId, pApplicationUID);
	}

	public void setConfig(NitroConfig pConfig) {
		mConfig = pConfig;
	}

	public void setConnectionFactory(IFreedomConnectionFactory pConnectionFactory) {
		mConnectionFactory = pConnectionFactory;
	}

	public void setEventEmitter(IEventEmitter pEventEmitter) {
		mEventEmitter = pEventEmitter;
	}

	public void setRootModel(IRootModel pRootModel) {
		mRootModel = pRootModel;
	}

	public void setSourceParser(ISourceParser pSourceParser) {
	}

	public void setWorkflowControllerFactory(IWorkflowControllerFactory pWorkflowControllerFactory) {
		mWorkflowControllerFactory = pWorkflowControllerFactory;
	}
}
