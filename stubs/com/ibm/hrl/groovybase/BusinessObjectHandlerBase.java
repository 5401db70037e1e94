// Stand-in for the forms platform (not its real code): the base of a form's business object handler (fields, tables, CRUD service).
package com.ibm.hrl.groovybase;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.data.IBusinessObjectHandler;
import com.ibm.form.nitro.service.data.ICRUDService;
import com.ibm.form.nitro.service.data.IDBTypeHandler;
import com.ibm.form.nitro.service.data.IDataEventHandler;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

public abstract class BusinessObjectHandlerBase implements IBusinessObjectHandler {
	protected static Log sLog = LogFactory.getLog(BusinessObjectHandlerBase.class);

	protected NitroConfig mConfig;
	/** Application, form uid and form name, from the handler's template. */
	protected String mApplicationUID;
	protected String mUid;
	protected String mFormName;
	/** Field handlers by attribute name and table handlers by table name. */
	protected Map<String, IDBTypeHandler> mFieldHandlers = new LinkedHashMap<String, IDBTypeHandler>();
	protected Map<String, IBusinessObjectHandler> mHelpersMap = new LinkedHashMap<String, IBusinessObjectHandler>();
	protected IDataEventHandler mEventHandler;
	protected ICRUDService mCrudService;

	public NitroConfig getConfig() {
		return mConfig;
	}

	public void setConfig(NitroConfig pConfig) {
		mConfig = pConfig;
	}

	public String getApplicationUID() {
		return mApplicationUID;
	}

	public String getFormUID() {
		return mUid;
	}

	public String getFormName() {
		return mFormName;
	}

	public Map<String, IBusinessObjectHandler> getHelpersMap() {
		return mHelpersMap;
	}

	public IDBTypeHandler getFieldHandler(String pAttributeName) {
		return mFieldHandlers.get(pAttributeName);
	}

	public Set<String> getFieldNames() {
		return mFieldHandlers.keySet();
	}

	/** The platform's clean-up of incoming values is not rebuilt; the values stay as they are. */
	protected void normalizeSanitizeIncomingBO(Map<String, Object> pBusinessObject) {
	}
}
