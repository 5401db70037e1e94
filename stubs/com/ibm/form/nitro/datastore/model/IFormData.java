// Stand-in for the forms platform (not its real code): data-store model interface IFormData.
package com.ibm.form.nitro.datastore.model;

import java.util.Iterator;

public interface IFormData {
	IForm getFormByAlias(String pAppId, String pFormName);
	Iterator<IForm> getFormsByApp(String pAppId);
	IForm getForm(String pAppId, String pFormId);
	int updateForm(IForm pDbForm);
	int deleteForm(IForm pDbForm);
	void createForm(IForm pForm);
	Iterator<IForm> getExistFormsByFormIdWithUR(String pFormUid);
	Iterator<IForm> getFormsByAppWithUR(String pAppId);
}
