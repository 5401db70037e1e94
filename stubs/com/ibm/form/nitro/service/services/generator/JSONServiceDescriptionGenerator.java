// Stand-in for the forms platform (not its real code): generator of descriptions for generic JSON services (handles no request here).
package com.ibm.form.nitro.service.services.generator;

import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceDescriptionGenerator;
import com.ibm.json.saj.JSONValue;
import com.ibm.json.saj.ast.ObjectNode;

public class JSONServiceDescriptionGenerator implements IServiceDescriptionGenerator {

	@Override
	public boolean canHandle(JSONValue pValue) {
		return false;
	}

	@Override
	public void setModel(ObjectNode pRequest) {
	}

	@Override
	public IServiceDescription generate() {
		return null;
	}
}
