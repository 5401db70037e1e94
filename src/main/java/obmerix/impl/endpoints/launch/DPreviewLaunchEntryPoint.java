/*
 * Serves preview launch content from a fixed place under the storage root instead of the inherited
 * lookup. The file path is the storage root, then applications/p1/preview, then the app id, the
 * preview user id and the requested path. The built path is normalized and checked against the
 * preview folder and the per-user folder before any content object is made. An
 * IllegalArgumentException stops any request whose segments lead out of those folders.
 */
package obmerix.impl.endpoints.launch;

import com.ibm.form.nitro.endpoints.content.CMISPageContent;
import com.ibm.form.nitro.endpoints.launch.PreviewLaunchEntryPoint;
import com.ibm.form.nitro.service.storage.StorageFileFactory;
import com.ibm.form.nitro.service.url.PageContent;
import com.ibm.form.platform.service.rest.jaxrs.RESTEncodingEnum;
import com.ibm.icu.util.ULocale;

import java.nio.file.Path;
import java.nio.file.Paths;

public class DPreviewLaunchEntryPoint extends PreviewLaunchEntryPoint{
	/**
	 * Overridden to customize the path from where the preview content is served from.
	 */
	@Override
	protected PageContent getCMISPageContent(String pOrgId, String pVersion, String pAppId,
		     String pPreviewUserId, String pEnv, ULocale pRequestedLocale,
		     ULocale pActualLocale, ULocale pFallbackLocale, String pPath, String pURLCallback,
		     String pNamespace, boolean pGZipSupported) {
		

		  StringBuilder sb = new StringBuilder();
		  String rootPath = StorageFileFactory.getInstance().getRoot().getPath();
		  sb.append(rootPath);
		  
		  sb.append("/applications/p1/preview/");
		  sb.append(pAppId).append('/');
		  sb.append(pPreviewUserId).append('/');
		  sb.append(pPath);
		  
		  String previewRoot = rootPath + "/applications/p1/preview/";
		  String userRoot = previewRoot + pAppId + '/' + pPreviewUserId + '/';
		  // Two checks run here. The user folder must stay under the preview folder, which rejects
		  // an app or user id such as "..". The full path must stay under the user folder. With
		  // root /data, app a, user u and path ../../x, the path normalizes to
		  // /data/applications/p1/preview/x, which lies outside /data/applications/p1/preview/a/u,
		  // so this throws.
		  if (!isWithin(previewRoot, userRoot) || !isWithin(userRoot, sb.toString())) {
			  throw new IllegalArgumentException("Invalid preview path");
		  }
		   
		  PageContent result = new CMISPageContent(null, 
		                                           sb.toString(),
		                                           pRequestedLocale, 
		                                           pActualLocale, 
		                                           pFallbackLocale, 
		                                           pURLCallback, 
		                                           pNamespace, null, null, null, null, null, 
		                                           RESTEncodingEnum.NONE, 
		                                           false, //not precompiled 
		                                           null, null, 0,
		                                           mGeneratorManager, 
		                                           mNitroConfig, 
		                                           isUseRuntimeCSP(), 
		                                           isStrictCSP());
		  return result;
		}	

	/**
	 * Compares absolute, normalized paths by name elements, so /a/bc is not within /a/b; the work
	 * is done on the path strings and the files need not exist.
	 */
	private static boolean isWithin(String pBase, String pPath) {
		Path base = Paths.get(pBase).toAbsolutePath().normalize();
		Path target = Paths.get(pPath).toAbsolutePath().normalize();
		return target.startsWith(base);
	}

}
