/*
 * Builds content-map records from files in platform storage rather than from stored rows. Both
 * lookups funnel a path into deriveContentMap, which resolves it under the storage root and copies
 * the file's path, length, MIME type and modification time into a new DContentMap.
 * getLocalesForContentMap reads the language of the deployed application source instead. The
 * create and delete methods do nothing, so records exist only as views of files.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IContentMap;
import com.ibm.form.nitro.datastore.model.IContentMapData;
import com.ibm.form.nitro.service.storage.IStorageFile;
import com.ibm.form.nitro.service.storage.StorageFileFactory;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.icu.util.ULocale;

import obmerix.Activator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DContentMapData implements IContentMapData
{
	@Override
	public IContentMap getContentMapByCMISPathByLatestVersion( String pOrganizationId, String pContentMapPath )
	{
		// Groovy files yield null unless the name ends with SimpleWorkflowController.groovy; e.g.
		// "x/Rules.groovy" gives null while "x/page.html" is derived from storage.
		if ( pContentMapPath.endsWith("SimpleWorkflowController.groovy") ||
			 !pContentMapPath.endsWith(".groovy") )
		{
			IContentMap cm = deriveContentMap( pContentMapPath );
			return cm;
		}
		else
		{
			return null;
		}
	}

	@Override
	public Iterator<IContentMap> getContentMapsIgnoreEncoding(
			String pOrgId,
			String pAppId,
			int pAppVersion,
			String pPath,
			int pEnv,
			String pLanguageTag )
	{
		// TODO handle language tag

		String appName = "_" + pAppId.replaceAll("-", "_");
		// Example: org "7", app "ab-cd", path "f.html" gives "applications/p7/_ab_cd/f.html".
		String rootRelativePath = "applications/p" + pOrgId + "/" + appName + "/" + pPath;
		List<IContentMap> maps = new ArrayList<IContentMap>();
		DContentMap map = deriveContentMap( rootRelativePath );
		maps.add( map );
		return maps.iterator();
	}

	private DContentMap deriveContentMap( String pPath )
	{
		// Only Groovy and application.xml paths lose the "/local/" prefix, e.g.
		// "/local/app/x.groovy" becomes "app/x.groovy"; any other path keeps it.
		if ( (pPath.endsWith(".groovy") || pPath.endsWith("application.xml")) && pPath.startsWith("/local/"))
			pPath = pPath.substring("/local/".length());

		StorageFileFactory factory = StorageFileFactory.getInstance();
		IStorageFile root = factory.getRoot();
		IStorageFile file = factory.createStorageFile(root, pPath);

		DContentMap map = new DContentMap();
		map.setPath( file.getPath() );
		map.setContentLength( (int) file.length() );
		map.setContentType(
				Activator.sMimeTypeRegistry.lookupMimeType(
						file.getName() != null ? file.getName().toLowerCase() : null ) );
		// The ETag is the modification time as a decimal string, so it changes whenever the file
		// is rewritten.
		map.setETag( "" + file.lastModified() );
		map.setCmisPath( file.getPath() );
		return map;
	}

	@Override
	public void createContentMap( IContentMap pContentMap )
	{
	}

	@Override
	public void deleteContentMapByAppId( String pOrgId, String pUid )
	{
	}

	@Override
	public void deleteContentMapByAppIdAndVersion( String pOrgId, String pUid, int pAppVersion )
	{
	}

	@Override
	public Iterator<String> getLocalesForContentMap(
			String pOrgId, String pAppId, int pAppVersion,
			String pPath, int pEnv )
	{
		ApplicationSource appSource = Activator.getApplicationSourceService().getDeployedSource( pOrgId, pAppId );
		String lang = appSource.getLang();
		if ( null == lang )
		{
			lang = "zzz";
		}
		else
		{
			// Reduced to its shortest equivalent BCP 47 tag, e.g. "en-Latn-US" becomes "en".
			lang = ULocale.minimizeSubtags( ULocale.forLanguageTag( lang )).toLanguageTag();
		}
		List<String> locales = new ArrayList<String>();
		locales.add( lang );

		return locales.iterator();
	}
}
