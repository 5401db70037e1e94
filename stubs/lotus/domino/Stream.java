// Stand-in for the host server's Java API (not its real code): a byte stream for MIME content.
package lotus.domino;

public interface Stream extends Base {
	void setContents(java.io.InputStream pIn) throws NotesException;
	void setContents(java.io.Reader pIn) throws NotesException;
	int writeText(String pText) throws NotesException;
	int writeText(String pText, int pEol) throws NotesException;
	byte[] read() throws NotesException;
	void setPosition(int pPosition) throws NotesException;
	void close() throws NotesException;
}
