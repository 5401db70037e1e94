// Stand-in for the host server's Java API (not its real code): the server's directory (names.nsf) for lookups.
package lotus.domino;

import java.util.Vector;

public interface Directory extends Base {
	void setSearchAllDirectories(boolean pFlag) throws NotesException;
	void setGroupAuthorizationOnly(boolean pFlag) throws NotesException;
	void setLimitMatches(boolean pFlag) throws NotesException;
	DirectoryNavigator lookupNames(String pView, Vector pNames, Vector pItems, boolean pPartialMatches) throws NotesException;
}
