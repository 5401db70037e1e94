// Stand-in for the forms platform (not its real code): the root of the platform's model, wired by the bundle at start.
package com.ibm.form.nitro.service.model.impl;

import com.ibm.form.nitro.datastore.model.IDataStoreFactory;
import com.ibm.form.nitro.service.ApplicationHistoryService;
import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.IApplicationModel;
import com.ibm.form.nitro.service.model.IOrgModel;
import com.ibm.form.nitro.service.model.IRootModel;
import com.ibm.form.nitro.service.model.members.IMemberManager;
import com.ibm.form.nitro.service.model.members.IMemberManagerProvider;
import com.ibm.form.nitro.service.source.ISourceParser;
import com.ibm.form.platform.service.osgi.MimeTypeRegistryImpl;
import com.ibm.freedom.service.data.connection.IFreedomConnectionFactory;

public class RootModelImpl implements IRootModel {
	/** the configuration and data store of the last root model given them */
	public static NitroConfig sConfig;
	public static IDataStoreFactory sDataStoreFactory;

	private IDataStoreFactory mModelFactory;
	private ISourceParser mSourceParser;
	private IMemberManagerProvider mMemberManagerProvider;
	private ApplicationHistoryService mApplicationHistoryService;

	public void setNitroConfig(NitroConfig pConfig) {
		sConfig = pConfig;
	}

	public void setModelFactory(IDataStoreFactory pModelFactory) {
		mModelFactory = pModelFactory;
		sDataStoreFactory = pModelFactory;
	}

	@Override
	public IDataStoreFactory getModelFactory() {
		return mModelFactory;
	}

	public void setOrgModel(IOrgModel pOrgModel) {
	}

	public void setConnectionFactory(IFreedomConnectionFactory pConnectionFactory) {
	}

	public void setMimeTypeRegistry(MimeTypeRegistryImpl pRegistry) {
	}

	public void setApplicationModel(IApplicationModel pApplicationModel) {
	}

	public void setUserModel(UserModelImpl pUserModel) {
	}

	public void setMemberManagerProvider(IMemberManagerProvider pProvider) {
		mMemberManagerProvider = pProvider;
	}

	@Override
	public IMemberManager getMemberManager() {
		return mMemberManagerProvider == null ? null : mMemberManagerProvider.getMemberManager();
	}

	public void setApplicationHistoryService(ApplicationHistoryService pService) {
		mApplicationHistoryService = pService;
	}

	@Override
	public ApplicationHistoryService getApplicationHistoryService() {
		return mApplicationHistoryService;
	}

	public void setSourceParser(ISourceParser pSourceParser) {
		mSourceParser = pSourceParser;
	}

	@Override
	public ISourceParser getSourceParser() {
		return mSourceParser;
	}

	public void activate() {
	}
}
