// Stand-in for the forms platform (not its real code): the field handler of name (person or group) fields.
package com.ibm.hrl.groovybase.types;

public class NameHandler extends FieldHandler {

	public NameHandler(String pAttributeName) {
		super(pAttributeName, "string", "namePicker");
	}
}
