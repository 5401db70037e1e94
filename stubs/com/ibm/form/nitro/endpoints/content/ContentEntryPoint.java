// Stand-in for the forms platform (not its real code): the org service serving application page content; base of the content-serving entry points.
package com.ibm.form.nitro.endpoints.content;

import com.ibm.form.nitro.endpoints.EndpointService;
import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.upgrade.ApplicationUpgrader;
import com.ibm.form.nitro.service.url.PageContent;
import com.ibm.form.nitro.util.FakeComponentContext;
import com.ibm.form.platform.service.framework.i18n.LocaleUtils;
import com.ibm.form.platform.service.osgi.MimeTypeRegistryImpl;
import com.ibm.freedom.service.application.generator.GeneratorManager;
import com.ibm.icu.util.ULocale;
import com.ibm.javax.ws.rs.core.Response;

public class ContentEntryPoint {

	protected GeneratorManager mGeneratorManager;
	protected NitroConfig mNitroConfig;

	public void setApplicationUpgrader(ApplicationUpgrader pApplicationUpgrader) {
	}

	public void setEndpointService(EndpointService pEndpointService) {
	}

	public void setGeneratorManager(GeneratorManager pGeneratorManager) {
		mGeneratorManager = pGeneratorManager;
	}

	public void setMIMETypeRegistry(MimeTypeRegistryImpl pRegistry) {
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
		mNitroConfig = pNitroConfig;
	}

	public void activate(FakeComponentContext pContext) {
	}

	protected boolean isUseRuntimeCSP() {
		return false;
	}

	protected boolean isStrictCSP() {
		return false;
	}

	/**
	 * The content of one page of an application; null when this entry point has none.
	 */
	protected PageContent getCMISPageContent(String pOrgId, String pVersion, String pAppId, String pPreviewUserId, String pEnv,
			ULocale pRequestedLocale, ULocale pActualLocale, ULocale pFallbackLocale, String pPath, String pURLCallback,
			String pNamespace, boolean pGZipSupported) {
		return null;
	}

	/**
	 * Answers a preview request with the page content of getCMISPageContent (in the request's
	 * locale), or 404 when there is none.
	 */
	protected Response getPreviewResponse(String pAppId, String pPreviewUserId, String pPath) {
		final ULocale locale = ULocale.forLocale(LocaleUtils.getRequestLocale());
		final PageContent content = getCMISPageContent(null, null, pAppId, pPreviewUserId, null, locale, locale, locale, pPath,
				null, null, false);
		if (content == null) {
			return Response.status(Response.Status.NOT_FOUND).build();
		}
		return Response.status(Response.Status.OK).entity(content).build();
	}
}
