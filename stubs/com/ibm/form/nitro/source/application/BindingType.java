// Stand-in for the forms platform (not its real code): the binding of a data type to the form (user-interface element) that shows it.
package com.ibm.form.nitro.source.application;

import java.util.LinkedHashMap;
import java.util.Map;

public class BindingType {
	String mType;
	String mUiElement;
	/** field name -> id of the form element bound to it */
	final Map<String, String> mFieldBindings = new LinkedHashMap<String, String>();

	public String getUiElement() {
		return mUiElement;
	}
}
