// Stand-in for the host server's Java API (not its real code): imports DXL into a database, replacing the notes it names.
package lotus.domino.standin;

import lotus.domino.Database;
import lotus.domino.DxlImporter;
import lotus.domino.NotesException;
import lotus.domino.Session;

public class DxlImporterImpl implements DxlImporter {

	private int mDesignImportOption = Dxl.CREATE;
	private int mDocumentImportOption = Dxl.CREATE;

	public DxlImporterImpl(Session pSession) {
	}

	@Override
	public void setDesignImportOption(int pOption) throws NotesException {
		mDesignImportOption = pOption;
	}

	@Override
	public void importDxl(String pDxl, Database pDatabase) throws NotesException {
		Db db = pDatabase instanceof DatabaseImpl ? ((DatabaseImpl) pDatabase).getDb() : null;
		if (db == null || pDxl == null) {
			throw new NotesException(4522, "DXL importer operation failed: no database or no DXL");
		}
		try {
			Dxl.importDxl(pDxl, db, mDesignImportOption, mDocumentImportOption);
		} catch (Exception ex) {
			throw new NotesException(4522, "DXL importer operation failed: " + ex.getMessage());
		}
	}

	/**
	 * recycle does nothing here, whereas Domino's frees the native object.
	 */
	@Override
	public void recycle() throws NotesException {
	}
}
