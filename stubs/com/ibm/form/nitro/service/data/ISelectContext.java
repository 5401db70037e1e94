// Stand-in for the forms platform (not its real code): collects the rows of a record selection.
package com.ibm.form.nitro.service.data;

import java.util.Map;

public interface ISelectContext {
	void addResult(Map<String, Object> pRow);

	void setHasNext(boolean pHasNext);

	void finishedResults(Map<String, Object> pSummary);
}
