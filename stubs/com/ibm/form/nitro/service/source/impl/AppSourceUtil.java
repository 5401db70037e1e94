// Stand-in for the forms platform (not its real code): creates the application source parser.
package com.ibm.form.nitro.service.source.impl;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.source.ISourceParser;

import org.osgi.framework.BundleContext;

public class AppSourceUtil {

	public static ISourceParser createSourceParser(NitroConfig pConfig, BundleContext pBundleContext) {
		return new XmlSourceParser();
	}
}
