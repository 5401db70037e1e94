// Stand-in for the host server's Java API (not its real code): a row of a view (document or category).
package lotus.domino;

import java.util.Vector;

public interface ViewEntry extends Base {
	Document getDocument() throws NotesException;
	Vector getColumnValues() throws NotesException;
	String getUniversalID() throws NotesException;
	String getNoteID() throws NotesException;
	boolean isCategory() throws NotesException;
	boolean isValid() throws NotesException;
	int getIndentLevel() throws NotesException;
	int getChildCount() throws NotesException;
}
