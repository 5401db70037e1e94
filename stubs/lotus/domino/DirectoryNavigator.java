// Stand-in for the host server's Java API (not its real code): the result of a directory lookup.
package lotus.domino;

import java.util.Vector;

public interface DirectoryNavigator extends Base {
	String findFirstName() throws NotesException;
	String findNextName() throws NotesException;
	boolean isNameLocated() throws NotesException;
	boolean findFirstMatch() throws NotesException;
	boolean findNextMatch() throws NotesException;
	boolean isMatchLocated() throws NotesException;
	Vector getFirstItemValue() throws NotesException;
	Vector getNextItemValue() throws NotesException;
	String getCurrentItem() throws NotesException;
}
