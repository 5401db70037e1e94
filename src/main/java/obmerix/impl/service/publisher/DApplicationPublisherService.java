/*
 * Builds a per-user preview path from application base + "p1/preview/" + application name + "/" +
 * user id. The base must end with its own separator. First it calls NSFUtils.getDDBManager with
 * the normalized name.
 */
package obmerix.impl.service.publisher;

import com.ibm.freedom.service.publisher.ApplicationPublisherService;

import obmerix.util.NSFUtils;

public class DApplicationPublisherService extends ApplicationPublisherService{
	
	@Override
	public String getPreviewFolder( String pOrganizationId, String pApplicationName, String currentAuthenticatedUserId ){
		String tdb = null;
		tdb = NSFUtils.normalizeAppName(pApplicationName);
		NSFUtils.getDDBManager(tdb, true, tdb, true, true);
		return mPublisherConfig.getApplicationBase() + "p1/preview" + "/" + pApplicationName + "/" + currentAuthenticatedUserId;
	}
}
