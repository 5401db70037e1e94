// Stand-in for the forms platform (not its real code): static entry to the host's per-thread setup.
package com.ibm.form.nitro.util.thread;

public class ThreadUtils {
	private static volatile IThreadUtilsImpl sImpl;

	public static void setImpl(IThreadUtilsImpl pImpl) {
		sImpl = pImpl;
	}

	public static IThreadUtilsImpl getInstance() {
		return sImpl;
	}

	public static void initThread() {
		IThreadUtilsImpl impl = sImpl;
		if (impl != null) {
			impl.initThread();
		}
	}

	public static void termThread() {
		IThreadUtilsImpl impl = sImpl;
		if (impl != null) {
			impl.termThread();
		}
	}

	public static Object getSession() {
		IThreadUtilsImpl impl = sImpl;
		return impl == null ? null : impl.getSession();
	}
}
