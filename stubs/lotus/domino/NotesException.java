// Stand-in for the host server's Java API (not its real code): the checked error of every API call.
package lotus.domino;

public class NotesException extends Exception {
	public int id;

	public NotesException(int pId, String pText) {
		super(pText);
		id = pId;
	}
}
