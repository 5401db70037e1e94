// Stand-in for the forms platform (not its real code): makes the query texts of a business object.
package com.ibm.form.nitro.service.data;

import com.ibm.form.nitro.datastore.model.Data;

public interface IBusinessObjectQueryGenerator {
	String getSelectSql(Data pConnection, int pFromRow, int pToRow, String pDbType);

	String getSelectCountSql(Data pConnection, String pDbType, int pMaximumCount, String pResultName);

	boolean canRestrictCount(String pDbType);
}
