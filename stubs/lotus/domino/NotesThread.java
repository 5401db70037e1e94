// Stand-in for the host server's Java API (not its real code): per-thread initialisation of the API.
package lotus.domino;

public class NotesThread extends Thread {
	/**
	 * Empty in this stub; Domino needs it on a thread before any API call there.
	 */
	public static void sinitThread() {
	}

	public static void stermThread() {
	}
}
