/*
 * Treats no one as a visitor: isVisitor returns false, createVisitor returns 0 and delete does
 * nothing.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IVisitorData;

public class DVisitorData implements IVisitorData
{

	@Override
	public Boolean isVisitor(String pUserId, String pOrgId)
	{
		return false;
	}

	@Override
	public int createVisitor(String pOrgId, String pUserId, String pVisitorOrgId)
	{
		return 0;
	}

	@Override
	public void deleteVisitorByUserIdAndOrgId(String pUserId, String pOrgId)
	{
		// DO NOTHING
	}

}
