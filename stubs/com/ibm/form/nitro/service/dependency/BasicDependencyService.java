// Stand-in for the forms platform (not its real code): the dependencies between applications and services.
package com.ibm.form.nitro.service.dependency;

public class BasicDependencyService {
}
