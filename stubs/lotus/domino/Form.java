// Stand-in for the host server's Java API (not its real code): a form of a database.
package lotus.domino;

import java.util.Vector;

public interface Form extends Base {
	String getName() throws NotesException;
	Vector getAliases() throws NotesException;
	Vector getFields() throws NotesException;
	int getFieldType(String pName) throws NotesException;
}
