// Stand-in for the forms platform (not its real code): builds the dispatcher's Request from what the front end received.
package com.ibm.form.platform.service.dispatcher;

public interface RequestFactory {

	/**
	 * Used by the front end: wraps a servlet request and response.
	 */
	Request createRequest(Object pRequest, Object pResponse, Object pServlet);
}
