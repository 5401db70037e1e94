// Stand-in for the forms platform (not its real code): a generic form widget added to the widget catalog.
package com.ibm.form.builder.generic.widget;

public class GenericWidgetNamePicker {
}
