// Stand-in for the forms platform (not its real code): writes ATOM feed information as REST responses.
package com.ibm.freedom.service;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.javax.ws.rs.ext.MessageBodyWriter;

@SuppressWarnings("rawtypes")
public class AtomFeedInfoWriter implements MessageBodyWriter {

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}
}
