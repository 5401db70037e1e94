// Stand-in for the forms platform (not its real code): data-store model interface IGroup.
package com.ibm.form.nitro.datastore.model;

public interface IGroup extends IMember {
	String getExtGroupId();
	void setExtGroupId(String pExtGroupId);
	String getGroupName();
	void setGroupName(String pGroupName);
	String getGroupId();
	void setGroupId(String pGroupId);
	int getGroupType();
	void setGroupType(int pGroupType);
	String getExternalProp();
	void setExternalProp(String pExternalProp);
	String getExtId();
}
