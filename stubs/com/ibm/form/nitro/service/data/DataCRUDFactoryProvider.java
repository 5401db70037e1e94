// Stand-in for the forms platform (not its real code): hands the data layer's CRUD factory to the platform; keeps the factory it is given.
package com.ibm.form.nitro.service.data;

import com.ibm.form.nitro.util.FakeComponentContext;

public class DataCRUDFactoryProvider {
	private static volatile DataCRUDFactoryProvider sInstance;
	private IDataCRUDFactory mFactory;

	/**
	 * The provider activated last, or null.
	 */
	public static DataCRUDFactoryProvider getInstance() {
		return sInstance;
	}

	public void setFactory(IDataCRUDFactory pFactory) {
		mFactory = pFactory;
	}

	public IDataCRUDFactory getFactory() {
		return mFactory;
	}

	public void activate(FakeComponentContext pContext) {
		sInstance = this;
	}
}
