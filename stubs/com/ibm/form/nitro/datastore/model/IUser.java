// Stand-in for the forms platform (not its real code): data-store model interface IUser.
package com.ibm.form.nitro.datastore.model;

public interface IUser extends IMember {
	String getLoginId();
	String getEmail();
	String getDisplayName();
	String getUserId();
	String getSTContactId();
	String getExternalId();
	boolean isArchived();
	void setArchived(boolean pArchived);
	void setDisplayName(String pDisplayName);
	void setEmail(String pEmail);
	void setLoginId(String pLoginId);
	void setExternalId(String pExternalId);
	void setSTContactId(String pSTContactId);
	void setUserId(String pUserId);
	Integer getRoleBitSet();
	String getExtId();
	boolean isMemberOfGroup(String pGroupId);
}
