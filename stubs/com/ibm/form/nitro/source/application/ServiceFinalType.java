// Stand-in for the forms platform (not its real code): the final state of a form's workflow service.
package com.ibm.form.nitro.source.application;

public class ServiceFinalType {
	String mUid;
	String mId;

	public String getUid() {
		return mUid;
	}

	public String getId() {
		return mId;
	}
}
