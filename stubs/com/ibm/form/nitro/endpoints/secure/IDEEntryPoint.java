// Stand-in for the forms platform (not its real code): the org service "ide" (the builder's pages).
package com.ibm.form.nitro.endpoints.secure;

import com.ibm.form.nitro.endpoints.content.ContentEntryPoint;
import com.ibm.form.nitro.service.compiler.ApplicationCompilerService;

public class IDEEntryPoint extends ContentEntryPoint {

	public void setCompilerService(ApplicationCompilerService pCompilerService) {
	}
}
