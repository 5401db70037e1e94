// Stand-in for the forms platform (not its real code): a file resource of an application.
package com.ibm.form.nitro.source.application;

public class FileType {
	String mUid;
	String mName;
	String mType;

	public String getUid() {
		return mUid;
	}

	public String getName() {
		return mName;
	}

	public String getType() {
		return mType;
	}
}
