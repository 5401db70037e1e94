// Stand-in for the forms platform (not its real code): writes tags as REST responses.
package com.ibm.freedom.service.tags;

import com.ibm.javax.ws.rs.ext.MessageBodyWriter;

@SuppressWarnings("rawtypes")
public class TagWriter implements MessageBodyWriter {
}
