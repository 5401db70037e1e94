// Stand-in for the forms platform (not its real code): settings of the application compiler.
package com.ibm.form.nitro.service.compiler;

import com.ibm.form.nitro.service.freedomconfig.FreedomConfig;
import com.ibm.form.nitro.util.FakeComponentContext;

public class ApplicationCompilerConfig {

	public void activate(FakeComponentContext pContext) {
	}

	public void setFreedomConfig(FreedomConfig pFreedomConfig) {
	}
}
