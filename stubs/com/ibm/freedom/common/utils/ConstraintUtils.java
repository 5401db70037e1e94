// Stand-in for the forms platform (not its real code): helpers over record query constraints.
package com.ibm.freedom.common.utils;

import java.util.Collection;

import com.ibm.form.nitro.service.data.ConstraintFilter;
import com.ibm.form.nitro.service.data.FiltersTuple;

public class ConstraintUtils {

	/** The value of the first "uid equals" filter, or null. */
	public static String getRecordUidFromConstraints(Collection<FiltersTuple> pConstraints) {
		if (pConstraints == null) {
			return null;
		}
		for (FiltersTuple tuple : pConstraints) {
			if (tuple == null || tuple.getFilters() == null) {
				continue;
			}
			for (ConstraintFilter filter : tuple.getFilters()) {
				if ("uid".equals(filter.getKey()) && "equals".equals(filter.getOperator())) {
					Object value = filter.getValue();
					return value == null ? null : value.toString();
				}
			}
		}
		return null;
	}
}
