// Stand-in for the forms platform (not its real code): registers the platform's servlets with the HTTP service, each behind a guard that refuses anonymous callers of "secure" servlets and keeps the request's user, locale and thread-local values.
package com.ibm.form.nitro.platform;

import com.ibm.form.nitro.endpoints.RESTEntryPoint;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.framework.i18n.LocaleUtils;
import com.ibm.form.platform.service.framework.util.ThreadLocalStorage;
import com.ibm.xsp.acl.NoAccessSignal;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lotus.domino.NotesException;
import lotus.domino.Session;

import org.osgi.framework.BundleContext;
import org.osgi.service.http.HttpService;
import org.osgi.service.http.NamespaceException;

public class ServletRegisterer {

	private HttpService mHttpService;
	private BundleContext mBundleContext;

	public void setBundleContext(BundleContext pBundleContext) {
		mBundleContext = pBundleContext;
	}

	public void setExecutorService(ExecutorService pExecutorService) {
	}

	public void setHttpService(HttpService pHttpService) {
		mHttpService = pHttpService;
	}

	public void setApplicationACLChecker(AppACLCheckerImp pChecker) {
	}

	public void setRootModel(RootModelImpl pRootModel) {
	}

	/**
	 * Registers pServlet at its "path" property; "nitro.security" = "secure" refuses anonymous
	 * callers.
	 */
	public void addServlet(HttpServlet pServlet, Map<String, Object> pProperties) {
		final Object path = pProperties.get("path");
		final boolean secure = "secure".equals(pProperties.get("nitro.security"));
		if (mHttpService == null || path == null) {
			return;
		}
		try {
			mHttpService.registerServlet(path.toString(), new GuardedServlet(pServlet, secure), null, null);
		} catch (ServletException | NamespaceException ex) {
			throw new ServicesPlatformException(ex);
		}
	}

	private final class GuardedServlet extends HttpServlet {

		private static final long serialVersionUID = 1L;

		private final HttpServlet mTarget;
		private final boolean mSecure;

		GuardedServlet(HttpServlet pTarget, boolean pSecure) {
			mTarget = pTarget;
			mSecure = pSecure;
		}

		@Override
		public void init(ServletConfig pConfig) throws ServletException {
			super.init(pConfig);
			mTarget.init(pConfig);
		}

		@Override
		protected void service(HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException, IOException {
			if (mSecure && isAnonymous()) {
				throw new NoAccessSignal();
			}
			LocaleUtils.setRequestLocale(pRequest.getLocale());
			try {
				RESTEntryPoint.setCurrentUser(mBundleContext);
				mTarget.service(pRequest, pResponse);
			} finally {
				ThreadLocalStorage.clear(ThreadLocalStorage.ON_REQUEST_COMPLETE);
				LocaleUtils.setRequestLocale(null);
			}
		}

		@Override
		public void destroy() {
			mTarget.destroy();
		}

		private boolean isAnonymous() {
			final Session session = com.ibm.domino.osgi.core.context.ContextInfo.getUserSession();
			if (session == null) {
				return true;
			}
			try {
				return "Anonymous".equalsIgnoreCase(session.getEffectiveUserName());
			} catch (NotesException ex) {
				return true;
			}
		}
	}
}
