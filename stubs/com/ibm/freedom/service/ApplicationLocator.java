// Stand-in for the forms platform (not its real code): finds applications and makes their data handlers.
package com.ibm.freedom.service;

import java.util.Map;

import com.ibm.form.builder.service.events.IEventEmitter;
import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.data.IApplicationHandler;
import com.ibm.form.nitro.service.data.IRowLevelFilter;
import com.ibm.form.nitro.service.model.IRootModel;
import com.ibm.form.nitro.service.source.ISourceParser;
import com.ibm.form.nitro.service.workflow.IWorkflowController;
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

	/**
	 * The platform resolves an application id to its indicator from its compiled applications, which
	 * the stand-in does not hold: no indicator is known.
	 */
	public String getApplicationIndicatorFromApplicationUID(String pApplicationUID) {
		return null;
	}

	/** The compiled application handlers of the platform are not held by the stand-in. */
	public IApplicationHandler getApplicationHandler(String pOrganizationId, String pApplicationIndicator) {
		return null;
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
