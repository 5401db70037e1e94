// Stand-in for the forms platform (not its real code): the catalog of generic form widgets.
package com.ibm.form.nitro.generic.widget;

public class GenericWidgetCatalog {

	public void addGenericWidget(Object pWidget) {
	}
}
