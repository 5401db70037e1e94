// Stand-in for the forms platform (not its real code): the application definition model (read from the app XML).
package com.ibm.form.nitro.source.application;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class ApplicationType {
	/** the application element this model was read from; setters write through to it */
	Element mElement;
	String mUid;
	String mName;
	String mLabel;
	String mDescription;
	String mLang;
	String mStatus;
	String mDefaultLaunchUid;
	Boolean mFtIndex;
	final Ui mUi = new Ui();
	final Security mSecurity = new Security();
	final Services mServices = new Services();
	final Files mFiles = new Files();

	public String getUid() {
		return mUid;
	}

	public String getName() {
		return mName;
	}

	public String getLabel() {
		return mLabel;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getLang() {
		return mLang;
	}

	public void setStatus(String pStatus) {
		mStatus = pStatus;
		if (mElement != null) {
			mElement.setAttribute("status", pStatus);
		}
	}

	public String getDefaultLaunchUid() {
		return mDefaultLaunchUid;
	}

	public Boolean isFtIndex() {
		return mFtIndex;
	}

	public Ui getUi() {
		return mUi;
	}

	public Security getSecurity() {
		return mSecurity;
	}

	public Services getServices() {
		return mServices;
	}

	public Files getFiles() {
		return mFiles;
	}

	public static class Ui {
		final List<FormType> mForm = new ArrayList<FormType>();
		final List<AppPageType> mAppPage = new ArrayList<AppPageType>();

		public List<FormType> getForm() {
			return mForm;
		}

		public List<AppPageType> getAppPage() {
			return mAppPage;
		}
	}

	public static class Services {
		final List<ServiceType> mService = new ArrayList<ServiceType>();

		public List<ServiceType> getService() {
			return mService;
		}
	}

	public static class Files {
		final List<FileType> mFile = new ArrayList<FileType>();

		public List<FileType> getFile() {
			return mFile;
		}
	}

	public static class Security {
		final Roles mRoles = new Roles();
		final List<StateSecurity> mStateSecurity = new ArrayList<StateSecurity>();
		final List<AppPageSecurity> mAppPageSecurity = new ArrayList<AppPageSecurity>();

		public Roles getRoles() {
			return mRoles;
		}

		public List<StateSecurity> getStateSecurity() {
			return mStateSecurity;
		}

		public List<AppPageSecurity> getAppPageSecurity() {
			return mAppPageSecurity;
		}

		public static class Roles {
			final List<RoleType> mRole = new ArrayList<RoleType>();

			public List<RoleType> getRole() {
				return mRole;
			}
		}

		/** The permissions the roles have on records in one state (stage). */
		public static class StateSecurity {
			String mState;
			final List<Permission> mPermission = new ArrayList<Permission>();

			public String getState() {
				return mState;
			}

			public List<Permission> getPermission() {
				return mPermission;
			}

			public static class Permission {
				String mRole;
				boolean mAllowCreate;
				boolean mAllowRead;
				boolean mAllowUpdate;
				boolean mAllowDelete;

				public String getRole() {
					return mRole;
				}

				public boolean isAllowCreate() {
					return mAllowCreate;
				}

				public boolean isAllowRead() {
					return mAllowRead;
				}

				public boolean isAllowUpdate() {
					return mAllowUpdate;
				}

				public boolean isAllowDelete() {
					return mAllowDelete;
				}
			}
		}

		/** The roles that may see one application page. */
		public static class AppPageSecurity {
			String mAppPageUid;
			final List<PagePermission> mPagePermission = new ArrayList<PagePermission>();

			public String getAppPageUid() {
				return mAppPageUid;
			}

			public List<PagePermission> getPagePermission() {
				return mPagePermission;
			}

			public static class PagePermission {
				String mRole;
				boolean mAllowDisplay;

				public String getRole() {
					return mRole;
				}

				public boolean isAllowDisplay() {
					return mAllowDisplay;
				}
			}
		}
	}
}
