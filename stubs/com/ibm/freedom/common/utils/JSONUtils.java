// Stand-in for the forms platform (not its real code): JSON text helpers of the forms runtime.
package com.ibm.freedom.common.utils;

import java.io.IOException;
import java.io.StringWriter;

import com.ibm.json.saj.JSONValue;
import com.ibm.json.saj.JSONWriter;
import com.ibm.json.saj.ast.Node;

public class JSONUtils {

	public static String toString(JSONValue pValue) {
		return com.ibm.form.nitro.util.JSONUtils.toString(pValue);
	}

	public static String toString(Node pNode) {
		if (pNode == null) {
			return null;
		}
		StringWriter sw = new StringWriter();
		try {
			JSONWriter writer = new JSONWriter(sw);
			writer.writeJSON(pNode);
			writer.close();
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
		return sw.toString();
	}
}
