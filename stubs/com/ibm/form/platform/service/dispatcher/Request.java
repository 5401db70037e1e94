// Stand-in for the forms platform (not its real code): one request as the dispatcher routes it.
package com.ibm.form.platform.service.dispatcher;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Request {
	private final HttpServletRequest mServletRequest;
	private final HttpServletResponse mServletResponse;

	public Request(HttpServletRequest pServletRequest, HttpServletResponse pServletResponse, HttpServlet pServlet) {
		mServletRequest = pServletRequest;
		mServletResponse = pServletResponse;
	}

	public HttpServletRequest getServletRequest() {
		return mServletRequest;
	}

	public HttpServletResponse getServletResponse() {
		return mServletResponse;
	}

	/**
	 * The path below the servlet (e.g. /secure/org/ping), never null.
	 */
	public String getPath() {
		final String path = mServletRequest.getPathInfo();
		return path == null ? "" : path;
	}
}
