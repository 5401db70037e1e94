// Stand-in for the forms platform (not its real code): the files uploaded into applications.
package com.ibm.form.nitro.service.application.files.local;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.IRootModel;
import com.ibm.form.platform.service.osgi.MimeTypeRegistryImpl;

public class LocalApplicationFilesService {

	public void setMimeTypeRegistry(MimeTypeRegistryImpl pMimeTypeRegistry) {
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setRootModel(IRootModel pRootModel) {
	}
}
