// Stand-in for the forms platform (not its real code): a security role of an application with its members.
package com.ibm.form.nitro.source.application;

import java.util.ArrayList;
import java.util.List;

public class RoleType {
	String mUid;
	String mName;
	boolean mOpen;
	boolean mDesigner;
	boolean mExposeServiceRead;
	boolean mExposeServiceWrite;
	External mExternal;
	Internal mInternal;

	public String getUid() {
		return mUid;
	}

	public String getName() {
		return mName;
	}

	public boolean isOpen() {
		return mOpen;
	}

	public boolean isDesigner() {
		return mDesigner;
	}

	public boolean isExposeServiceRead() {
		return mExposeServiceRead;
	}

	public boolean isExposeServiceWrite() {
		return mExposeServiceWrite;
	}

	public External getExternal() {
		return mExternal;
	}

	public Internal getInternal() {
		return mInternal;
	}

	/** The role's named users and groups (directory names). */
	public static class External {
		final List<Object> mUserOrGroup = new ArrayList<Object>();

		public List<Object> getUserOrGroup() {
			return mUserOrGroup;
		}

		public static class User {
			String mValue;

			public String getValue() {
				return mValue;
			}
		}

		public static class Group {
			String mValue;

			public String getValue() {
				return mValue;
			}
		}
	}

	/** The role's built-in groups. */
	public static class Internal {
		final List<InternalGroupType> mGroup = new ArrayList<InternalGroupType>();

		public List<InternalGroupType> getGroup() {
			return mGroup;
		}
	}
}
