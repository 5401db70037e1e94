// Stand-in for the forms platform (not its real code): writes application archives as REST responses.
package com.ibm.form.nitro.service.archive;

import com.ibm.javax.ws.rs.ext.MessageBodyWriter;

@SuppressWarnings("rawtypes")
public class ApplicationArchiveWriter implements MessageBodyWriter {
}
