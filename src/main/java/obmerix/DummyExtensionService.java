/*
 * Implements OSGiExtensionService without a bundle; getBundle returns null on every call.
 */
package obmerix;

import com.ibm.commons.extension.OSGiExtensionService;

import org.osgi.framework.Bundle;

public class DummyExtensionService implements OSGiExtensionService {

	@Override
	public Bundle getBundle() {
		//This has no bundle
		return null;
	}

}
