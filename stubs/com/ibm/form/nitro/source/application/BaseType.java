// Stand-in for the forms platform (not its real code): a data field of an application's data type.
package com.ibm.form.nitro.source.application;

public class BaseType {
	String mUid;
	String mName;

	public String getUid() {
		return mUid;
	}

	public String getName() {
		return mName;
	}
}
