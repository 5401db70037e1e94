// Stand-in for the forms platform (not its real code): writes applications as ATOM entries in REST responses.
package com.ibm.form.nitro.service.list;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.source.ISourceParser;
import com.ibm.javax.ws.rs.ext.MessageBodyWriter;

@SuppressWarnings("rawtypes")
public class ApplicationToATOMEntryWriter implements MessageBodyWriter {

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setParser(ISourceParser pParser) {
	}
}
