// Stand-in for the host server's Java API (not its real code): exports a note (a form or subform design note) as DXL.
package lotus.domino.standin;

import lotus.domino.Document;
import lotus.domino.DxlExporter;
import lotus.domino.NotesException;
import lotus.domino.Session;

public class DxlExporterImpl implements DxlExporter {

	public DxlExporterImpl(Session pSession) {
	}

	@Override
	public String exportDxl(Document pDocument) throws NotesException {
		if (!(pDocument instanceof DocumentImpl)) {
			throw new NotesException(4005, "DXL exporter: no document to export");
		}
		return Dxl.exportNote(((DocumentImpl) pDocument).cur());
	}

	@Override
	public void recycle() throws NotesException {
	}
}
