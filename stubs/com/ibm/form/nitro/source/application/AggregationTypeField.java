// Stand-in for the forms platform (not its real code): a table data field, whose rows are records of another (inner form's) data type.
package com.ibm.form.nitro.source.application;

public class AggregationTypeField extends BaseType {
	String mBoundType;

	public String getBoundType() {
		return mBoundType;
	}
}
