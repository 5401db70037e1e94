// Stand-in for the forms platform (not its real code): writes an entry with its application as REST responses.
package com.ibm.freedom.service.application;

import com.ibm.javax.ws.rs.ext.MessageBodyWriter;

@SuppressWarnings("rawtypes")
public class EntryAndApplicationWriter implements MessageBodyWriter {
}
