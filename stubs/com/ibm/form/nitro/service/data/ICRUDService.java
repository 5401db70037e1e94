// Stand-in for the forms platform (not its real code): record storage service of the data layer.
package com.ibm.form.nitro.service.data;

import com.ibm.form.nitro.datastore.model.Data;
import com.ibm.freedom.FreedomException;
import com.ibm.freedom.service.data.connection.IFreedomConnectionFactory;

import java.util.Collection;
import java.util.Map;

public interface ICRUDService {
	void setConnectionFactory(IFreedomConnectionFactory pConnectionFactory);

	Data getSqlConnection();

	String getDbType();

	Map<String, Object> select(Data pConnection, String pQuery, Collection<? extends Object> pValues, IBOGenerator pBOGenerator,
			Collection<FiltersTuple> pConstraints, IBusinessObjectHandler pBoHandler) throws FreedomException;

	void delete(Data pConnection, String pQuery, Collection<? extends Object> pValues, Collection<FiltersTuple> pConstraints,
			IBusinessObjectHandler pBoHandler);

	void selectAll(Data pConnection, String pQuery, Collection<? extends Object> pValues, int pFrom, int pTo, ISelectContext pSelectContext,
			Collection<FiltersTuple> pConstraints, IBusinessObjectHandler pBoHandler) throws FreedomException;

	int selectCount(Data pConnection, String pCountQuery, String pResultName, Collection<? extends Object> pValues,
			Collection<FiltersTuple> pConstraints, IBusinessObjectHandler pBoHandler, ISelectContext pContext) throws FreedomException;

	int executeUpdate(Data pConnection, String pQuery, Collection<? extends Object> pValues, Map<String, Object> pBo,
			Collection<FiltersTuple> pConstraints, IBusinessObjectHandler pBoHandler);

	String executeInsert(Data pConnection, String pQuery, Collection<? extends Object> pValues, Map<String, Object> pBo,
			IBusinessObjectHandler pBoHandler);
}
