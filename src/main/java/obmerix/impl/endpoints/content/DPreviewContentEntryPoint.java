/*
 * Serves preview page content from files kept under the storage root, in a folder for each
 * application and preview user, by building that path and wrapping it in a CMISPageContent
 * together with the request's locales, callback and namespace.
 */
package obmerix.impl.endpoints.content;

import com.ibm.form.nitro.endpoints.content.CMISPageContent;
import com.ibm.form.nitro.endpoints.content.PreviewContentEntryPoint;
import com.ibm.form.nitro.service.storage.StorageFileFactory;
import com.ibm.form.nitro.service.url.PageContent;
import com.ibm.form.platform.service.rest.jaxrs.RESTEncodingEnum;
import com.ibm.icu.util.ULocale;

public class DPreviewContentEntryPoint extends PreviewContentEntryPoint {

	@Override
	protected PageContent getCMISPageContent(String pOrgId, String pVersion, String pAppId, String pPreviewUserId, 
			String pEnv, ULocale pRequestedLocale, ULocale pActualLocale, ULocale pFallbackLocale, String pPath, String pURLCallback, 
			String pNamespace, boolean pGZipSupported) {
		
		StringBuilder sb = new StringBuilder();
		// For root "/data", app "a1", user "u7" and path "img/x.png", the result is
		// "/data/applications/p1/preview/a1/u7/img/x.png"; pPath is appended as given.
		String rootPath = StorageFileFactory.getInstance().getRoot().getPath();
		sb.append(rootPath);
		sb.append("/applications/p1/preview/");
		sb.append(pAppId).append('/');
		sb.append(pPreviewUserId).append('/');
		sb.append(pPath);

		// Generator manager, configuration and both CSP flags come from the inherited endpoint.
		PageContent result = new CMISPageContent(
				null,
				sb.toString(),
				pRequestedLocale,
				pActualLocale,
				pFallbackLocale,
				pURLCallback,
				pNamespace,
				null,
				null,
				null,
				null, 
				null,  
				RESTEncodingEnum.NONE,
				false, 
				null, 
				null,
				0,
				mGeneratorManager,
				mNitroConfig,
				isUseRuntimeCSP(),
				isStrictCSP());	
		
	
		return result;
	}
}
