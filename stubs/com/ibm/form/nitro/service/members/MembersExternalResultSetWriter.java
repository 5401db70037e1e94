// Stand-in for the forms platform (not its real code): writes a page of directory members as a REST response body.
package com.ibm.form.nitro.service.members;

import com.ibm.javax.ws.rs.ext.MessageBodyWriter;

@SuppressWarnings("rawtypes")
public class MembersExternalResultSetWriter implements MessageBodyWriter {
}
