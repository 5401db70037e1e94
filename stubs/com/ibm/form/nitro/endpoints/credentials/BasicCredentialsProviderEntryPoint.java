// Stand-in for the forms platform (not its real code): the "basic" sub-service of the credentials entry point.
package com.ibm.form.nitro.endpoints.credentials;

import com.ibm.form.nitro.endpoints.content.ContentEntryPoint;

public class BasicCredentialsProviderEntryPoint extends ContentEntryPoint {
}
