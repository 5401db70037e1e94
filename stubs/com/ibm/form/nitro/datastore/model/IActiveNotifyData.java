// Stand-in for the forms platform (not its real code): data-store model interface IActiveNotifyData.
package com.ibm.form.nitro.datastore.model;

public interface IActiveNotifyData {
	int deleteActiveNotify(IActiveNotify pActiveNotify);
	int deleteActiveNotify(String pId);
	IActiveNotify getActiveNotify(String pActiveNotify);
	int createActiveNotify(IActiveNotify pActiveNotify);
	int updateActiveNotify(IActiveNotify pActiveNotify);
}
