// Stand-in for the forms platform (not its real code): a page of an application.
package com.ibm.form.nitro.source.application;

public class AppPageType {
	String mUid;
	String mName;
	String mLabel;

	public String getUid() {
		return mUid;
	}

	public String getName() {
		return mName;
	}

	public String getLabel() {
		return mLabel;
	}
}
