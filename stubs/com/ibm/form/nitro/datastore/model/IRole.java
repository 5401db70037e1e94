// Stand-in for the forms platform (not its real code): data-store model interface IRole.
package com.ibm.form.nitro.datastore.model;

public interface IRole {
	String getRoleId();
	String getOrgId();
	String getAppId();
	String getRoleName();
	boolean isRoleOpen();
	boolean isDesignPerm();
	boolean isExposeRead();
	boolean isExposeWrite();
	void setRoleName(String pRoleName);
	void setRoleOpen(boolean pRoleOpen);
	void setDesignPerm(boolean pDesignPerm);
	void setExposeRead(boolean pExposeRead);
	void setExposeWrite(boolean pExposeWrite);
	void setOrgId(String pOrgId);
	void setAppId(String pAppId);
	void setRoleId(String pRoleId);
}
