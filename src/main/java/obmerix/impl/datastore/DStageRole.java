/*
 * Holds no state: every getter and setter of this stage-role model throws NotImplementedException,
 * so any caller that reads or writes a permission, id or org on an instance fails at that call.
 * DStageRoleData's lookup never hands one out, since it returns null.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IStageRole;

import org.apache.commons.lang.NotImplementedException;

public class DStageRole implements IStageRole
{
	/**
	 * Setters store nothing. Calling any of them, for example setCreatePerm(true), throws at once.
	 */
	@Override
	public void setCreatePerm(boolean pIsCreate)
	{
		throw new NotImplementedException();
	}

	@Override
	public void setReadPerm(boolean pIsRead)
	{
		throw new NotImplementedException();
	}

	@Override
	public void setUpdatePerm(boolean pIsUpdate)
	{
		throw new NotImplementedException();
	}

	@Override
	public void setLimitedReadPerm(boolean pIsLimitedRead)
	{
		throw new NotImplementedException();
	}

	@Override
	public void setDeletePerm(boolean pIsDelete)
	{
		throw new NotImplementedException();
	}

	@Override
	public void setAppId(String pAppId)
	{
		throw new NotImplementedException();
	}

	@Override
	public void setFormId(String pFormId)
	{
		throw new NotImplementedException();
	}

	@Override
	public void setStageId(String pStageId)
	{
		throw new NotImplementedException();
	}

	@Override
	public void setRoleId(String pRoleId)
	{
		throw new NotImplementedException();
	}

	@Override
	public void setOrgId(String pOrgId)
	{
		throw new NotImplementedException();
	}

	@Override
	public String getAppId()
	{
		// Getters also throw instead of returning null or false, so even reading the app id fails.
		throw new NotImplementedException();
	}

	@Override
	public String getFormId()
	{
		throw new NotImplementedException();
	}

	@Override
	public String getRoleId()
	{
		throw new NotImplementedException();
	}

	@Override
	public String getStageId()
	{
		throw new NotImplementedException();
	}

	@Override
	public String getOrgId()
	{
		throw new NotImplementedException();
	}

	@Override
	public boolean isCreatePerm()
	{
		throw new NotImplementedException();
	}

	@Override
	public boolean isReadPerm()
	{
		throw new NotImplementedException();
	}

	@Override
	public boolean isUpdatePerm()
	{
		throw new NotImplementedException();
	}

	@Override
	public boolean isDeletePerm()
	{
		throw new NotImplementedException();
	}

	@Override
	public boolean isLimitedReadPerm()
	{
		throw new NotImplementedException();
	}
}
