// Stand-in for the host server's Java API (not its real code): an agent of a database.
package lotus.domino;

public interface Agent extends Base {
	String getName() throws NotesException;
	String getComment() throws NotesException;
	boolean isWebAgent() throws NotesException;
	boolean isPublic() throws NotesException;
	boolean isActivatable() throws NotesException;
	boolean isEnabled() throws NotesException;
	void run() throws NotesException;
	int run(String pNoteId) throws NotesException;
}
