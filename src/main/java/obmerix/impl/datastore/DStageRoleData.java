/*
 * Stage-role persistence that keeps nothing: creation is silently ignored, while update and delete
 * throw NotImplementedException.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IStageRole;
import com.ibm.form.nitro.datastore.model.IStageRoleData;

import org.apache.commons.lang.NotImplementedException;

public class DStageRoleData implements IStageRoleData
{
	@Override
	public IStageRole getStageRoleById(String pOrgId, String pAppId, String pFormId, String pStageId, String pRoleId)
	{
		// Null comes back whatever ids are given, so callers must handle an absent role.
		return null;
	}

	@Override
	public void updateStageRole(IStageRole pStageRole)
	{
		throw new NotImplementedException();
	}

	@Override
	public void createStageRole(IStageRole pStageRole)
	{
		// DO NOTHING
	}

	@Override
	public void deleteStageRole(IStageRole pStageRole)
	{
		throw new NotImplementedException();
	}

}
