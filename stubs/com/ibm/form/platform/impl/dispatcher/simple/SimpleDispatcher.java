// Stand-in for the forms platform (not its real code): hands a request to the first URL processor that takes it.
package com.ibm.form.platform.impl.dispatcher.simple;

import com.ibm.form.nitro.endpoints.RESTEntryPoint;
import com.ibm.form.nitro.util.FakeComponentContext;
import com.ibm.form.platform.service.dispatcher.Request;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osgi.framework.BundleContext;

public class SimpleDispatcher {

	private final List<RESTEntryPoint> mProcessors = new CopyOnWriteArrayList<RESTEntryPoint>();

	public void addURLProcessor(RESTEntryPoint pProcessor) {
		mProcessors.add(pProcessor);
	}

	public void activate(FakeComponentContext pContext) {
	}

	/**
	 * True when a processor handled the request.
	 */
	public boolean dispatch(Request pRequest, BundleContext pBundleContext) throws IOException {
		for (final RESTEntryPoint processor : mProcessors) {
			if (processor.process(pRequest, pBundleContext)) {
				return true;
			}
		}
		return false;
	}
}
