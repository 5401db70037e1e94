// Stand-in for the forms platform (not its real code): writes error messages of REST answers.
package com.ibm.form.nitro.endpoints.data;

import com.ibm.javax.ws.rs.ext.MessageBodyWriter;

@SuppressWarnings("rawtypes")
public class NitroErrorMessageWriter implements MessageBodyWriter {
}
