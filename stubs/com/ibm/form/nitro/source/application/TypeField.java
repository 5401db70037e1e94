// Stand-in for the forms platform (not its real code): the field list of a data type.
package com.ibm.form.nitro.source.application;

import java.util.ArrayList;
import java.util.List;

public class TypeField {
	final List<BaseType> mFields = new ArrayList<BaseType>();

	public List<BaseType> getStringAndAggregationAndBoolean() {
		return mFields;
	}
}
