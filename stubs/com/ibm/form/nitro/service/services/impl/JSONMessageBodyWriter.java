// Stand-in for the forms platform (not its real code): JAX-RS provider that writes JSONValue entities as JSON text (UTF-8).
package com.ibm.form.nitro.service.services.impl;

import com.ibm.javax.ws.rs.ext.MessageBodyWriter;
import com.ibm.json.saj.JSONValue;
import com.ibm.json.saj.JSONWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class JSONMessageBodyWriter implements MessageBodyWriter<JSONValue> {

	public boolean isWriteable(Class<?> pType) {
		return pType != null && JSONValue.class.isAssignableFrom(pType);
	}

	public void writeTo(JSONValue pValue, OutputStream pStream) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(pStream, StandardCharsets.UTF_8);
		new JSONWriter(writer).writeJSON(pValue.getRootNode());
		writer.flush();
	}
}
