// Stand-in for the forms platform (not its real code): JAX-RS provider that reads a JSON request body (UTF-8) into a JSONValue.
package com.ibm.form.nitro.service.services.impl;

import com.ibm.javax.ws.rs.ext.MessageBodyReader;
import com.ibm.json.saj.JSONReader;
import com.ibm.json.saj.JSONValue;
import com.ibm.json.saj.SajException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class JSONMessageBodyReader implements MessageBodyReader<JSONValue> {

	public boolean isReadable(Class<?> pType) {
		return pType != null && pType.isAssignableFrom(JSONValue.class);
	}

	/**
	 * An empty body gives null.
	 */
	public JSONValue readFrom(InputStream pStream) throws IOException {
		byte[] body = pStream.readAllBytes();
		if (new String(body, StandardCharsets.UTF_8).trim().isEmpty()) {
			return null;
		}
		try {
			return new JSONValue(new JSONReader(new InputStreamReader(new ByteArrayInputStream(body), StandardCharsets.UTF_8)).readJSON());
		} catch (SajException ex) {
			throw new IOException(ex.getMessage(), ex);
		}
	}
}
