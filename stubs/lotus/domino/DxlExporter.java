// Stand-in for the host server's Java API (not its real code): exports notes as DXL text.
package lotus.domino;

public interface DxlExporter extends Base {

	String exportDxl(Document pDocument) throws NotesException;
}
