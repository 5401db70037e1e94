// Stand-in for the forms platform (not its real code): looks up the credentials stored under an alias.
package com.ibm.form.nitro.service.security;

import java.util.Map;

public interface ICredentialsRetriever {
	/**
	 * "username" and "password" of the alias, or null when it has none.
	 */
	Map<String, Object> getCredentials(String pAlias);
}
