// Stand-in for the forms platform (not its real code): data-store model interface IStoredPropertyData.
package com.ibm.form.nitro.datastore.model;

import java.util.Map;

public interface IStoredPropertyData {
	boolean deleteProperty(String pNameSpace, String pKey);
	String getValue(String pNameSpace, String pKey);
	Map<String, String> getAllValues(String pNameSpace);
	void setValue(String pNameSpace, String pKey, String pValue);
}
