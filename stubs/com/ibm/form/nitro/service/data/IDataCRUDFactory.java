// Stand-in for the forms platform (not its real code): makes the data layer's CRUD services, business object handlers and query generators.
package com.ibm.form.nitro.service.data;

import com.ibm.form.nitro.service.model.IRootModel;
import com.ibm.freedom.service.data.connection.IFreedomConnectionFactory;

import java.util.Map;

public interface IDataCRUDFactory {
	ICRUDService createCRUDService(boolean pIsManaged);

	IBusinessObjectHandler createBusinessObjectHandler(IBusinessObjectHandlerTemplate pTemplate, int pAppVersion,
			IFreedomConnectionFactory pConnectionFactory, IDataEventHandler pEventHandler, IRootModel pRootModel);

	IBusinessObjectQueryGenerator createBusinessObjectQueryGenerator(Map<String, Object> pBO, ISelectContext pContext, int pAppVersion,
			IWhereClause pWhereClause, String pOrderClause);
}
