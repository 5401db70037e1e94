// Stand-in for the forms platform (not its real code): resolves the organization of the current request for REST services.
package com.ibm.form.nitro.service.org.impl;

import com.ibm.javax.ws.rs.ext.ContextResolver;

@SuppressWarnings("rawtypes")
public class CurrentOrgContextProvider implements ContextResolver {
}
