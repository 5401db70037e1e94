// Stand-in for the forms platform (not its real code): service interface that puts the caller's identity into a REST request.
package com.ibm.form.platform.service.rest.jaxrs;

public interface RESTSecurityInjection {
}
