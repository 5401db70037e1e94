// Stand-in for the forms platform (not its real code): JAX-RS provider registered for IServiceDescription entities.
package com.ibm.form.nitro.service.services.impl;

import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.javax.ws.rs.ext.MessageBodyWriter;

public class ServiceDescriptionJsonWriter implements MessageBodyWriter<IServiceDescription> {
}
