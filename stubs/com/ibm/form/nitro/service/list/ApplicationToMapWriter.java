// Stand-in for the forms platform (not its real code): writes application lists as REST responses.
package com.ibm.form.nitro.service.list;

import com.ibm.javax.ws.rs.ext.MessageBodyWriter;

@SuppressWarnings("rawtypes")
public class ApplicationToMapWriter implements MessageBodyWriter {
}
