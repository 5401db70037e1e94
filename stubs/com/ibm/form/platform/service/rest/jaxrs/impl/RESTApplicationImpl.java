// Stand-in for the forms platform (not its real code): the REST application the entry point serves, with its caches.
package com.ibm.form.platform.service.rest.jaxrs.impl;

import com.ibm.form.nitro.util.FakeComponentContext;
import com.ibm.form.platform.cache.simplecache.SimpleCacheWrapper;

public class RESTApplicationImpl {

	public void activate(FakeComponentContext pContext) {
	}

	public void setSharedCache(SimpleCacheWrapper pCache) {
	}

	public void setUserCache(SimpleCacheWrapper pCache) {
	}
}
