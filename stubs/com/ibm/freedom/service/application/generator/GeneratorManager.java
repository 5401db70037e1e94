// Stand-in for the forms platform (not its real code): holds the page content injectors used when pages are generated.
package com.ibm.freedom.service.application.generator;

import com.ibm.form.nitro.endpoints.content.ConfigurablePageContentInjector;

public class GeneratorManager {

	public void addPageContentInjector(ConfigurablePageContentInjector pInjector) {
	}
}
