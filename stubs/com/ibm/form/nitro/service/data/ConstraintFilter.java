// Stand-in for the forms platform (not its real code): one condition of a record query: key, operator, value, negation.
package com.ibm.form.nitro.service.data;

public class ConstraintFilter {
	private final String mKey;
	private final String mOperator;
	private final Object mValue;
	private final boolean mNot;

	public ConstraintFilter(String pKey, String pOperator, Object pValue, boolean pNot) {
		mKey = pKey;
		mOperator = pOperator;
		mValue = pValue;
		mNot = pNot;
	}

	public String getKey() {
		return mKey;
	}

	public String getOperator() {
		return mOperator;
	}

	public Object getValue() {
		return mValue;
	}

	public boolean isNot() {
		return mNot;
	}
}
