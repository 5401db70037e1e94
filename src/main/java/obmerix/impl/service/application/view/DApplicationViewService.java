/*
 * Lazily creates a DDefaultView from the inherited configuration on the first request to the
 * "default" path, then returns that same cached instance on later calls.
 */
package obmerix.impl.service.application.view;

import com.ibm.form.nitro.service.application.view.ApplicationViewService;
import com.ibm.form.nitro.service.application.view.IApplicationView;
import com.ibm.javax.ws.rs.Path;

public class DApplicationViewService extends ApplicationViewService {
		
	@Path("default")
	public IApplicationView getDefault() {
		if (mDefaultView == null){
			mDefaultView = new DDefaultView(mFreedomConfig);
		}
		return mDefaultView;
	}

}
