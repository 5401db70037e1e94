// Stand-in for the forms platform (not its real code): a sorted page of directory members with the token of the next page.
package com.ibm.form.nitro.service.model.members;

import java.util.SortedSet;

public class ExternalResultSet<T> {
	private final SortedSet<T> mResults;

	public ExternalResultSet(SortedSet<T> pResults, String pNextToken) {
		mResults = pResults;
	}

	public SortedSet<T> getResults() {
		return mResults;
	}

	public void addMember(T pMember) {
		mResults.add(pMember);
	}
}
