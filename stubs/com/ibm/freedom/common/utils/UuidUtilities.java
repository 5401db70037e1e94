// Stand-in for the forms platform (not its real code): unique id generation.
package com.ibm.freedom.common.utils;

import java.util.UUID;

public class UuidUtilities {

	public static String getUuid() {
		return UUID.randomUUID().toString();
	}
}
