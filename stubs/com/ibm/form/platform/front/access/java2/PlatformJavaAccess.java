// Stand-in for the forms platform (not its real code): where the front end publishes its Java access object and its servlet-work method.
package com.ibm.form.platform.front.access.java2;

import java.lang.reflect.Method;

public final class PlatformJavaAccess {

	public static Object internalJavaAccess;

	public static Method performServletWork;

	private PlatformJavaAccess() {
	}
}
