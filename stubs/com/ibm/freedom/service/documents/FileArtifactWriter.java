// Stand-in for the forms platform (not its real code): writes file artifacts as REST responses.
package com.ibm.freedom.service.documents;

import com.ibm.javax.ws.rs.ext.MessageBodyWriter;

@SuppressWarnings("rawtypes")
public class FileArtifactWriter implements MessageBodyWriter {
}
