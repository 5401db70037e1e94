// Stand-in for the forms platform (not its real code): exports applications into archives.
package com.ibm.freedom.service.application.archive.exports;

import com.ibm.form.nitro.service.attachment.AttachmentService;
import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.freedomconfig.FreedomConfig;
import com.ibm.form.nitro.service.source.ISourceParser;

public class ExportService {

	public void setAttachmentService(AttachmentService pAttachmentService) {
	}

	public void setFreedomConfig(FreedomConfig pFreedomConfig) {
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setParser(ISourceParser pParser) {
	}
}
