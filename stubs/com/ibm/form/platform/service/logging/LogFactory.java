// Stand-in for the forms platform (not its real code): hands out a Log named after a class.
package com.ibm.form.platform.service.logging;

public final class LogFactory {

	private LogFactory() {
	}

	public static Log getLog(Class<?> pClass) {
		return new Log(pClass.getName());
	}
}
