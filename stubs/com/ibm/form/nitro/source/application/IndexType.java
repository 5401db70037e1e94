// Stand-in for the forms platform (not its real code): the index (sort) settings of a data field.
package com.ibm.form.nitro.source.application;

public class IndexType {
	boolean mEnabled;
	String mDirection;

	public boolean isEnabled() {
		return mEnabled;
	}

	public String getDirection() {
		return mDirection;
	}
}
