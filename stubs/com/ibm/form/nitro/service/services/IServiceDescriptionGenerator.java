// Stand-in for the forms platform (not its real code): makes a service description from a JSON request.
package com.ibm.form.nitro.service.services;

import com.ibm.json.saj.JSONValue;
import com.ibm.json.saj.ast.ObjectNode;

public interface IServiceDescriptionGenerator {
	boolean canHandle(JSONValue pValue);

	/**
	 * Sets the request the next generate() works from.
	 */
	void setModel(ObjectNode pRequest);

	IServiceDescription generate();
}
