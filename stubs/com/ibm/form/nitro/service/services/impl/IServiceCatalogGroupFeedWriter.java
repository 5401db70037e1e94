// Stand-in for the forms platform (not its real code): JAX-RS provider registered for IServiceCatalogGroup entities.
package com.ibm.form.nitro.service.services.impl;

import com.ibm.form.nitro.service.services.IServiceCatalogGroup;
import com.ibm.javax.ws.rs.ext.MessageBodyWriter;

public class IServiceCatalogGroupFeedWriter implements MessageBodyWriter<IServiceCatalogGroup> {
}
