/*
 * Application locator that builds a DApplicationHandler for each call. The handler gets the
 * per-call organization, template, row filter, workflow controller, context and composer flag,
 * together with the connection factory, config, event emitter and root model held in inherited
 * fields.
 */
package obmerix.impl.service;

import com.ibm.form.nitro.service.data.IApplicationHandler;
import com.ibm.form.nitro.service.data.IRowLevelFilter;
import com.ibm.form.nitro.service.workflow.IWorkflowController;
import com.ibm.freedom.service.ApplicationLocator;
import com.ibm.freedom.service.data.connection.IFreedomConnectionFactory;
import com.ibm.freedom.service.workflow.IWorkflowControllerFactory;
import com.ibm.hrl.groovybase.ApplicationHandlerTemplate;

import obmerix.impl.data.DApplicationHandler;

import java.util.Map;

/**
 * ApplicationLocator that creates an DApplicationHandler.
 */
public class DApplicationLocator extends ApplicationLocator {
  /**
   * createApplicationHandler later reads the connection factory from the inherited
   * mConnectionFactory field.
   */
  public DApplicationLocator(IWorkflowControllerFactory pWorkflowControllerFactory, IFreedomConnectionFactory pConnectionFactory) {
    super(pWorkflowControllerFactory, pConnectionFactory);
  }

  protected IApplicationHandler createApplicationHandler(String pOrganizationId, ApplicationHandlerTemplate pTemplate,
          IRowLevelFilter pRowFilter, IWorkflowController pWorkflowController, Map<String, Object> pContext,
          boolean pIsSimpleComposer) {
    return new DApplicationHandler(pOrganizationId,
            pTemplate,
            mConnectionFactory,
            pRowFilter,
            pWorkflowController,
            pContext,
            mConfig,
            mEventEmitter,
            mRootModel,
            pIsSimpleComposer);
  }
}
