// Stand-in for the host server's Java API (not its real code): an entry of an access control list.
package lotus.domino;

public interface ACLEntry extends Base {
	int TYPE_PERSON = 1;
	String getName() throws NotesException;
	int getLevel() throws NotesException;
	void setLevel(int pLevel) throws NotesException;
	void setUserType(int pType) throws NotesException;
	void setServer(boolean pServer) throws NotesException;
	void enableRole(String pRole) throws NotesException;
	void disableRole(String pRole) throws NotesException;
	void setCanCreateDocuments(boolean pFlag) throws NotesException;
	void setCanDeleteDocuments(boolean pFlag) throws NotesException;
}
