// Stand-in for the forms platform (not its real code): what a business object handler is made from.
package com.ibm.form.nitro.service.data;

import java.util.List;
import java.util.Map;

public interface IBusinessObjectHandlerTemplate {
	String getApplicationUID();

	/** The form's uid: the Form item of its records and the alias of its view. */
	String getFormUID();

	/** The form's name: the name of its view. */
	String getFormName();

	List<IDBTypeHandler> getFieldHandlers();

	/** The templates of the form's tables, by the name of the table field. */
	Map<String, IBusinessObjectHandlerTemplate> getTableTemplates();
}
