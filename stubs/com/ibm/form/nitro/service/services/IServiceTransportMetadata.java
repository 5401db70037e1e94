// Stand-in for the forms platform (not its real code): what a transport tells about itself.
package com.ibm.form.nitro.service.services;

import java.util.Set;

public interface IServiceTransportMetadata {
	Set<String> getAllowableCredentialsProviderIds();
}
