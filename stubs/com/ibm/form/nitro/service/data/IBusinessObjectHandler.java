// Stand-in for the forms platform (not its real code): handler of the records of one form (business object) of an application.
package com.ibm.form.nitro.service.data;

import com.ibm.form.nitro.datastore.model.Data;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.freedom.FreedomException;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface IBusinessObjectHandler {
	String getApplicationUID();

	String getFormName();

	String getFormUID();

	Set<String> getFieldNames();

	IDBTypeHandler getFieldHandler(String pFieldName);

	Map<String, IBusinessObjectHandler> getHelpersMap();

	String insert(Data pConnection, Map<String, Object> pBo, UpdateOptions pUpdateOptions);

	void updateFiltered(Data pConnection, Map<String, Object> pBo, String pId, IUser pOwnerUser, IRowLevelFilter pRowLevelFilter,
			UpdateOptions pOptions, Map<String, Object> pContext) throws FreedomException;

	IBOGenerator getRs2BusinessObjectGenerator(boolean pFlag1, boolean pFlag2, Collection<String> pRestrictToColumns,
			Map<String, Object> pContext);
}
