// Stand-in for the host server's Java API (not its real code): the access control list of a database.
package lotus.domino;

import java.util.Vector;

public interface ACL extends Base {
	int LEVEL_NOACCESS = 0;
	int LEVEL_READER = 2;
	int LEVEL_AUTHOR = 3;
	int LEVEL_EDITOR = 4;
	int LEVEL_DESIGNER = 5;
	int LEVEL_MANAGER = 6;
	int PRIV_CREATE_DOCS = 1;
	int PRIV_DELETE_DOCS = 2;
	int PRIV_READ_PUBLIC_DOCS = 64;
	ACLEntry getFirstEntry() throws NotesException;
	ACLEntry getNextEntry() throws NotesException;
	ACLEntry createACLEntry(String pName, int pLevel) throws NotesException;
	void removeACLEntry(String pName) throws NotesException;
	Vector getRoles() throws NotesException;
	void addRole(String pRole) throws NotesException;
	void setInternetLevel(int pLevel) throws NotesException;
	void save() throws NotesException;
}
