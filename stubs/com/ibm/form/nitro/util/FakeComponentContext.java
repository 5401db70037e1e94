// Stand-in for the forms platform (not its real code): the component context handed to activate() outside a component runtime.
package com.ibm.form.nitro.util;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleContext;

public class FakeComponentContext {
	private final BundleContext mBundleContext;
	private final Dictionary<String, Object> mProperties;

	public FakeComponentContext(BundleContext pBundleContext) {
		this(pBundleContext, new Hashtable<String, Object>());
	}

	public FakeComponentContext(BundleContext pBundleContext, Dictionary<String, Object> pProperties) {
		mBundleContext = pBundleContext;
		mProperties = pProperties == null ? new Hashtable<String, Object>() : pProperties;
	}

	public BundleContext getBundleContext() {
		return mBundleContext;
	}

	public Dictionary<String, Object> getProperties() {
		return mProperties;
	}
}
