// Stand-in for the forms platform (not its real code): the user a platform service acts for.
package com.ibm.form.nitro.service.model;

public interface IUser {
	String getUserId();

	String getLoginId();

	boolean isOwnerOfApplication(String pAppUid);
}
