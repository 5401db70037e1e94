/*
 * Accepts dependency writes without storing them. Deleting an app's dependencies and creating one
 * both return 1 whatever the arguments. Listing dependencies by org and app id throws
 * NotImplementedException.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IAppDependency;
import com.ibm.form.nitro.datastore.model.IAppDependencyData;

import java.util.Iterator;

import org.apache.commons.lang.NotImplementedException;

public class DAppDependencyData implements IAppDependencyData {

	@Override
	public int deleteAppDependencyForApp(String pOrgUid, String pUid) {
		// NOT USED
		return 1;
	}

	@Override
	public int createAppDependency(IAppDependency pDependency) {
		// NOT USED
		return 1;
	}

	@Override
	public Iterator<IAppDependency> getAppDependencysById(String pOrgUid, String pUid) {
		// NOT USED
		throw new NotImplementedException();
	}

}
