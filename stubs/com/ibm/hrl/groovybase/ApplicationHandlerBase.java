// Stand-in for the forms platform (not its real code): the base of an application's data handler (its forms' business object handlers).
package com.ibm.hrl.groovybase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.form.nitro.service.data.IApplicationHandler;
import com.ibm.form.nitro.service.data.IBusinessObjectHandler;
import com.ibm.form.nitro.service.data.ICRUDService;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

public abstract class ApplicationHandlerBase implements IApplicationHandler {
	protected static Log sLog = LogFactory.getLog(ApplicationHandlerBase.class);

	/** Business object handlers by form name. */
	protected Map<String, IBusinessObjectHandler> mBoList = new LinkedHashMap<String, IBusinessObjectHandler>();
	protected ICRUDService mCRUDService;

	public Map<String, IBusinessObjectHandler> getBoList() {
		return mBoList;
	}

	public List<String> getFormNames() {
		return new ArrayList<String>(mBoList.keySet());
	}

	public ICRUDService getCRUDService() {
		return mCRUDService;
	}
}
