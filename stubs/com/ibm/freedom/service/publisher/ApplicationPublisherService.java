// Stand-in for the forms platform (not its real code): publishes compiled applications and their previews.
package com.ibm.freedom.service.publisher;

import com.ibm.form.nitro.endpoints.EndpointService;
import com.ibm.form.nitro.generic.widget.GenericWidgetCatalog;
import com.ibm.form.nitro.service.ApplicationHistoryService;
import com.ibm.form.nitro.service.compiler.ApplicationCompilerService;
import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.freedomconfig.FreedomConfig;
import com.ibm.form.nitro.service.model.IApplicationSourceService;
import com.ibm.form.nitro.service.services.impl.ServiceManagerImpl;
import com.ibm.form.nitro.service.source.ISourceParser;
import com.ibm.form.nitro.service.storage.StorageFileFactory;
import com.ibm.form.nitro.util.FakeComponentContext;
import com.ibm.freedom.service.ApplicationLocator;
import com.ibm.freedom.service.application.generator.GeneratorManager;
import com.ibm.freedom.service.data.connection.IFreedomConnectionFactory;

import java.io.IOException;
import java.io.OutputStream;

public class ApplicationPublisherService {
	protected ApplicationPublisherConfig mPublisherConfig;

	/** The folder a user's preview of an application is published to; the host decides it. */
	public String getPreviewFolder(String pOrganizationId, String pApplicationName, String pCurrentAuthenticatedUserId) {
		return null;
	}

	/**
	 * Publishes one file of a user's preview of an application: pContent is written at pPath in
	 * the folder getPreviewFolder names (below the storage root); answers that folder.
	 */
	public String publishPreview(String pOrganizationId, String pApplicationName, String pUserId, String pPath, byte[] pContent)
			throws IOException {
		final String folder = getPreviewFolder(pOrganizationId, pApplicationName, pUserId);
		final StorageFileFactory factory = StorageFileFactory.getInstance();
		try (OutputStream out = factory.createStorageFileOutputStream(factory.createStorageFile(factory.getRoot(), folder + "/" + pPath))) {
			out.write(pContent);
		}
		return folder;
	}

	public void activate(FakeComponentContext pContext) {
	}

	public void setPublisherConfig(ApplicationPublisherConfig pPublisherConfig) {
		mPublisherConfig = pPublisherConfig;
	}

	public void setApplicationHandlerLocator(ApplicationLocator pLocator) {
	}

	public void setApplicationHistoryService(ApplicationHistoryService pApplicationHistoryService) {
	}

	public void setCompilerService(ApplicationCompilerService pCompilerService) {
	}

	public void setEndpointService(EndpointService pEndpointService) {
	}

	public void setFreedomConfig(FreedomConfig pFreedomConfig) {
	}

	public void setFreedomConnectionFactory(IFreedomConnectionFactory pConnectionFactory) {
	}

	public void setGeneratorManager(GeneratorManager pGeneratorManager) {
	}

	public void setGenericWidgetCatalog(GenericWidgetCatalog pGenericWidgetCatalog) {
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setParser(ISourceParser pParser) {
	}

	public void setServiceManager(ServiceManagerImpl pServiceManager) {
	}

	public void setApplicationSourceService(IApplicationSourceService pApplicationSourceService) {
	}
}
