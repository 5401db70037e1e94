// Stand-in for the forms platform (not its real code): page content held as a file of the storage file system, written to the browser as it is.
package com.ibm.form.nitro.endpoints.content;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.storage.StorageFileFactory;
import com.ibm.form.nitro.service.url.PageContent;
import com.ibm.form.platform.service.rest.jaxrs.RESTEncodingEnum;
import com.ibm.freedom.service.application.generator.GeneratorManager;
import com.ibm.icu.util.ULocale;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import javax.servlet.http.HttpServletResponse;

public class CMISPageContent extends PageContent {

	private final String mPath;

	public CMISPageContent(String pOrgId, String pPath, ULocale pRequestedLocale, ULocale pActualLocale, ULocale pFallbackLocale,
			String pURLCallback, String pNamespace, String pArg8, String pArg9, String pArg10, String pArg11, String pArg12,
			RESTEncodingEnum pEncoding, boolean pPrecompiled, String pArg15, String pArg16, long pArg17,
			GeneratorManager pGeneratorManager, NitroConfig pNitroConfig, boolean pUseRuntimeCSP, boolean pStrictCSP) {
		mPath = pPath;
	}

	/**
	 * Writes the file at the content's path with the given status; false when there is no such
	 * file.
	 */
	public boolean write(HttpServletResponse pResponse, int pStatus) throws IOException {
		final StorageFileFactory factory = StorageFileFactory.getInstance();
		if (factory == null || mPath == null) {
			return false;
		}
		InputStream in;
		try {
			in = factory.createStorageFileInputStream(factory.createStorageFile(mPath));
		} catch (RuntimeException ex) {
			return false;
		}
		if (in == null) {
			return false;
		}
		final byte[] bytes;
		try {
			bytes = in.readAllBytes();
		} finally {
			in.close();
		}
		final String type = URLConnection.guessContentTypeFromName(mPath);
		pResponse.setStatus(pStatus);
		pResponse.setContentType(type == null ? "application/octet-stream" : type);
		pResponse.setContentLength(bytes.length);
		pResponse.getOutputStream().write(bytes);
		return true;
	}
}
