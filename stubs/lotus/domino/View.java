// Stand-in for the host server's Java API (not its real code): a view of a database.
package lotus.domino;

import java.util.Vector;

public interface View extends Base {
	void refresh() throws NotesException;
	void setAutoUpdate(boolean pAutoUpdate) throws NotesException;
	String getName() throws NotesException;
	void setName(String pName) throws NotesException;
	Vector getAliases() throws NotesException;
	void setAliases(String pAlias) throws NotesException;
	boolean isCategorized() throws NotesException;
	int getRowLines() throws NotesException;
	Vector getColumns() throws NotesException;
	ViewColumn getColumn(int pPosition) throws NotesException;
	int getColumnCount() throws NotesException;
	Vector getColumnNames() throws NotesException;
	ViewColumn createColumn() throws NotesException;
	ViewColumn createColumn(int pPosition, String pTitle, String pFormula) throws NotesException;
	ViewColumn copyColumn(ViewColumn pColumn, int pPosition) throws NotesException;
	void removeColumn(int pPosition) throws NotesException;
	void removeColumn(String pItemName) throws NotesException;
	void setProhibitDesignRefresh(boolean pProhibit) throws NotesException;
	void resortView(String pColumn) throws NotesException;
	void resortView(String pColumn, boolean pAscending) throws NotesException;
	Document getFirstDocument() throws NotesException;
	Document getNextDocument(Document pDoc) throws NotesException;
	Document getDocumentByKey(Object pKey) throws NotesException;
	Document getDocumentByKey(Object pKey, boolean pExact) throws NotesException;
	DocumentCollection getAllDocumentsByKey(Object pKey) throws NotesException;
	DocumentCollection getAllDocumentsByKey(Object pKey, boolean pExact) throws NotesException;
	ViewEntry getEntryByKey(Object pKey) throws NotesException;
	ViewEntry getEntryByKey(Object pKey, boolean pExact) throws NotesException;
	ViewEntryCollection getAllEntriesByKey(Object pKey) throws NotesException;
	ViewEntryCollection getAllEntriesByKey(Object pKey, boolean pExact) throws NotesException;
	ViewEntryCollection getAllEntries() throws NotesException;
	ViewNavigator createViewNav() throws NotesException;
	ViewNavigator createViewNavFromCategory(String pCategory) throws NotesException;
	int FTSearch(String pQuery, int pMax) throws NotesException;
	Database getParent() throws NotesException;
}
