// Stand-in for the host server's Java API (not its real code): a query in the document query language.
package lotus.domino;

public interface DominoQuery extends Base {
	DocumentCollection execute(String pQuery) throws NotesException;
	String explain(String pQuery) throws NotesException;
	void setMaxScanDocs(int pMax) throws NotesException;
	void setMaxScanEntries(int pMax) throws NotesException;
	void setRebuildDesignCatalog(boolean pRebuild) throws NotesException;
}
