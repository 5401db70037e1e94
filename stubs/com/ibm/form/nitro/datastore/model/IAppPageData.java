// Stand-in for the forms platform (not its real code): data-store model interface IAppPageData.
package com.ibm.form.nitro.datastore.model;

import java.util.Iterator;

public interface IAppPageData {
	Iterator<IAppPage> getAppPagesByApp(String pAppId);
	void updateAppPage(IAppPage pDbAppPage);
	IAppPage getAppPage(String pAppId, String pAppPageId);
	void createAppPage(IAppPage pDbAppPage);
	void deleteAppPage(String pAppId, String pAppPageId);
}
