// Stand-in for the forms platform (not its real code): the servlet reporting application status.
package com.ibm.freedom.servlet;

import javax.servlet.http.HttpServlet;

import com.ibm.form.nitro.service.model.IRootModel;

public class WebApplicationStatusService extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public void setRootModel(IRootModel pRootModel) {
	}
}
