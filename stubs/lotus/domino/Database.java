// Stand-in for the host server's Java API (not its real code): a database.
package lotus.domino;

import java.util.Vector;

/**
 * Unlike lotus.domino.Database of the public Java API, which declares many more methods
 * (getDocumentByURL and getAllUnreadDocuments, for example), this stub declares only those listed
 * here, so calls to any other method do not compile against it.
 */
public interface Database extends Base {
	int DBACL_AUTHOR = 3;
	String getFilePath() throws NotesException;
	String getFileName() throws NotesException;
	String getTitle() throws NotesException;
	void setTitle(String pTitle) throws NotesException;
	String getServer() throws NotesException;
	String getReplicaID() throws NotesException;
	DateTime getCreated() throws NotesException;
	boolean isOpen() throws NotesException;
	boolean open() throws NotesException;
	void remove() throws NotesException;
	Session getParent() throws NotesException;
	boolean isDelayUpdates() throws NotesException;
	void setDelayUpdates(boolean pDelay) throws NotesException;
	boolean isClusterReplication() throws NotesException;
	View getView(String pName) throws NotesException;
	Vector getViews() throws NotesException;
	Form getForm(String pName) throws NotesException;
	Vector getForms() throws NotesException;
	Agent getAgent(String pName) throws NotesException;
	Vector getAgents() throws NotesException;
	View createView(String pName, String pSelection) throws NotesException;
	View createView(String pName, String pSelection, View pTemplate) throws NotesException;
	Document createDocument() throws NotesException;
	Document getDocumentByUNID(String pUnid) throws NotesException;
	Document getDocumentByID(String pNoteId) throws NotesException;
	DocumentCollection getAllDocuments() throws NotesException;
	Document getProfileDocument(String pName, String pKey) throws NotesException;
	DocumentCollection createDocumentCollection() throws NotesException;
	DocumentCollection search(String pFormula, DateTime pSince, int pMax) throws NotesException;
	DocumentCollection FTSearch(String pQuery, int pMax) throws NotesException;
	boolean isFTIndexed() throws NotesException;
	void createFTIndex(int pOptions, boolean pRecreate) throws NotesException;
	void removeFTIndex() throws NotesException;
	DominoQuery createDominoQuery() throws NotesException;
	Database createFromTemplate(String pServer, String pPath, boolean pInherit) throws NotesException;
	ACL getACL() throws NotesException;
	Vector getManagers() throws NotesException;
	int queryAccess(String pName) throws NotesException;
	int queryAccessPrivileges(String pName) throws NotesException;
	Vector queryAccessRoles(String pName) throws NotesException;
}
