// Stand-in for the forms platform (not its real code): told when a thread-local value goes out of scope.
package com.ibm.form.platform.service.framework.util;

public interface OutOfScopeListener<T> {

	void outOfScope(T pValue, int pReason);
}
