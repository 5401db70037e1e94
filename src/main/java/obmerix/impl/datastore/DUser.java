/*
 * User model that keeps the login id, email, display name and user id in fields, and answers role
 * and group questions by passing the login id to DUserUtils. Archive state, external id and
 * contact id are fixed: their getters return null or false and their setters discard the value.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IUser;

import obmerix.util.DUserUtils;

public class DUser extends DMember implements IUser
{

	// Domino Login id
	private String mLoginId;

	// Email Address
	private String mEmail;

	// ID that appears on the screen
	private String mDisplayName;

	private String mUserId;

	// Null until the first call to getRoleBitSet, which fetches it once and
	// stores off the result.
	private Integer mRoleBitSet;

	@Override
	public String getLoginId()
	{
		return mLoginId;
	}

	@Override
	public String getEmail()
	{
		return mEmail;
	}

	@Override
	public String getDisplayName()
	{
		return mDisplayName;
	}

	@Override
	public String getUserId()
	{
		return mUserId;
	}

	@Override
	public String getSTContactId()
	{
		return null;
	}

	@Override
	public String getExternalId()
	{
		return null;
	}

	@Override
	public boolean isArchived()
	{
		return false;
	}

	@Override
	public void setArchived(boolean pArchived)
	{
		// DO NOTHING
	}

	@Override
	public void setDisplayName(String pDisplayName)
	{
		mDisplayName = pDisplayName;
	}

	@Override
	public void setEmail(String pEmail)
	{
		mEmail = pEmail;
	}

	@Override
	public void setLoginId(String pLoginId)
	{
		mLoginId = pLoginId;
	}

	@Override
	public void setExternalId(String pExternalId)
	{

	}

	@Override
	public void setSTContactId(String pSTContactId)
	{

	}

	@Override
	public void setUserId(String pUserId)
	{
		mUserId = pUserId;
	}

	/**
	 * Only a non-null result is cached, so when DUserUtils returns null the lookup runs again on
	 * the next call. The cache is never cleared, so a later setLoginId leaves the cached value
	 * unchanged.
	 */
	public Integer getRoleBitSet()
	{
		if (mRoleBitSet == null)
		{
			mRoleBitSet = DUserUtils.getRoleBitSet(mLoginId);
		}
		return mRoleBitSet;
	}

	@Override
	public String getExtId()
	{
		// Returns the same value as getUserId.
		return mUserId;
	}

	@Override
	public boolean isMemberOfGroup(String pGroupId)
	{
		// This result is not cached, and each call asks DUserUtils again with the current login
		// id.
		return DUserUtils.isUserMemberOfGroup(mLoginId, pGroupId);
	}

}
