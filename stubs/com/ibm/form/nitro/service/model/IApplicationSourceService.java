// Stand-in for the forms platform (not its real code): gives the latest (saved) and the deployed source of an application.
package com.ibm.form.nitro.service.model;

import com.ibm.form.nitro.source.application.ApplicationSource;

public interface IApplicationSourceService {
	ApplicationSource getLatestSource(String pOrgId, String pAppUid);

	ApplicationSource getDeployedSource(String pOrgId, String pAppUid);

	void purgeDeployedAppSource(String pOrgId, String pAppUid);
}
