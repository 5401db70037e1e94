package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IAppPage;

/**
 * A simple IAppPage holding the page id, alias, label and app id.
 * Order, org id and the default flag are ignored.
 */
public class DAppPage implements IAppPage {
	String mId;
	String mAlias;
	String mLabel;
	String mAppId;
	
	@Override
	public String getAppPageId() {
		return mId;
	}

	@Override
	public String getAlias() {
		return mAlias;
	}

	@Override
	public String getLabel() {
		return mLabel;
	}

	@Override
	public void setLabel(String pLabel) {
		mLabel = pLabel;
	}

	@Override
	public void setAppPageId(String pId) {
		mId = pId;
	}

	@Override
	public void setAlias(String pAlias) {
		mAlias = pAlias;
	}

	@Override
	public String getAppId() {
		return mAppId;
	}

	@Override
	public void setAppId(String pAppId) {
		mAppId = pAppId;
	}

	@Override
	public void setOrder(int pOrder) {
		//ignored
	}

	@Override
	public int getOrder() {
		// -1 means no order is known; callers that sort pages must not rely on it.
		return -1;
	}
	
	@Override
	public String getOrgId() {
		return null;
	}

	@Override
	public void setOrgId(String pOrgId) {
		//ignored
	}

	@Override
	public boolean getIsDefault() {
		return false;
	}

	@Override
	public void setIsDefault(boolean pIsDefault) {
		//ignored
	}

}
