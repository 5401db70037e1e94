// Stand-in for the forms platform (not its real code): turns plain Java maps, lists and values into JSON values.
package com.ibm.form.nitro.util;

import java.io.StringWriter;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import com.ibm.json.saj.JSONValue;
import com.ibm.json.saj.JSONValueBuilder;
import com.ibm.json.saj.JSONWriter;

public class JSONUtils {

	public static JSONValueBuilder convertObjectToJSON(JSONValueBuilder pBuilder, Object pObject, String pName) {
		return convertObjectToJSON(pBuilder, pObject, pName, false, false);
	}

	/**
	 * Writes pObject into pBuilder (a new builder when null) and returns the builder. pName names the
	 * value for the caller; the value itself is written as it is.
	 */
	public static JSONValueBuilder convertObjectToJSON(JSONValueBuilder pBuilder, Object pObject, String pName, boolean pFlag1,
			boolean pFlag2) {
		JSONValueBuilder builder = pBuilder == null ? new JSONValueBuilder() : pBuilder;
		try {
			write(builder, pObject);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
		return builder;
	}

	private static void write(JSONValueBuilder pBuilder, Object pObject) throws Exception {
		if (pObject == null) {
			pBuilder.nullValue();
		} else if (pObject instanceof Map) {
			pBuilder.beginObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) pObject).entrySet()) {
				pBuilder.beginProperty(String.valueOf(entry.getKey()));
				write(pBuilder, entry.getValue());
				pBuilder.endProperty();
			}
			pBuilder.endObject();
		} else if (pObject instanceof Collection) {
			pBuilder.beginArray();
			for (Object item : (Collection<?>) pObject) {
				write(pBuilder, item);
			}
			pBuilder.endArray();
		} else if (pObject instanceof Object[]) {
			pBuilder.beginArray();
			for (Object item : (Object[]) pObject) {
				write(pBuilder, item);
			}
			pBuilder.endArray();
		} else if (pObject instanceof Boolean) {
			pBuilder.value(((Boolean) pObject).booleanValue());
		} else if (pObject instanceof Integer || pObject instanceof Short || pObject instanceof Byte) {
			pBuilder.value(((Number) pObject).intValue());
		} else if (pObject instanceof Long) {
			pBuilder.value(((Long) pObject).longValue());
		} else if (pObject instanceof Number) {
			pBuilder.value(((Number) pObject).doubleValue());
		} else if (pObject instanceof Date) {
			pBuilder.value(((Date) pObject).getTime());
		} else {
			pBuilder.value(pObject.toString());
		}
	}

	public static String toString(JSONValue pValue) {
		if (pValue == null) {
			return null;
		}
		StringWriter sw = new StringWriter();
		try {
			JSONWriter writer = new JSONWriter(sw);
			writer.writeJSON(pValue.getRootNode());
			writer.close();
		} catch (RuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
		return sw.toString();
	}
}
