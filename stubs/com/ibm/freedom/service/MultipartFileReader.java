// Stand-in for the forms platform (not its real code): reads multipart file uploads from REST request bodies.
package com.ibm.freedom.service;

import com.ibm.form.platform.service.osgi.MimeTypeRegistryImpl;
import com.ibm.javax.ws.rs.ext.MessageBodyReader;

@SuppressWarnings("rawtypes")
public class MultipartFileReader implements MessageBodyReader {

	public void setMimeTypeRegistry(MimeTypeRegistryImpl pMimeTypeRegistry) {
	}
}
