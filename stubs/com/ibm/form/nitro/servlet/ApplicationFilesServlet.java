// Stand-in for the forms platform (not its real code): the servlet of application files (/run/service/ApplicationFilesService).
package com.ibm.form.nitro.servlet;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.platform.service.osgi.MimeTypeRegistryImpl;
import com.ibm.freedom.service.data.connection.IFreedomConnectionFactory;

import javax.servlet.http.HttpServlet;

public class ApplicationFilesServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public void setConnectionFactory(IFreedomConnectionFactory pConnectionFactory) {
	}

	public void setMimeTypeRegistry(MimeTypeRegistryImpl pRegistry) {
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}
}
