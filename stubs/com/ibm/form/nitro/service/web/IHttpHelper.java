// Stand-in for the forms platform (not its real code): access to the HTTP request behind a service call.
package com.ibm.form.nitro.service.web;

public interface IHttpHelper {
}
