// Stand-in for the forms platform (not its real code): reads an entry with its application from REST request bodies.
package com.ibm.freedom.service.application;

import com.ibm.form.nitro.service.source.ISourceParser;
import com.ibm.javax.ws.rs.ext.MessageBodyReader;

@SuppressWarnings("rawtypes")
public class EntryAndApplicationReader implements MessageBodyReader {

	public void setParser(ISourceParser pParser) {
	}
}
