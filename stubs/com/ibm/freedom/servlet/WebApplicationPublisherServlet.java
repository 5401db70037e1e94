// Stand-in for the forms platform (not its real code): the servlet in front of the application publisher.
package com.ibm.freedom.servlet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.form.nitro.endpoints.RESTEntryPoint;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.platform.service.framework.util.ThreadLocalStorage;
import com.ibm.freedom.service.publisher.ApplicationPublisherService;

/**
 * POST ?appId=<application name>&path=<file path> with the file's content as the body publishes
 * that file in the current user's preview of the application and answers {"previewFolder": ...}.
 */
public class WebApplicationPublisherServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private ApplicationPublisherService mService;

	public void setWrappedService(ApplicationPublisherService pService) {
		mService = pService;
	}

	@Override
	protected void doPost(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException {
		final String appId = pRequest.getParameter("appId");
		final String path = pRequest.getParameter("path");
		final IUser user = ThreadLocalStorage.getThreadLocal("NitroCurrentUser", IUser.class);
		if (appId == null || appId.isEmpty() || path == null || path.isEmpty() || user == null) {
			answer(pResponse, HttpServletResponse.SC_BAD_REQUEST, "errorMsg", "appId, path and a user are needed");
			return;
		}
		String folder;
		try {
			folder = mService.publishPreview(null, appId, user.getUserId(), path, pRequest.getInputStream().readAllBytes());
		} catch (RuntimeException ex) {
			answer(pResponse, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "errorMsg", String.valueOf(ex.getLocalizedMessage()));
			return;
		}
		answer(pResponse, HttpServletResponse.SC_OK, "previewFolder", folder);
	}

	private static void answer(HttpServletResponse pResponse, int pStatus, String pName, String pValue) throws IOException {
		final byte[] bytes = RESTEntryPoint.toJSON(Collections.singletonMap(pName, pValue)).getBytes(StandardCharsets.UTF_8);
		pResponse.setStatus(pStatus);
		pResponse.setContentType("application/json;charset=UTF-8");
		pResponse.setContentLength(bytes.length);
		pResponse.getOutputStream().write(bytes);
	}
}
