// Stand-in for the forms platform (not its real code): gives the latest source of an application (parsed from its stored
// definition) and the source it was last deployed with.
package com.ibm.form.nitro.service.model.impl;

import com.ibm.form.nitro.datastore.model.IApp;
import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.deployer.ApplicationDeployerConfig;
import com.ibm.form.nitro.service.model.IApplicationSourceService;
import com.ibm.form.nitro.service.source.ISourceParser;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.nitro.util.FakeComponentContext;
import com.ibm.freedom.service.publisher.ApplicationPublisherService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApplicationSourceService implements IApplicationSourceService {
	private RootModelImpl mRootModel;
	/** org id + "/" + app uid -> source of the last deployment */
	private final Map<String, ApplicationSource> mDeployedSources = new ConcurrentHashMap<String, ApplicationSource>();

	public void setDeployerConfig(ApplicationDeployerConfig pConfig) {
	}

	public void setApplicationPublisherService(ApplicationPublisherService pService) {
	}

	public void setRootModel(RootModelImpl pRootModel) {
		mRootModel = pRootModel;
	}

	public void setNitroConfig(NitroConfig pConfig) {
	}

	public void activate(FakeComponentContext pContext) {
	}

	/** The stored definition of the app parsed, or null when there is none. */
	@Override
	public ApplicationSource getLatestSource(String pOrgId, String pAppUid) {
		IApp app = mRootModel.getModelFactory().getApplicationData().getApplicationByIdElevated(pOrgId, pAppUid);
		if (app == null || app.getContent() == null || app.getContent().trim().isEmpty()) {
			return null;
		}
		ISourceParser parser = mRootModel.getSourceParser();
		return parser.parse(app.getContent(), ApplicationSource.class, ISourceParser.sREADONLY_REPEATEDACCESS);
	}

	/** The source the app was last deployed with, or null when it is not deployed. */
	@Override
	public ApplicationSource getDeployedSource(String pOrgId, String pAppUid) {
		return mDeployedSources.get(key(pOrgId, pAppUid));
	}

	/** Records the source an app has just been deployed with (called by the deployer). */
	public void setDeployedSource(String pOrgId, String pAppUid, ApplicationSource pSource) {
		mDeployedSources.put(key(pOrgId, pAppUid), pSource);
	}

	@Override
	public void purgeDeployedAppSource(String pOrgId, String pAppUid) {
		mDeployedSources.remove(key(pOrgId, pAppUid));
	}

	private static String key(String pOrgId, String pAppUid) {
		return pOrgId + "/" + pAppUid;
	}
}
