// Stand-in for the forms platform (not its real code): reads application archives from REST request bodies.
package com.ibm.form.nitro.service.archive;

import com.ibm.javax.ws.rs.ext.MessageBodyReader;

@SuppressWarnings("rawtypes")
public class ApplicationArchiveReader implements MessageBodyReader {
}
