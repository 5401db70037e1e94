// Stand-in for the forms platform (not its real code): JAX-RS provider registered for ServiceResult entities.
package com.ibm.form.nitro.service.services.impl;

import com.ibm.form.nitro.service.services.ServiceResult;
import com.ibm.javax.ws.rs.ext.MessageBodyWriter;

public class ServiceResultWriter implements MessageBodyWriter<ServiceResult> {
}
