// Stand-in for the forms platform (not its real code): the dependencies of applications.
package com.ibm.form.nitro.service.dependency;

public class ApplicationDependencyService {

	public void setBasicDependencyService(BasicDependencyService pBasicDependencyService) {
	}
}
