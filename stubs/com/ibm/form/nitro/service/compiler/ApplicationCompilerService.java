// Stand-in for the forms platform (not its real code): the application "compiled" service: compiles application source into runnable applications.
package com.ibm.form.nitro.service.compiler;

import java.io.IOException;
import java.net.URI;
import java.util.Dictionary;
import java.util.Hashtable;

import com.ibm.form.builder.service.events.IEventEmitter;
import com.ibm.form.nitro.endpoints.EndpointService;
import com.ibm.form.nitro.generic.widget.GenericWidgetCatalog;
import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.generator.IDataModelGenerator;
import com.ibm.form.nitro.service.model.IApplication;
import com.ibm.form.nitro.service.model.IApplicationSourceService;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.impl.FormulasService;
import com.ibm.form.nitro.service.services.impl.ServiceManagerImpl;
import com.ibm.form.nitro.service.source.ISourceParser;
import com.ibm.form.nitro.util.FakeComponentContext;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;
import com.ibm.freedom.service.application.generator.GeneratorManager;
import com.ibm.freedom.service.application.generator.RuleJSONGenerator;

public class ApplicationCompilerService {
	protected static Log sLog = LogFactory.getLog(ApplicationCompilerService.class);

	protected IApplicationSourceService mApplicationSourceService;
	private volatile Dictionary<String, String> mProperties = new Hashtable<String, String>();

	/**
	 * The platform's generation of the browser application files is not rebuilt; nothing is
	 * generated and nothing failed.
	 */
	public boolean generateDojoBasedApplication(IApplication pApp, String pAppContent, String pContextRoot, URI pNitroBaseURI,
			URI pApplicationBaseURI, boolean pIncAppVer, IUser pUser) throws IOException {
		return true;
	}

	public void setApplicationSourceService(IApplicationSourceService pApplicationSourceService) {
		mApplicationSourceService = pApplicationSourceService;
	}

	public void activate(FakeComponentContext pContext) {
	}

	/** Keeps the compiler settings pushed by the host. */
	public void updated(Dictionary<String, String> pProperties) {
		mProperties = pProperties == null ? new Hashtable<String, String>() : pProperties;
	}

	/** The "secureJS" compiler setting; false until the host sets it. */
	public Boolean getSecureJS() {
		String value = mProperties.get("secureJS");
		return Boolean.valueOf(value != null && Boolean.parseBoolean(value.trim()));
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setFormulaService(FormulasService pFormulasService) {
	}

	public void setCompilerConfig(ApplicationCompilerConfig pCompilerConfig) {
	}

	public void setParser(ISourceParser pParser) {
	}

	public void setServiceManager(ServiceManagerImpl pServiceManager) {
	}

	public void setEndpointService(EndpointService pEndpointService) {
	}

	public void setGeneratorManager(GeneratorManager pGeneratorManager) {
	}

	public void setGenericWidgetCatalog(GenericWidgetCatalog pGenericWidgetCatalog) {
	}

	public void setEventEmitter(IEventEmitter pEventEmitter) {
	}

	public void setDataModelGenerator(IDataModelGenerator pDataModelGenerator) {
	}

	public void setRuleJSONGenerator(RuleJSONGenerator pRuleJSONGenerator) {
	}
}
