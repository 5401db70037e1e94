/*
 * Supplies this package's implementations: a DCRUDService for CRUD requests,
 * DBusinessObjectHandler handlers and DBusinessObjectQueryGenerator generators. Each is built by
 * passing the given arguments straight through.
 */
package obmerix.impl.data;

import com.ibm.form.nitro.service.data.IBusinessObjectHandler;
import com.ibm.form.nitro.service.data.IBusinessObjectHandlerTemplate;
import com.ibm.form.nitro.service.data.IBusinessObjectQueryGenerator;
import com.ibm.form.nitro.service.data.ICRUDService;
import com.ibm.form.nitro.service.data.IDataCRUDFactory;
import com.ibm.form.nitro.service.data.IDataEventHandler;
import com.ibm.form.nitro.service.data.ISelectContext;
import com.ibm.form.nitro.service.data.IWhereClause;
import com.ibm.form.nitro.service.model.IRootModel;
import com.ibm.freedom.service.data.connection.IFreedomConnectionFactory;

import java.util.Map;

public class DDataCRUDFactoryImpl implements IDataCRUDFactory
{
	public ICRUDService createCRUDService(boolean pIsManaged)
	{
		// pIsManaged is ignored, and each call returns a new, separate service instance.
		return new DCRUDService();
	}
	
	public IBusinessObjectHandler createBusinessObjectHandler(IBusinessObjectHandlerTemplate pTemplate, int pAppVersion, 
			IFreedomConnectionFactory pConnectionFactory, IDataEventHandler pEventHandler, IRootModel pRootModel)
	{
		return new DBusinessObjectHandler(pTemplate, pAppVersion, pConnectionFactory, pEventHandler, pRootModel);
	}
	
	public IBusinessObjectQueryGenerator createBusinessObjectQueryGenerator(Map<String, Object> pBO, ISelectContext pContext, int pAppVersion,
			IWhereClause pWhereClause, String pOrderClause)
	{
		return new DBusinessObjectQueryGenerator(pBO, pContext, pAppVersion, pWhereClause, pOrderClause);
	}
}
