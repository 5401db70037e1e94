// Stand-in for the host server's Java API (not its real code): a user, group or server name.
package lotus.domino;

public interface Name extends Base {
	String getCanonical() throws NotesException;
	String getAbbreviated() throws NotesException;
	String getCommon() throws NotesException;
	String getOrganization() throws NotesException;
	String getOrgUnit1() throws NotesException;
	String getOrgUnit2() throws NotesException;
	String getOrgUnit3() throws NotesException;
	String getOrgUnit4() throws NotesException;
	String getCountry() throws NotesException;
	boolean isHierarchical() throws NotesException;
}
