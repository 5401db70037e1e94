// Stand-in for the forms platform (not its real code): a group of query conditions joined by one operator ("AND" unless set).
package com.ibm.form.nitro.service.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FiltersTuple {
	private final List<ConstraintFilter> mFilters = new ArrayList<ConstraintFilter>();
	private String mOperator = "AND";

	public FiltersTuple() {
	}

	public FiltersTuple(String pOperator) {
		mOperator = pOperator;
	}

	public void addFilter(String pKey, String pOperator, Object pValue) {
		mFilters.add(new ConstraintFilter(pKey, pOperator, pValue, false));
	}

	public void addFilter(ConstraintFilter pFilter) {
		mFilters.add(pFilter);
	}

	/**
	 * A condition that the key has no value.
	 */
	public void addNullFilter(String pKey) {
		mFilters.add(new ConstraintFilter(pKey, "null", null, false));
	}

	public Collection<ConstraintFilter> getFilters() {
		return mFilters;
	}

	public String getOperator() {
		return mOperator;
	}
}
