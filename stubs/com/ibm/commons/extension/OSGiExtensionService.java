// Stand-in for the forms platform (not its real code): an extension service that names its OSGi bundle.
package com.ibm.commons.extension;

import org.osgi.framework.Bundle;

public interface OSGiExtensionService {

	Bundle getBundle();
}
