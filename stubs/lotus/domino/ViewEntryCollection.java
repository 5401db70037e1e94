// Stand-in for the host server's Java API (not its real code): an ordered set of view rows.
package lotus.domino;

public interface ViewEntryCollection extends Base {
	int getCount() throws NotesException;
	ViewEntry getFirstEntry() throws NotesException;
	ViewEntry getLastEntry() throws NotesException;
	ViewEntry getNextEntry() throws NotesException;
	ViewEntry getNextEntry(ViewEntry pEntry) throws NotesException;
	ViewEntry getPrevEntry(ViewEntry pEntry) throws NotesException;
	ViewEntry getNthEntry(int pN) throws NotesException;
	void intersect(DocumentCollection pDocs, boolean pMaintainOrder) throws NotesException;
}
