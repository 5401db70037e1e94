// Stand-in for the forms platform (not its real code): reads a validation request from a REST request body.
package com.ibm.form.nitro.service.validate;

import com.ibm.javax.ws.rs.ext.MessageBodyReader;

@SuppressWarnings("rawtypes")
public class ValidateRequestReader implements MessageBodyReader {
}
