/*
 * Mutable role value holding a role id, org and app ids, a role name and four permission flags,
 * all exposed through plain getters and setters. Each new instance gets its own role id from
 * UuidUtilities when it is built, and setRoleId can replace that id with an existing one. The
 * flags start false by Java default until they are set.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IRole;
import com.ibm.freedom.common.utils.UuidUtilities;

public class DRole implements IRole {
	
	/**
	 * Runs once for each new DRole, so code that rebuilds a known role has to call setRoleId, or
	 * the object keeps a fresh id that matches nothing.
	 */
	private String mRoleId = UuidUtilities.getUuid();
	private String mAppId, mOrgId;
	/**
	 * All four flags are false until set, so a role built without the setters grants none of them.
	 */
	private boolean mExposeWrite, mExposeRead, mDesignPerm, mRoleOpen;
	private String mRoleName;


	public DRole() {
	}

	public String getRoleId() {
		return mRoleId;
	}

	public String getOrgId() {
		return mOrgId;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getRoleName() {
		return mRoleName;
	}

	public boolean isRoleOpen() {
		return mRoleOpen;
	}

	public boolean isDesignPerm() {
		return mDesignPerm;
	}

	public boolean isExposeRead() {
		return mExposeRead;
	}

	public boolean isExposeWrite() {
		return mExposeWrite;
	}

	public void setRoleName(String pRoleName) {
		mRoleName = pRoleName;
	}

	public void setRoleOpen(boolean pRoleOpen) {
		mRoleOpen = pRoleOpen;
	}

	public void setDesignPerm(boolean pDesignPerm) {
		mDesignPerm = pDesignPerm;
	}

	public void setExposeRead(boolean pExposeRead) {
		mExposeRead = pExposeRead;
	}

	public void setExposeWrite(boolean pExposeWrite) {
		mExposeWrite = pExposeWrite;
	}

	public void setOrgId(String pOrgId) {
		mOrgId = pOrgId;
	}

	public void setAppId(String pAppId) {
		this.mAppId = pAppId;
	}

	public void setRoleId(String pRoleId) {
		mRoleId = pRoleId;
	}

}
