// Stand-in for the host server's start (not its real code): starts the OSGi framework, the stand-in
// server and a Jetty web container, then installs and starts the project's bundle, as the host does.
package host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.osgi.service.http.HttpContext;
import org.osgi.service.http.HttpService;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ibm.domino.osgi.core.context.ContextInfo;
import com.ibm.xsp.acl.NoAccessSignal;

import lotus.domino.Session;

/**
 * Settings (system properties): obmerix.port (default 8080), obmerix.data (default a fresh temporary folder).
 */
public class Main {
	private final Server mJetty;
	private final ServletContextHandler mContext;
	private final Framework mFramework;
	private final Bundle mBundle;
	private final int mPort;

	private Main(File pDataDir, int pPort) throws Exception {
		lotus.domino.standin.Server.start(pDataDir);
		mJetty = new Server();
		ServerConnector connector = new ServerConnector(mJetty);
		connector.setHost("127.0.0.1");
		connector.setPort(pPort);
		mJetty.addConnector(connector);
		mContext = new ServletContextHandler(ServletContextHandler.SESSIONS);
		mContext.addFilter(new FilterHolder(new SignIn()), "/*", java.util.EnumSet.of(DispatcherType.REQUEST));
		mJetty.setHandler(mContext);
		mJetty.start();
		mPort = connector.getLocalPort();

		Map<String, String> config = new HashMap<String, String>();
		config.put("org.osgi.framework.bootdelegation", "*");
		config.put("osgi.parentClassloader", "fwk");
		config.put("org.osgi.framework.storage", Files.createTempDirectory("osgi").toString());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		mFramework = new EquinoxFactory().newFramework(config);
		mFramework.start();
		Dictionary<String, Object> props = new Hashtable<String, Object>();
		props.put("service.pid", "ibm.fsp.HttpService");
		mFramework.getBundleContext().registerService(HttpService.class, new JettyHttpService(), props);

		URL location = obmerix.Activator.class.getProtectionDomain().getCodeSource().getLocation();
		mBundle = mFramework.getBundleContext().installBundle("reference:" + location);
		mBundle.start();
		registerPluginServlets();
	}

	public static Main start(File pDataDir, int pPort) throws Exception {
		return new Main(pDataDir, pPort);
	}

	public int getPort() {
		return mPort;
	}

	public Bundle getBundle() {
		return mBundle;
	}

	public void stop() throws Exception {
		mBundle.stop();
		mFramework.stop();
		mFramework.waitForStop(10000);
		mJetty.stop();
	}

	/** The servlets that the bundle's plugin.xml declares, at their aliases. */
	private void registerPluginServlets() throws Exception {
		URL pluginXml = mBundle.getEntry("plugin.xml");
		try (InputStream in = pluginXml.openStream()) {
			NodeList servlets = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("servlet");
			for (int i = 0; i < servlets.getLength(); i++) {
				Element servlet = (Element) servlets.item(i);
				Servlet instance = (Servlet) mBundle.loadClass(servlet.getAttribute("class")).getDeclaredConstructor().newInstance();
				mContext.addServlet(new ServletHolder(instance), servlet.getAttribute("alias") + "/*");
			}
		}
	}

	/** Sign-in is not rebuilt: the HTTP Basic user name (short, common or full name) picks a person of names.nsf; no credentials is Anonymous. */
	private static class SignIn implements Filter {
		public void init(FilterConfig pConfig) {
		}

		public void doFilter(ServletRequest pRequest, ServletResponse pResponse, FilterChain pChain) throws IOException, ServletException {
			Session session = lotus.domino.standin.Server.get().openSession(userName((HttpServletRequest) pRequest), false);
			ContextInfo.setUserSession(session);
			try {
				pChain.doFilter(pRequest, pResponse);
			} catch (NoAccessSignal ex) {
				// The host asks for a sign-in.
				((HttpServletResponse) pResponse).setHeader("WWW-Authenticate", "Basic realm=\"obmerix\"");
				((HttpServletResponse) pResponse).sendError(401);
			} finally {
				ContextInfo.setUserSession(null);
			}
		}

		public void destroy() {
		}

		private static String userName(HttpServletRequest pRequest) {
			String auth = pRequest.getHeader("Authorization");
			if (auth == null || !auth.startsWith("Basic ")) {
				return "Anonymous";
			}
			String user = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
			return user.contains(":") ? user.substring(0, user.indexOf(':')) : user;
		}
	}

	private class JettyHttpService implements HttpService {
		public void registerServlet(String pAlias, Servlet pServlet, Dictionary pInitParams, HttpContext pContext) {
			mContext.addServlet(new ServletHolder(pServlet), pAlias + "/*");
		}

		/**
		 * Empty here, whereas an OSGi HttpService serves the named resources under the alias, so
		 * nothing is served for them.
		 */
		public void registerResources(String pAlias, String pName, HttpContext pContext) {
		}

		/**
		 * Empty here, whereas an OSGi HttpService removes the alias's registration, so servlets
		 * stay mapped until Jetty stops.
		 */
		public void unregister(String pAlias) {
		}

		/**
		 * Returns null, whereas an OSGi HttpService returns a default HttpContext.
		 */
		public HttpContext createDefaultHttpContext() {
			return null;
		}
	}

	public static void main(String[] pArgs) throws Exception {
		String data = System.getProperty("obmerix.data");
		File dataDir = data != null ? new File(data) : Files.createTempDirectory("obmerix-data").toFile();
		Main main = start(dataDir, Integer.getInteger("obmerix.port", 8080));
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				main.stop();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}));
		System.out.println("Listening on http://127.0.0.1:" + main.getPort() + " (data directory " + dataDir + ")");
		main.mJetty.join();
	}
}
