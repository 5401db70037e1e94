// Stand-in for the forms platform (not its real code): imports applications from archives.
package com.ibm.form.nitro.service.archive;

import com.ibm.form.builder.service.events.IEventEmitter;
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

public class ApplicationImportService {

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

	public void setEventEmitter(IEventEmitter pEventEmitter) {
	}
}
