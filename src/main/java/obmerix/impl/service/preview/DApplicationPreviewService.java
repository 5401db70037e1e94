/*
 * Removes an application's preview by deleting the Domino database whose file name NSFUtils
 * derives from the application's UID.
 */
package obmerix.impl.service.preview;

import com.ibm.form.nitro.service.model.IApplication;
import com.ibm.form.nitro.service.preview.ApplicationPreviewService;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;

import obmerix.util.NSFUtils;

import lotus.domino.Database;
import lotus.domino.NotesException;
import lotus.domino.Session;

public class DApplicationPreviewService extends ApplicationPreviewService{
		
	/**
	 * remove the app's preview database
	 * 
	 * @param pApp the application whose preview is removed
	 */
	@Override
	public void removeAllPreview( IApplication pApp ){
		Database db = null;
		String nsfName = NSFUtils.getPreviewAppFilename(pApp.getUid());
		Session session = NSFUtils.getSession(true);
		try {
			// The false argument turns off database creation, so a missing file gives null and the
			// removal is skipped.
			db = session.getDatabase(null, nsfName, false);
			if (db != null) {
				db.remove();
			}
		} catch (NotesException ex) {
			// Notes failures are rethrown unchecked, and the finally block still runs.
			throw new ServicesPlatformException(ex);
		} finally {
			// This runs on every path, so it is also handed null when no database was found.
			NSFUtils.safeRecycle(db);
		}
	}
}
