// Stand-in for the forms platform (not its real code): one language range of an Accept-Language header.
package com.ibm.form.platform.service.rest.jaxrs;

public class RESTLanguageType {
}
