// Stand-in for the forms platform (not its real code): the application "archive" REST service (export, import, upgrade).
package com.ibm.form.nitro.service.archive;

import com.ibm.form.builder.service.events.IEventEmitter;
import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.IApplication;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.impl.ServiceManagerImpl;
import com.ibm.form.nitro.service.source.ISourceParser;
import com.ibm.form.nitro.service.upgrade.ApplicationUpgrader;
import com.ibm.freedom.service.application.archive.ApplicationArchive;
import com.ibm.freedom.service.application.archive.exports.ExportService;
import com.ibm.freedom.service.application.parser.Application;

public class ApplicationArchiveService {
	private volatile ApplicationUpgradeService mUpgradeService;

	public void setUpgradeService(ApplicationUpgradeService pUpgradeService) {
		mUpgradeService = pUpgradeService;
	}

	/** Hands an upgrade of pApp from pArchive to the upgrade service. */
	public void upgradeApplication(IUser pUser, IApplication pApp, ApplicationArchive pArchive, String pNewAppXML,
			Application pNewAppPresentation, String pNewAppName, String pNewAppLabel, String pNewAppDesc) {
		mUpgradeService.upgradeApplication(pUser, pApp, pArchive, pNewAppXML, pNewAppPresentation, pNewAppName, pNewAppLabel, pNewAppDesc);
	}

	public void setApplicationUpgrader(ApplicationUpgrader pApplicationUpgrader) {
	}

	public void setEventEmitter(IEventEmitter pEventEmitter) {
	}

	public void setExportService(ExportService pExportService) {
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setServiceManager(ServiceManagerImpl pServiceManager) {
	}

	public void setSourceParser(ISourceParser pSourceParser) {
	}
}
