// Stand-in for the forms platform (not its real code): writes ATOM entries as REST responses.
package com.ibm.freedom.service;

import com.ibm.javax.ws.rs.ext.MessageBodyWriter;

@SuppressWarnings("rawtypes")
public class AtomEntryWriter implements MessageBodyWriter {
}
