// Stand-in for the host server's Java API (not its real code): a reference (image, link) found when rich text is converted to HTML.
package lotus.domino;

public interface HTMLReference extends Base {
	String getFileName() throws NotesException;
	String getURL() throws NotesException;
	int getCommandID() throws NotesException;
	void extractFile(String pPath) throws NotesException;
}
