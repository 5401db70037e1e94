/*
 * Buffers everything written in an in-memory cache and persists it only on close. Close stores the
 * bytes as file data on the storage file's note, titles the note with the Domino file name,
 * updates it and marks the file as existing. Write failures surface as the unchecked
 * ServicesPlatformException.
 */
package obmerix.impl.storagefile;

import com.ibm.commons.util.io.ByteStreamCache;
import com.ibm.designer.domino.napi.NotesAPIException;
import com.ibm.designer.domino.napi.NotesNote;
import com.ibm.designer.domino.napi.design.FileAccess;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;

import java.io.IOException;
import java.io.OutputStream;

public class DOutputStream extends OutputStream {
	protected DStorageFile dFile;
	/**
	 * Holds every written byte until close; nothing reaches the note earlier.
	 */
	protected ByteStreamCache bsc = null;
	
	public DOutputStream(DStorageFile dFileParam) {
		this.dFile = dFileParam;
		this.bsc = new ByteStreamCache();
	}
	
	@Override
	public void write(int b) {
		try {
			bsc.write(b);
		} catch(IOException ex) {
			throw new ServicesPlatformException(ex);
		}
	}
	
	@Override
	public void write(byte[] b) {
		try {
			bsc.write(b);
		} catch(IOException ex) {
			throw new ServicesPlatformException(ex);
		}
	}
	
	@Override
	public void write(byte[] b, int off, int len) {
		try {
			bsc.write(b, off, len);
		} catch(IOException ex) {
			throw new ServicesPlatformException(ex);
		}
	}
	
	
	@Override
	public void close() {
		NotesNote fileNote = dFile.getFileNote(true);
		String fileName = dFile.getDominoFileName();
		
		try {
			
			// An empty stream saves no data, but the note is still titled, updated and marked
			// existing.
			if(bsc.getLength() > 0) {
				FileAccess.saveData(fileNote, fileName, bsc.toByteArray());
			}
	
			fileNote.setItemText("$TITLE", fileName);
			fileNote.update();
			fileNote.recycle();
			dFile.setExists(true);
		} catch (NotesAPIException ex) {
			throw new ServicesPlatformException(ex);
		}
	}
}
