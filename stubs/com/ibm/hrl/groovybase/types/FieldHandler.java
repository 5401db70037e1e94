// Stand-in for the forms platform (not its real code): the handler of one field of a form's business object (its name, data type and UI type).
package com.ibm.hrl.groovybase.types;

import com.ibm.form.nitro.service.data.IDBTypeHandler;

public class FieldHandler implements IDBTypeHandler {
	private final String mAttributeName;
	private final String mDataType;
	private final String mUiType;

	public FieldHandler(String pAttributeName, String pDataType, String pUiType) {
		mAttributeName = pAttributeName;
		mDataType = pDataType;
		mUiType = pUiType;
	}

	@Override
	public String getAttributeName() {
		return mAttributeName;
	}

	@Override
	public String getDataType() {
		return mDataType;
	}

	@Override
	public String getUiType() {
		return mUiType;
	}
}
