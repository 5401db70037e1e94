// Stand-in for the forms platform (not its real code): a boolean data field.
package com.ibm.form.nitro.source.application;

public class BooleanTypeField extends BaseType {
	IndexType mIndex;

	public IndexType getIndex() {
		return mIndex;
	}
}
