// Stand-in for the host server's Java API (not its real code): a cursor over the rows of a view.
package lotus.domino;

public interface ViewNavigator extends Base {
	ViewEntry getFirst() throws NotesException;
	ViewEntry getNext() throws NotesException;
	ViewEntry getLast() throws NotesException;
	ViewEntry getPrev() throws NotesException;
	ViewEntry getFirstDocument() throws NotesException;
	ViewEntry getNextDocument() throws NotesException;
	ViewEntry getNth(int pN) throws NotesException;
	ViewEntry getNextSibling() throws NotesException;
	void setCacheSize(int pSize) throws NotesException;
}
