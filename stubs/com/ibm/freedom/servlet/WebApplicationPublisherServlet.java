// Stand-in for the forms platform (not its real code): the servlet in front of the application publisher.
package com.ibm.freedom.servlet;

import javax.servlet.http.HttpServlet;

import com.ibm.freedom.service.publisher.ApplicationPublisherService;

public class WebApplicationPublisherServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public void setWrappedService(ApplicationPublisherService pService) {
	}
}
