// Stand-in for the forms platform (not its real code): a named cache configured through updated().
package com.ibm.form.platform.cache.simplecache;

import java.util.Dictionary;

public class SimpleCacheWrapper {

	public void updated(Dictionary pProperties) {
	}
}
