// Stand-in for the forms platform (not its real code): a cache of XML document builders.
package com.ibm.form.nitro.service.xml;

public class DOMBuilderCache {

	public void activate() {
	}
}
