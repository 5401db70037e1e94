// Stand-in for the host server's Java API (not its real code): the list of databases on a server.
package lotus.domino;

public interface DbDirectory extends Base {
	int DATABASE = 1247;
	int TEMPLATE = 1248;
	Database getFirstDatabase(int pType) throws NotesException;
	Database getNextDatabase() throws NotesException;
	Database openDatabaseByReplicaID(String pReplicaId) throws NotesException;
}
