package obmerix;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.Callable;

import com.ibm.domino.osgi.core.context.ContextInfo;
import com.ibm.form.platform.service.framework.util.ThreadLocalStorage;

import host.Main;

/**
 * The program, started once for all tests as the start does: a temporary data directory and a free port.
 */
public final class Host {
	/**
	 * Guarded by the synchronized get.
	 */
	private static Main sMain;

	public static synchronized Main get() throws Exception {
		if (sMain == null) {
			int port;
			// Port 0 lets the system choose a free port; the socket is closed before start so the
			// program can bind it.
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			sMain = Main.start(Files.createTempDirectory("obmerix-test").toFile(), port);
		}
		return sMain;
	}

	/** Runs the work as a request of the given user does: in the user's session, then ends the request. */
	public static <T> T as(String pUser, Callable<T> pWork) throws Exception {
		get();
		ContextInfo.setUserSession(lotus.domino.standin.Server.get().openSession(pUser, false));
		try {
			return pWork.call();
		} finally {
			// Clears the request storage as the end of a request does, also when the work throws,
			// before the session is taken off.
			ThreadLocalStorage.clear(ThreadLocalStorage.ON_REQUEST_COMPLETE);
			ContextInfo.setUserSession(null);
		}
	}

	/** An HTTP request as the given user (null: no credentials); answers {status, body}. */
	public static String[] http(String pMethod, String pPath, String pUser, String pBody) throws Exception {
		// Paths starting with /run/ go to the server root; all others are put under /volt-apps.
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + get().getPort() + (pPath.startsWith("/run/") ? "" : "/volt-apps") + pPath).openConnection();
		con.setRequestMethod(pMethod);
		con.setRequestProperty("Accept", "application/json");
		if (pUser != null) {
			// Basic credentials with the password "x": for buser this encodes "buser:x".
			con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((pUser + ":x").getBytes(StandardCharsets.UTF_8)));
		}
		if (pBody != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = con.getOutputStream()) {
				out.write(pBody.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = con.getResponseCode();
		// For a status of 400 or more, the body is in the error stream; it may be null, hence the
		// check below.
		InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(body);
		}
		return new String[] { String.valueOf(status), body.toString(StandardCharsets.UTF_8) };
	}
}
