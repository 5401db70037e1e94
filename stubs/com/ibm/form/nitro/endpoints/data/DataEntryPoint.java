// Stand-in for the forms platform (not its real code): the org service "data" (application records over REST).
package com.ibm.form.nitro.endpoints.data;

import com.ibm.form.builder.service.events.IEventEmitter;
import com.ibm.form.nitro.service.attachment.AttachmentService;
import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.deployer.ApplicationDeployerConfig;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.freedom.service.ApplicationLocator;

public class DataEntryPoint {

	public void setApplicationHandlerLocator(ApplicationLocator pLocator) {
	}

	public void setAttachmentService(AttachmentService pAttachmentService) {
	}

	public void setDeployerConfig(ApplicationDeployerConfig pDeployerConfig) {
	}

	public void setEventEmitter(IEventEmitter pEventEmitter) {
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setRootModel(RootModelImpl pRootModel) {
	}
}
