/*
 * Guards every request before passing it on. It reads the effective user from the Domino session
 * bound to the request and rejects anonymous users on paths under /secure/ by throwing
 * NoAccessSignal. In a debug environment it also records the canonical user name in the HTTP
 * session. Requests that pass are handed to Activator.sFSPJavaAccess.performServletWork.
 */
package obmerix;

import com.ibm.domino.osgi.core.context.ContextInfo;
import com.ibm.form.platform.service.common.util.EnvUtils;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.xsp.acl.NoAccessSignal;

import obmerix.util.NSFUtils;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lotus.domino.Name;
import lotus.domino.NotesException;
import lotus.domino.Session;

public class FSPServlet extends HttpServlet {
	/**
	 * Read once when the servlet instance is created, not per request.
	 */
	private final boolean mIsDev = EnvUtils.isRunningInDebugEnvironment();
	private static final long serialVersionUID = 1L;

	@Override
	public void init(ServletConfig pConfig) throws ServletException {
		super.init(pConfig);
	}

	protected void service(HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException,
	IOException, NoAccessSignal {

		Name name = null;

		// Get user's Canonical name
		Session dominoSession = ContextInfo.getUserSession();
		
		try {
			String nameText = dominoSession.getEffectiveUserName();
			name = dominoSession.createName(nameText);

			// 0. Check if user is anonymous
			if ("Anonymous".equalsIgnoreCase(name.getCanonical()) && pRequest.getPathInfo() != null
					&& pRequest.getPathInfo().startsWith("/secure/")) {
				// Only the canonical name Anonymous, in any letter case, with path info starting
				// /secure/ is refused. For example, /secure/app is blocked for it, while /app or a
				// null path info gets through.
				throw new NoAccessSignal();
			}

			//Add session for debugging of servers
			if (mIsDev) {
				// getSession(true) creates an HTTP session when the request has none.
				HttpSession httpSession = pRequest.getSession(true);
				httpSession.setAttribute("debug_auth", name.getCanonical());
			}
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			// Runs on every exit, including the NoAccessSignal throw, so the Name object is
			// released before the request continues or fails.
			NSFUtils.safeRecycle(name);
		}

		// Reached only when nothing above threw.
		Activator.sFSPJavaAccess.performServletWork(pRequest, pResponse, this);
	}

}
