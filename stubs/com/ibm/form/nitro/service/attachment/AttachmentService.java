// Stand-in for the forms platform (not its real code): the record attachments service, working on the data store's attachment model.
package com.ibm.form.nitro.service.attachment;

import com.ibm.form.nitro.datastore.model.IAttachment;
import com.ibm.form.nitro.datastore.model.IDataStoreFactory;
import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.deployer.ApplicationDeployerConfig;
import com.ibm.form.nitro.service.model.IRootModel;
import com.ibm.freedom.service.ApplicationLocator;

public class AttachmentService {
	private volatile IDataStoreFactory mModelFactory;

	public void setModelFactory(IDataStoreFactory pModelFactory) {
		mModelFactory = pModelFactory;
	}

	public IDataStoreFactory getModelFactory() {
		return mModelFactory;
	}

	public IAttachment getAttachmentById(String pOrgId, String pAppId, String pAttachmentId) {
		return mModelFactory.getAttachmentData().getAttachmentById(pOrgId, pAppId, pAttachmentId);
	}

	public IAttachment getAttachmentByUuid(String pOrgId, String pAppId, String pAttachmentUuid) {
		return mModelFactory.getAttachmentData().getAttachmentByUuid(pOrgId, pAppId, pAttachmentUuid);
	}

	public int createAttachment(IAttachment pAttachment) {
		return mModelFactory.getAttachmentData().createAttachment(pAttachment);
	}

	public void setApplicationHandlerLocator(ApplicationLocator pLocator) {
	}

	public void setDeployerConfig(ApplicationDeployerConfig pDeployerConfig) {
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setRootModel(IRootModel pRootModel) {
	}
}
