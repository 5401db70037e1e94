/*
 * Query generator whose SQL methods return empty strings and which reports that counts cannot be
 * restricted. The constructor keeps none of its arguments.
 */
package obmerix.impl.data;

import com.ibm.form.nitro.datastore.model.Data;
import com.ibm.form.nitro.service.data.IBusinessObjectQueryGenerator;
import com.ibm.form.nitro.service.data.ISelectContext;
import com.ibm.form.nitro.service.data.IWhereClause;

import java.util.Map;

public class DBusinessObjectQueryGenerator implements IBusinessObjectQueryGenerator
{
	public DBusinessObjectQueryGenerator(Map<String, Object> pBO, ISelectContext pContext, int pAppVersion, IWhereClause pWhereClause, String pOrderClause) {
    }
    
	public String getSelectSql(Data pConnection, int pFromRow, int pToRow, String pDbType)
	{
		// Empty for any row range, connection or database type.
		return "";
    }


	public String getSelectCountSql(Data pConnection, String pDbType, int pMaximumCount, String pResultName)
	{
		return "";
	}

	/**
	 * If the database accepts TOP or equivalent syntax
	 */
	public boolean canRestrictCount(String pDbType)
	{
		return false;
	}
	
}
