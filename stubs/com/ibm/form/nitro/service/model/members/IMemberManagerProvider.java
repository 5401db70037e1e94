// Stand-in for the forms platform (not its real code): hands out the directory's member manager.
package com.ibm.form.nitro.service.model.members;

public interface IMemberManagerProvider {
	IMemberManager getMemberManager();
}
