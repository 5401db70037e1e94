/*
 * Implements active-notification storage without touching any store. Create, update and both
 * delete overloads report 1 whatever they are given, and lookup returns null.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IActiveNotify;
import com.ibm.form.nitro.datastore.model.IActiveNotifyData;

public class DActiveNotifyData implements IActiveNotifyData
{

	public int deleteActiveNotify(IActiveNotify pActiveNotify)
	{
		// do nothing
		return 1;
	}

	public int deleteActiveNotify(String pId)
	{
		// do nothing
		return 1;
	}

	/**
	 * Returns null for every id, so a notification passed to createActiveNotify is never read back
	 * here.
	 */
	public IActiveNotify getActiveNotify(String pActiveNotify)
	{
		// do nothing
		return null;
	}

	public int createActiveNotify(IActiveNotify pActiveNotify)
	{
		// do nothing
		return 1;
	}

	public int updateActiveNotify(IActiveNotify pActiveNotify)
	{
		// do nothing
		return 1;
	}

}
