// Stand-in for the forms platform (not its real code): upgrades an existing application from an archive.
package com.ibm.form.nitro.service.archive;

import com.ibm.form.nitro.service.model.IApplication;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.freedom.service.application.archive.ApplicationArchive;
import com.ibm.freedom.service.application.parser.Application;
import com.ibm.form.nitro.platform.AppACLCheckerImp;
import com.ibm.form.nitro.service.ApplicationHistoryService;
import com.ibm.form.nitro.service.attachment.AttachmentService;
import com.ibm.form.nitro.service.compiler.ApplicationCompilerService;
import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.deployer.ApplicationDeployerService;
import com.ibm.form.nitro.service.services.impl.ServiceManagerImpl;
import com.ibm.form.nitro.service.source.ISourceParser;
import com.ibm.form.platform.service.osgi.MimeTypeRegistryImpl;
import com.ibm.freedom.service.storage.local.StorageService;

public class ApplicationUpgradeService {

	/** Upgrades pApp to the archive's design: the design source step runs, as the host defines it. */
	public void upgradeApplication(IUser pUser, IApplication pApp, ApplicationArchive pArchive, String pNewAppXML,
			Application pNewAppPresentation, String pNewAppName, String pNewAppLabel, String pNewAppDesc) {
		upgradeApplicationDesignSource(pUser, pApp, pArchive, pNewAppXML, pNewAppPresentation, pNewAppName, pNewAppLabel, pNewAppDesc);
	}

	/** Rewrites the design source: the app is stored with the archive's XML. Its files are not rebuilt. */
	protected void upgradeApplicationDesignSource(IUser pUser, IApplication pApp, ApplicationArchive pArchive, String pNewAppXML,
			Application pNewAppPresentation, String pNewAppName, String pNewAppLabel, String pNewAppDesc) {
		pApp.setContent(pNewAppXML);
		pApp.save();
	}

	public void setApplicationACLChecker(AppACLCheckerImp pChecker) {
	}

	public void setApplicationHistoryService(ApplicationHistoryService pApplicationHistoryService) {
	}

	public void setAttachmentService(AttachmentService pAttachmentService) {
	}

	public void setCompilerService(ApplicationCompilerService pCompilerService) {
	}

	public void setDeployerService(ApplicationDeployerService pDeployerService) {
	}

	public void setMimeTypeRegistry(MimeTypeRegistryImpl pMimeTypeRegistry) {
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setParser(ISourceParser pParser) {
	}

	public void setServiceManager(ServiceManagerImpl pServiceManager) {
	}

	public void setStorageService(StorageService pStorageService) {
	}
}
