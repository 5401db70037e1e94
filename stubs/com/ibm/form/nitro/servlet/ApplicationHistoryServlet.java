// Stand-in for the forms platform (not its real code): the servlet of the application history log (/run/service/ApplicationHistoryService).
package com.ibm.form.nitro.servlet;

import com.ibm.form.nitro.endpoints.RESTEntryPoint;
import com.ibm.form.nitro.service.ApplicationHistory;
import com.ibm.form.nitro.service.ApplicationHistoryService;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * GET ?appId=..[&sortBy=author|date][&order=asc|desc][&pageSize=n][&page=n] answers the
 * application's history entries as a JSON array; DELETE ?appId=.. deletes them all.
 */
public class ApplicationHistoryServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private ApplicationHistoryService mHistoryService;

	public void setApplicationHistoryService(ApplicationHistoryService pHistoryService) {
		mHistoryService = pHistoryService;
	}

	@Override
	protected void doGet(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException {
		final int pageSize = intParameter(pRequest, "pageSize");
		final int page = intParameter(pRequest, "page");
		List<ApplicationHistory> history;
		try {
			history = mHistoryService.loadHistoryList(pRequest.getParameter("appId"), pRequest.getParameter("sortBy"),
					pRequest.getParameter("order"), pageSize, page, false);
		} catch (IllegalArgumentException ex) {
			answer(pResponse, HttpServletResponse.SC_BAD_REQUEST, Collections.singletonMap("errorMsg", ex.getLocalizedMessage()));
			return;
		} catch (ServicesPlatformException ex) {
			answer(pResponse, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Collections.singletonMap("errorMsg", ex.getLocalizedMessage()));
			return;
		}
		answer(pResponse, HttpServletResponse.SC_OK, history);
	}

	@Override
	protected void doDelete(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException {
		final String appId = pRequest.getParameter("appId");
		if (appId == null || appId.isEmpty()) {
			answer(pResponse, HttpServletResponse.SC_BAD_REQUEST, Collections.singletonMap("errorMsg", "appId is missing"));
			return;
		}
		try {
			mHistoryService.deleteAll(appId);
		} catch (ServicesPlatformException ex) {
			answer(pResponse, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Collections.singletonMap("errorMsg", ex.getLocalizedMessage()));
			return;
		}
		pResponse.setStatus(HttpServletResponse.SC_NO_CONTENT);
	}

	private static int intParameter(HttpServletRequest pRequest, String pName) {
		final String value = pRequest.getParameter(pName);
		if (value == null || value.trim().isEmpty()) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	private static void answer(HttpServletResponse pResponse, int pStatus, Object pEntity) throws IOException {
		final byte[] bytes = RESTEntryPoint.toJSON(pEntity).getBytes(StandardCharsets.UTF_8);
		pResponse.setStatus(pStatus);
		pResponse.setContentType("application/json;charset=UTF-8");
		pResponse.setContentLength(bytes.length);
		pResponse.getOutputStream().write(bytes);
	}
}
