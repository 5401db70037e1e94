// Stand-in for the host server's designer API (not its real code): imports DXL notes into a database.
package com.ibm.designer.domino.napi.dxl;

import java.nio.charset.StandardCharsets;

import com.ibm.designer.domino.napi.NotesAPIException;
import com.ibm.designer.domino.napi.NotesDatabase;

import lotus.domino.standin.Dxl;

public class DXLImporter {

	public static final int DXLIMPORTOPTION_REPLACE_ELSE_IGNORE = 5;

	private final NotesDatabase mDb;

	public DXLImporter(NotesDatabase pDb) {
		mDb = pDb;
	}

	public void open() throws NotesAPIException {
	}

	public void importNote(byte[] pDxl, int pDesignOption, boolean pReplaceDbProperties, int pDocumentOption,
			boolean pAclImport, boolean pExitOnFirstFatal) throws NotesAPIException {
		try {
			Dxl.importDxl(new String(pDxl, StandardCharsets.UTF_8), mDb.getDb(), pDesignOption, pDocumentOption);
		} catch (Exception ex) {
			throw new NotesAPIException(ex.toString());
		}
	}

	public void recycle() throws NotesAPIException {
	}
}
