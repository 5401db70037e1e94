// Stand-in for the forms platform (not its real code): the logic of the first-time setup entry.
package com.ibm.form.nitro.endpoints.setup;

public class SetupLogic {

	public void skipEntryPoint() {
	}
}
