// Stand-in for the host server's Java API (not its real code): a file attached to a rich text item.
package lotus.domino;

public interface EmbeddedObject extends Base {
	int EMBED_ATTACHMENT = 1454;
	int getType() throws NotesException;
	String getName() throws NotesException;
	int getFileSize() throws NotesException;
	java.io.InputStream getInputStream() throws NotesException;
	void remove() throws NotesException;
}
