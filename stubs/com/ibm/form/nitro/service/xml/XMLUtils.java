// Stand-in for the forms platform (not its real code): XML helpers.
package com.ibm.form.nitro.service.xml;

import javax.xml.parsers.DocumentBuilderFactory;

public class XMLUtils {

	public static DocumentBuilderFactory getDocumentBuilderFactory(boolean pNamespaceAware) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(pNamespaceAware);
		return factory;
	}
}
