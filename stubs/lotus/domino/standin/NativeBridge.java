// Stand-in for the host server's native C API (not its real code): lets the native library `notes` delete databases of the stand-in server.
package lotus.domino.standin;

import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

final class NativeBridge {
	private static final Logger sLog = Logger.getLogger(NativeBridge.class.getName());
	private static final short ERR_NO_DATABASE = 0x0103;

	public interface DeleteCallback extends Callback {
		short invoke(Pointer pPath, int pLength);
	}

	public interface NotesLibrary extends Library {
		void standin_set_delete_callback(DeleteCallback pCallback);
	}

	// kept so that the callback is not collected while the library holds it
	private static NotesLibrary sLibrary;
	private static DeleteCallback sDelete;

	private NativeBridge() {
	}

	/** Hands the delete callback to the native library; a missing library is only logged. */
	static synchronized void register() {
		if (sLibrary != null) {
			return;
		}
		try {
			NotesLibrary lib = Native.load("notes", NotesLibrary.class);
			DeleteCallback cb = (pPath, pLength) -> delete(new String(pPath.getByteArray(0, pLength), Charset.defaultCharset()));
			lib.standin_set_delete_callback(cb);
			sDelete = cb;
			sLibrary = lib;
		} catch (Throwable t) {
			sLog.log(Level.WARNING, "Native library 'notes' not loaded (set jna.library.path): databases cannot be deleted natively", t);
		}
	}

	static short delete(String pPath) {
		Server s = Server.get();
		if (s == null || s.getDb(pPath) == null) {
			return ERR_NO_DATABASE;
		}
		return s.removeDb(pPath) ? 0 : ERR_NO_DATABASE;
	}
}
