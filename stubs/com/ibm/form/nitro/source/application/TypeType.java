// Stand-in for the forms platform (not its real code): the data type of a form.
package com.ibm.form.nitro.source.application;

public class TypeType {
	String mUid;
	String mName;
	String mLabel;
	String mDescription;
	final TypeField mFields = new TypeField();

	public String getUid() {
		return mUid;
	}

	public String getName() {
		return mName;
	}

	public String getLabel() {
		return mLabel;
	}

	public String getDescription() {
		return mDescription;
	}

	public TypeField getFields() {
		return mFields;
	}
}
