// Stand-in for the host server's Java API (not its real code): the root of every API object.
package lotus.domino;

public interface Base {
	void recycle() throws NotesException;
}
