// Stand-in for the forms platform (not its real code): a generated where clause: the extra tables it joins and the values of its placeholders.
package com.ibm.form.nitro.service.data;

import java.util.List;

public interface IWhereClause {
	String getExtraTables();

	List<Object> getValues();
}
