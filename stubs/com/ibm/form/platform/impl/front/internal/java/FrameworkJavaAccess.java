// Stand-in for the forms platform (not its real code): the front end that takes a servlet request to the dispatcher.
package com.ibm.form.platform.impl.front.internal.java;

import com.ibm.form.platform.impl.dispatcher.simple.SimpleDispatcher;
import com.ibm.form.platform.service.dispatcher.Request;
import com.ibm.form.platform.service.dispatcher.RequestFactory;
import com.ibm.form.platform.service.framework.i18n.LocaleUtils;
import com.ibm.form.platform.service.framework.util.ThreadLocalStorage;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;

/*
 * URL shape of the REST path (paths below the servlet's alias, i.e. the request's path info):
 *
 *   /secure/org/<service>/<rest of path>     org service registered on the secure entry point
 *   /anon/org/<service>/<rest of path>       org service registered on the anonymous entry point
 *   /secure/org/app/<appId>/<appService>/<rest of path>
 *   /anon/org/app/<appId>/<appService>/<rest of path>
 *                                            sub-service registered on the "app" service with
 *                                            registerAppService; on /anon/ only those of level
 *                                            "all" (others answer 403); "appId" is a path parameter
 *   /secure/org/credentials/<name>/...       sub-service added to the credentials entry point
 *
 * FSPServlet refuses anonymous callers below /secure/. The rest of the path is matched against the
 * service's JAX-RS annotations: @Path templates with {name} or {name: regex} variables,
 * @GET/@POST/@PUT/@DELETE, and methods with @Path but no HTTP method as sub-resource locators.
 * Parameters: @PathParam, @QueryParam (query string), @HeaderParam, @DefaultValue, @Context for
 * HttpServletRequest, HttpServletResponse, RESTHttpHeaders, UriInfo, Request and IUser (the current
 * user), and one parameter without annotation for the body (String, JSONValue, byte[], InputStream).
 * The answer: a Response's status, media type and entity (else 200 with the returned object, or
 * 204 for null); a String entity is written as it is, a JSONValue as its JSON text, maps, lists,
 * arrays, numbers, booleans and other objects (by their getters) as JSON. Routing failures answer
 * 404/405/403, and an exception thrown by the service answers 500; both with {"errorMsg": "..."}.
 *
 * Example: GET <alias>/secure/org/dominoservice/databases?pageSize=20&page=1
 *   calls DominoServiceEndpoint.getDatabases(null, 20, 1, null, false).
 */
public class FrameworkJavaAccess {

	private final BundleContext mBundleContext;
	private RequestFactory mServletFactory;
	private SimpleDispatcher mDispatcher;

	public FrameworkJavaAccess(BundleContext pBundleContext) {
		mBundleContext = pBundleContext;
	}

	public void setServletFactory(RequestFactory pServletFactory) {
		mServletFactory = pServletFactory;
	}

	public void setDispatcher(SimpleDispatcher pDispatcher) {
		mDispatcher = pDispatcher;
	}

	public void init() {
	}

	/**
	 * Serves one servlet request: the dispatcher routes it; values kept for the request are
	 * released when it ends.
	 */
	public void performServletWork(Object pRequest, Object pResponse, Object pServlet) throws ServletException, IOException {
		final Request request = mServletFactory.createRequest(pRequest, pResponse, pServlet);
		LocaleUtils.setRequestLocale(request.getServletRequest().getLocale());
		try {
			if (!mDispatcher.dispatch(request, mBundleContext)) {
				request.getServletResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		} finally {
			ThreadLocalStorage.clear(ThreadLocalStorage.ON_REQUEST_COMPLETE);
			LocaleUtils.setRequestLocale(null);
		}
	}
}
