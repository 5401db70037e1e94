// Stand-in for the forms platform (not its real code): the client environments content is served for.
package com.ibm.form.nitro.service.endpoints;

public enum RESTEnvironmentEnum {
	DESKTOP(0);

	private final int mIntValue;

	RESTEnvironmentEnum(int pIntValue) {
		mIntValue = pIntValue;
	}

	public int getIntValue() {
		return mIntValue;
	}
}
