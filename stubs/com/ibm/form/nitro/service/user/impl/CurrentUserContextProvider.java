// Stand-in for the forms platform (not its real code): resolves the user of the current request for REST services.
package com.ibm.form.nitro.service.user.impl;

import com.ibm.domino.osgi.core.context.ContextInfo;
import com.ibm.form.nitro.datastore.model.IApp;
import com.ibm.form.nitro.datastore.model.IDataStoreFactory;
import com.ibm.form.nitro.datastore.model.IUserData;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.javax.ws.rs.ext.ContextResolver;

import lotus.domino.NotesException;
import lotus.domino.Session;

/**
 * Answers IUser with the effective user of the request's user session, as the data store's user
 * data reports it; ownership of an app is asked of the data store at the time of the question.
 */
public class CurrentUserContextProvider implements ContextResolver<IUser> {

	@Override
	public IUser getContext(Class<?> pType) {
		final Session session = ContextInfo.getUserSession();
		final IDataStoreFactory factory = RootModelImpl.sDataStoreFactory;
		if (pType != IUser.class || session == null || factory == null) {
			return null;
		}
		try {
			final com.ibm.form.nitro.datastore.model.IUser user = factory.getUserData().getUserByOnlyLoginId(session.getEffectiveUserName());
			return user == null ? null : new CurrentUser(user.getUserId(), user.getLoginId(), factory);
		} catch (NotesException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static final class CurrentUser implements IUser {
		private final String mUserId;
		private final String mLoginId;
		private final IDataStoreFactory mFactory;

		CurrentUser(String pUserId, String pLoginId, IDataStoreFactory pFactory) {
			mUserId = pUserId;
			mLoginId = pLoginId;
			mFactory = pFactory;
		}

		@Override
		public String getUserId() {
			return mUserId;
		}

		@Override
		public String getLoginId() {
			return mLoginId;
		}

		/** True when the app's owner or one of its administrators (design users) is this user. */
		@Override
		public boolean isOwnerOfApplication(String pAppUid) {
			final IUserData users = mFactory.getUserData();
			final IApp app = mFactory.getApplicationData().getApplicationByIdElevated(null, pAppUid);
			if (app != null && app.getOwnerId() != null && !app.getOwnerId().isEmpty()) {
				final com.ibm.form.nitro.datastore.model.IUser owner = users.getUserByOnlyLoginId(app.getOwnerId());
				if (owner != null && mUserId.equals(owner.getUserId())) {
					return true;
				}
			}
			for (final com.ibm.form.nitro.datastore.model.IUser admin : users.getDesignUsersByAppId(null, pAppUid)) {
				if (admin != null && mUserId.equals(admin.getUserId())) {
					return true;
				}
			}
			return false;
		}
	}
}
