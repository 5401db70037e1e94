// Stand-in for the forms platform (not its real code): handler of one field of a business object.
package com.ibm.form.nitro.service.data;

public interface IDBTypeHandler {
	String getAttributeName();

	String getDataType();

	String getUiType();
}
