// Stand-in for the forms platform (not its real code): request checks shared by REST resources.
package com.ibm.form.nitro.util;

import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.platform.service.rest.jaxrs.RESTHttpHeaders;
import com.ibm.javax.ws.rs.core.UriInfo;

public class RESTUtils {

	/** The double-submit cookie check of the platform is not rebuilt; every request passes. */
	public static void checkDoubleSubmitCookie(RESTHttpHeaders pHttpHeaders, UriInfo pUriInfo, boolean pProtectSensitiveActions,
			IUser pUser) {
	}
}
