// Stand-in for the forms platform (not its real code): writes a validation result as a REST response body.
package com.ibm.form.nitro.service.validate;

import com.ibm.javax.ws.rs.ext.MessageBodyWriter;

@SuppressWarnings("rawtypes")
public class ValidateResponseWriter implements MessageBodyWriter {
}
