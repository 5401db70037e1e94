/*
 * Buffered stream variant that, on close, stores the bytes as text in an item of the file's
 * preference profile document instead of in a file note.
 */
package obmerix.impl.storagefile;

import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;

import obmerix.util.NSFUtils;

import lotus.domino.Document;
import lotus.domino.NotesException;

public class DPOutputStream extends DOutputStream {
	public DPOutputStream(DStorageFile pDFileParam) {
		super(pDFileParam);
	}
	
	@Override
	public void close() {
		DPStorageFile dpFile = (DPStorageFile)dFile;
		Document profileDoc = dpFile.getPreferenceDocument();
		String itemName = dpFile.getPreferenceItemName();
		
		try {
			
				if(bsc.getLength() > 0) {
					// Bytes are decoded with the platform default charset; an empty buffer leaves
					// the item untouched, though the document is still saved.
					String itemText = new String(bsc.toByteArray());
					profileDoc.replaceItemValue(itemName, itemText);
				}
		
				profileDoc.save();
				dpFile.setExists(true);
			
		 } catch (NotesException ex) {
				throw new ServicesPlatformException(ex);
		 } finally {
			 NSFUtils.safeRecycle(profileDoc);
		 }
	}
}
