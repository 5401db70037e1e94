// Stand-in for the host server's designer API (not its real code): exports a note as DXL.
package com.ibm.designer.domino.napi.dxl;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.ibm.designer.domino.napi.NotesAPIException;
import com.ibm.designer.domino.napi.NotesDatabase;
import com.ibm.designer.domino.napi.NotesNote;

import lotus.domino.standin.Dxl;

public class DXLExporter {

	public DXLExporter(NotesDatabase pDb) {
	}

	public void open() throws NotesAPIException {
	}

	public void exportNote(OutputStream pOut, NotesNote pNote) throws NotesAPIException {
		try {
			pOut.write(Dxl.exportNote(pNote.getNote()).getBytes(StandardCharsets.UTF_8));
		} catch (IOException ex) {
			throw new NotesAPIException(ex.toString());
		}
	}

	public void recycle() throws NotesAPIException {
	}
}
