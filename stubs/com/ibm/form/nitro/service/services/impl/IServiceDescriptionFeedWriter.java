// Stand-in for the forms platform (not its real code): JAX-RS provider registered for Collection entities.
package com.ibm.form.nitro.service.services.impl;

import com.ibm.javax.ws.rs.ext.MessageBodyWriter;

public class IServiceDescriptionFeedWriter implements MessageBodyWriter<java.util.Collection<?>> {
}
