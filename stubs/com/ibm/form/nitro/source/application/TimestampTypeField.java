// Stand-in for the forms platform (not its real code): a timestamp data field.
package com.ibm.form.nitro.source.application;

public class TimestampTypeField extends BaseType {
	String mLabel;
	IndexType mIndex;

	public String getLabel() {
		return mLabel;
	}

	public IndexType getIndex() {
		return mIndex;
	}
}
