// Stand-in for the forms platform (not its real code): transport of the document services of applications (runs none here).
package com.ibm.form.nitro.services.docs;

import com.ibm.form.nitro.service.application.files.local.LocalApplicationFilesService;
import com.ibm.form.nitro.service.attachment.AttachmentService;
import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.deployer.ApplicationDeployerConfig;
import com.ibm.form.nitro.service.model.IRootModel;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.IServiceCredentialsProvider;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceTransport;
import com.ibm.form.nitro.service.services.IServiceTransportMetadata;
import com.ibm.form.nitro.service.services.ServiceResult;
import com.ibm.form.nitro.service.source.ISourceParser;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class DocumentTransport implements IServiceTransport {
	public void setApplicationFilesService(LocalApplicationFilesService pApplicationFilesService) {
	}

	public void setAttachmentService(AttachmentService pAttachmentService) {
	}

	public void setDeployerConfig(ApplicationDeployerConfig pDeployerConfig) {
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setRootModel(IRootModel pRootModel) {
	}

	public void setSourceParser(ISourceParser pSourceParser) {
	}

	@Override
	public String getId() {
		return "DocumentTransport";
	}

	@Override
	public ServiceResult run(IServiceDescription pDescription, IServiceCredentialsProvider pServiceCredentialsProvider, IUser pUser,
			Map<String, Object> pParameters) {
		return null;
	}

	@Override
	public Collection<IServiceDescription> getSampleServiceDescriptions() {
		return Collections.emptyList();
	}

	@Override
	public IServiceTransportMetadata getMetadata() {
		return null;
	}
}
