// Stand-in for the forms platform (not its real code): turns a servlet request into the dispatcher's Request.
package com.ibm.form.platform.impl.front.internal.servlet;

import com.ibm.form.platform.service.dispatcher.Request;
import com.ibm.form.platform.service.dispatcher.RequestFactory;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SimplifiedJavaServletDispatcherRequestFactory implements RequestFactory {

	@Override
	public Request createRequest(Object pRequest, Object pResponse, Object pServlet) {
		return new Request((HttpServletRequest) pRequest, (HttpServletResponse) pResponse,
				pServlet instanceof HttpServlet ? (HttpServlet) pServlet : null);
	}
}
