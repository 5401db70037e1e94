// Stand-in for the forms platform (not its real code): facts about the running environment.
package com.ibm.form.platform.service.common.util;

public final class EnvUtils {

	private EnvUtils() {
	}

	public static boolean isRunningInDebugEnvironment() {
		return false;
	}
}
