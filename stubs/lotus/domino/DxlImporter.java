// Stand-in for the host server's Java API (not its real code): imports DXL text into a database.
package lotus.domino;

public interface DxlImporter extends Base {

	void setDesignImportOption(int pOption) throws NotesException;

	void importDxl(String pDxl, Database pDatabase) throws NotesException;
}
