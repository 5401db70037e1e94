// Stand-in for the forms platform (not its real code): an endpoint serving static content of a bundle.
package com.ibm.form.nitro.service.url;

import java.util.Dictionary;

import org.osgi.framework.Bundle;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.freedom.service.application.generator.GeneratorManager;

public class BundleKnownEndpoint {

	public void setGeneratorManager(GeneratorManager pGeneratorManager) {
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void init(Bundle pBundle, Dictionary<String, Object> pProperties) {
	}
}
