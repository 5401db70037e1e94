// Stand-in for the forms platform (not its real code): a stage (state) of a form.
package com.ibm.form.nitro.source.application;

public class FormStateType {
	String mUid;
	String mId;

	public String getUid() {
		return mUid;
	}

	public String getId() {
		return mId;
	}
}
