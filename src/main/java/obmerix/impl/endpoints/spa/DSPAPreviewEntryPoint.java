/*
 * Serves SPA preview content from a location built under the storage root, in place of the
 * inherited lookup. The app id, the preview user id and the requested path are appended in that
 * order. The joined path is normalized and must stay inside both the shared preview folder and
 * that user's folder. If it leaves either one, an IllegalArgumentException is thrown before the
 * CMISPageContent is created.
 */
package obmerix.impl.endpoints.spa;

import com.ibm.form.nitro.endpoints.content.CMISPageContent;
import com.ibm.form.nitro.endpoints.spa.SPAPreviewEntryPoint;
import com.ibm.form.nitro.service.storage.StorageFileFactory;
import com.ibm.form.nitro.service.url.PageContent;
import com.ibm.form.platform.service.rest.jaxrs.RESTEncodingEnum;
import com.ibm.icu.util.ULocale;

import java.nio.file.Path;
import java.nio.file.Paths;

public class DSPAPreviewEntryPoint extends SPAPreviewEntryPoint{

	/**
	 * Overridden to customize the path from where the preview content is served from.
	 */
	// path for preview is applications/p1/preview/<appId>/<previewUserId>/<pPath>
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
		  // The first check rejects app or user ids that climb out of the preview folder. The
		  // second rejects request paths that climb out of the user folder. For root /r, app a,
		  // user u and path x/../../v/y, the path normalizes to /r/applications/p1/preview/a/v/y,
		  // which is not under /r/applications/p1/preview/a/u, so the request fails.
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
	 * Both paths are made absolute and normalized first, so ".." segments are resolved before
	 * startsWith compares whole name elements; /p/ab is therefore not within /p/a.
	 */
	private static boolean isWithin(String pBase, String pPath) {
		Path base = Paths.get(pBase).toAbsolutePath().normalize();
		Path target = Paths.get(pPath).toAbsolutePath().normalize();
		return target.startsWith(base);
	}
	
}
