// Stand-in for the host server's Java API (not its real code): a header of a MIME entity.
package lotus.domino;

public interface MIMEHeader extends Base {
	String getHeaderName() throws NotesException;
	String getHeaderValAndParams(boolean pFolded, boolean pDecoded) throws NotesException;
	boolean setHeaderVal(String pValue) throws NotesException;
	boolean setHeaderValAndParams(String pValue) throws NotesException;
	boolean setParamVal(String pName, String pValue) throws NotesException;
	boolean addValText(String pText) throws NotesException;
	void remove() throws NotesException;
}
