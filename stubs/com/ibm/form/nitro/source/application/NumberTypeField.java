// Stand-in for the forms platform (not its real code): a number data field.
package com.ibm.form.nitro.source.application;

public class NumberTypeField extends BaseType {
	String mLabel;
	IndexType mIndex;
	Integer mDecimalPlaces;

	public String getLabel() {
		return mLabel;
	}

	public IndexType getIndex() {
		return mIndex;
	}

	public Integer getDecimalPlaces() {
		return mDecimalPlaces;
	}
}
