/*
 * Mutable holder for one form's id, alias, label, default flag, owning app, order and org, filled
 * through setters by the factory and by DFormData.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IForm;

public class DForm implements IForm
{
	private String mFormId;

	private String mAlias;
	private String mLabel;
	private boolean mIsDefault = false;

	private String mAppId;
	/**
	 * Stays -1 until setFormOrder is called; forms built by DFormData.formTypeToIForm keep it.
	 */
	private int mFormOrder = -1;

	/**
	 * Defaults to "1", the same org id DFormData passes to getDeployedSource.
	 */
	private String mOrgId = "1";

	@Override
	public String getFormId()
	{
		return mFormId;
	}

	@Override
	public String getAlias()
	{
		return mAlias;
	}

	@Override
	public String getLabel()
	{
		return mLabel;
	}

	public boolean getIsDefault()
	{
		return mIsDefault;
	}

	@Override
	public void setAlias( String pAlias )
	{
		mAlias = pAlias;
	}

	@Override
	public void setIsDefault( boolean pIsDefault )
	{
		mIsDefault = pIsDefault;
	}

	@Override
	public void setLabel( String pLabel )
	{
		mLabel = pLabel;
	}

	@Override
	public String getAppId()
	{
		return mAppId;
	}

	@Override
	public void setFormOrder( int pFormOrder )
	{
		mFormOrder = pFormOrder;
	}

	public int getFormOrder()
	{
		return mFormOrder;
	}

	/**
	 * The short id is discarded, so getFormShortId returns "" whatever was set.
	 */
	public void setFormShortId( String pString )
	{
	}

	public String getFormShortId()
	{
		return "";
	}

	@Override
	public void setAppId( String pAppId )
	{
		mAppId = pAppId;
	}

	@Override
	public void setFormId( String pFormId )
	{
		mFormId = pFormId;
	}

	@Override
	public void setOrgId( String pOrgId )
	{
		mOrgId = pOrgId;
	}

	public String getOrgId()
	{
		return mOrgId;
	}
}
