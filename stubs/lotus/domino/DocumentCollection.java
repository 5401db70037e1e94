// Stand-in for the host server's Java API (not its real code): a collection of documents.
package lotus.domino;

public interface DocumentCollection extends Base {
	int getCount() throws NotesException;
	Document getFirstDocument() throws NotesException;
	Document getNextDocument(Document pDoc) throws NotesException;
	Document getNextDocument() throws NotesException;
	void addDocument(Document pDoc) throws NotesException;
	void removeAll(boolean pForce) throws NotesException;
	Database getParent() throws NotesException;
}
