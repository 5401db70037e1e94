// Stand-in for the forms platform (not its real code): the mail service (org service "email"), sending through the host.
package com.ibm.form.nitro.service.email;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.ibm.form.nitro.datastore.model.IAttachment;
import com.ibm.form.nitro.service.attachment.AttachmentService;
import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.exception.NitroException;
import com.ibm.form.nitro.service.web.IHttpHelper;

public abstract class SendMailService {
	protected NitroConfig mNitroConfig;

	public void setNitroConfig(NitroConfig pNitroConfig) {
		mNitroConfig = pNitroConfig;
	}

	public void setAttachmentService(AttachmentService pAttachmentService) {
	}

	public void init() {
	}

	public abstract void sendMail(IHttpHelper pHttpHelper, String pEmailTarget, String pCCTarget, String pBCCTarget, String pSubject,
			List pAttachments, Map<String, Object> pContent, String pReplyTo);

	/** The attachments given to sendMail: attachment objects as they are, anything else is skipped. */
	protected List<IAttachment> getAttachments(IHttpHelper pHttpHelper, List pAttachments) {
		List<IAttachment> result = new ArrayList<IAttachment>();
		if (pAttachments != null) {
			for (Object item : pAttachments) {
				if (item instanceof IAttachment) {
					result.add((IAttachment) item);
				}
			}
		}
		return result;
	}

	/** The exception to throw for a failure while sending. */
	protected NitroException processException(Exception pException) {
		if (pException instanceof NitroException) {
			return (NitroException) pException;
		}
		return new NitroException(pException);
	}
}
