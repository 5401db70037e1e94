/*
 * Lists an application's preview folders, one per entry found in its preview directory under the
 * repository root. Before listing, it calls NSFUtils.getDDBManager with the normalized application
 * name and discards the result.
 */
package obmerix.impl.service.preview;

import com.ibm.form.nitro.service.preview.ApplicationPreviewConfig;
import com.ibm.form.nitro.service.storage.IStorageFile;
import com.ibm.form.nitro.service.storage.StorageFileFactory;

import obmerix.util.NSFUtils;

import java.util.ArrayList;
import java.util.List;

public class DApplicationPreviewConfig extends ApplicationPreviewConfig {

	public DApplicationPreviewConfig() {
		super();
	}
	
	@Override
	public List<IStorageFile> getApplicationPreviewDirs( String pOrgId, String pAppName ){
		// The path combines the preview base, "/p1/preview/" and the raw application name, so an
		// application named Sales gives <base>/p1/preview/Sales. The normalized name is used only
		// for the manager call.
		IStorageFile lAppPreviewDir = StorageFileFactory.getInstance().createStorageFile( mConfig.getRepositoryRoot(), mAppPreviewBase + "/p1/preview" + "/" + pAppName);
		List<IStorageFile> lPreviewFolders = new ArrayList<IStorageFile>();
		
		String tdb = null;
		tdb = NSFUtils.normalizeAppName(pAppName);
		NSFUtils.getDDBManager(tdb, true, tdb, true, true);
		IStorageFile[] lUserFolders = lAppPreviewDir.listStorageFiles();
		// If the listing returns null, the method returns an empty list rather than null.
		if( lUserFolders != null ){
			for( IStorageFile lUserFolder : lUserFolders ){
				lPreviewFolders.add( lUserFolder );
			}
		}
		return lPreviewFolders;
	}
}
