// Stand-in for the forms platform (not its real code): options of a record insert or update.
package com.ibm.form.nitro.service.data;

public class UpdateOptions {
	public boolean mDoReferences = true;
	public boolean mDoNonReference = true;
}
