// Stand-in for the forms platform (not its real code): an application whose forms take records.
package com.ibm.form.nitro.service.model;

public interface IDataEntryApplication extends IApplication {
	IForm getForm(String pFormUid);
}
