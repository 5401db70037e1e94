// Stand-in for the forms platform (not its real code): the application "deployed" service: deploys compiled applications.
package com.ibm.form.nitro.service.deployer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.ibm.form.builder.service.events.IEventEmitter;
import com.ibm.form.nitro.datastore.model.IAppDeployer;
import com.ibm.form.nitro.datastore.model.IApplicationAccess;
import com.ibm.form.nitro.datastore.model.IApplicationAccessData;
import com.ibm.form.nitro.service.ApplicationHistoryService;
import com.ibm.form.nitro.service.compiler.ApplicationCompilerService;
import com.ibm.form.nitro.service.dependency.ApplicationDependencyService;
import com.ibm.form.nitro.service.model.IApplication;
import com.ibm.form.nitro.service.model.IApplicationSourceService;
import com.ibm.form.nitro.service.model.IDeploySettings;
import com.ibm.form.nitro.service.model.impl.ApplicationSourceService;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.form.nitro.service.source.ISourceParser;
import com.ibm.form.nitro.service.storage.IStorageFile;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.platform.service.osgi.MimeTypeRegistryImpl;

public class ApplicationDeployerService {
	protected IApplicationSourceService mApplicationSourceService;

	/**
	 * Runs the deployment steps a host customises: the stage renames of the tables, then the saving
	 * of the deploy settings. The platform's generation of content files is not rebuilt, so no
	 * content file is handed on. Last, pAppSource is recorded as the app's deployed source and the
	 * deploy lock is released.
	 */
	public void deployToLatestInternal(IApplication pApp, ApplicationSource pAppSource, IDeploySettings pDeploySettings,
			boolean pIsAppUpgrader, IAppDeployer pAppDeployer) {
		Map<String, Map<String, String>> stageChanges = getTableNameToStageNameChangeMap(pApp, pAppSource);
		updateFlowStateValuesInAppTables(pApp, stageChanges);
		saveDeploySettings(pApp, pAppSource, pDeploySettings, new ArrayList<IStorageFile>());
		if (mApplicationSourceService instanceof ApplicationSourceService) {
			((ApplicationSourceService) mApplicationSourceService).setDeployedSource(pApp.getOrg().getOrgId(), pApp.getUid(), pAppSource);
		}
		removeDeployLock(pAppDeployer);
	}

	/** Releases the deploy lock recorded for a deployment. */
	protected void removeDeployLock(IAppDeployer pAppDeployer) {
		if (pAppDeployer != null) {
			RootModelImpl.sDataStoreFactory.getAppDeployerData().deleteAppDeployer(pAppDeployer);
		}
	}

	protected Map<String, Map<String, String>> getTableNameToStageNameChangeMap(IApplication pApp, ApplicationSource pAppSource) {
		return null;
	}

	protected void updateFlowStateValuesInAppTables(IApplication pApp, Map<String, Map<String, String>> pTableNameToStageNameChangeMap) {
	}

	/**
	 * Fills the platform's deployment tables; the host keeps its records in its own databases. Of
	 * the platform's access document, only the security part of the source is made: it is stored
	 * through the data store's application access.
	 */
	protected void populateDeploymentTables(IApplication pApp, ApplicationSource pAppSource, IDeploySettings pSettings,
			List<IStorageFile> pContentFiles) {
		String source = pAppSource.toString();
		int start = source.indexOf("<security"), end = source.indexOf("</security>");
		IApplicationAccessData data = RootModelImpl.sDataStoreFactory.getApplicationAccessData();
		IApplicationAccess access = data.getApplicationAccess(pApp.getUid());
		access.setContent(start < 0 || end < 0 ? "<security/>" : source.substring(start, end + "</security>".length()));
		data.updateApplicationAccess(access);
	}

	protected void saveDeploySettings(IApplication pApp, ApplicationSource pAppSource, IDeploySettings pSettings,
			List<IStorageFile> pContentFiles) {
	}

	public void setApplicationSourceService(IApplicationSourceService pApplicationSourceService) {
		mApplicationSourceService = pApplicationSourceService;
	}

	public void setCompilerService(ApplicationCompilerService pCompilerService) {
	}

	public void setDeployerConfig(ApplicationDeployerConfig pDeployerConfig) {
	}

	public void setEventEmitter(IEventEmitter pEventEmitter) {
	}

	public void setParser(ISourceParser pParser) {
	}

	public void setApplicationHistoryService(ApplicationHistoryService pApplicationHistoryService) {
	}

	public void setApplicationDependencyService(ApplicationDependencyService pApplicationDependencyService) {
	}

	public void setMimeTypeRegistry(MimeTypeRegistryImpl pMimeTypeRegistry) {
	}
}
