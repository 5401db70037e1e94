// Stand-in for the forms platform (not its real code): resolves the user of the current request for REST services.
package com.ibm.form.nitro.service.user.impl;

import com.ibm.javax.ws.rs.ext.ContextResolver;

@SuppressWarnings("rawtypes")
public class CurrentUserContextProvider implements ContextResolver {
}
