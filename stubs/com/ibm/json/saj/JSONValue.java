// Stand-in for the forms platform (not its real code): a JSON value, a view over a JSON tree node.
package com.ibm.json.saj;

import com.ibm.json.saj.ast.ArrayNode;
import com.ibm.json.saj.ast.Node;
import com.ibm.json.saj.ast.ObjectNode;
import com.ibm.json.saj.ast.PropertyNode;
import com.ibm.json.saj.ast.ScalarNode;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JSONValue {
	private final Node mRoot;

	public JSONValue(Node pRoot) {
		mRoot = pRoot;
	}

	public Node getRootNode() {
		return mRoot;
	}

	public boolean isObject() {
		return mRoot instanceof ObjectNode;
	}

	public boolean isArray() {
		return mRoot instanceof ArrayNode;
	}

	public boolean isString() {
		return isKind(ScalarNode.Kind.STRING);
	}

	public boolean isBoolean() {
		return isKind(ScalarNode.Kind.BOOLEAN);
	}

	public boolean isNull() {
		return mRoot == null || isKind(ScalarNode.Kind.NULL);
	}

	private boolean isKind(ScalarNode.Kind pKind) {
		return mRoot instanceof ScalarNode && ((ScalarNode)mRoot).getKind() == pKind;
	}

	/**
	 * The text of a string, number or boolean; null for anything else.
	 */
	public String getStringValue() {
		return mRoot instanceof ScalarNode ? mRoot.getValue() : null;
	}

	/**
	 * The properties of an object in their order, or null when this is not an object.
	 */
	public Map<String, JSONValue> getObjectValue() {
		if (!isObject()) {
			return null;
		}
		Map<String, JSONValue> result = new LinkedHashMap<String, JSONValue>();
		for (PropertyNode property : ((ObjectNode)mRoot).getProperties()) {
			result.put(property.getName(), new JSONValue(property.getValue()));
		}
		return result;
	}

	/**
	 * The elements of an array, or null when this is not an array.
	 */
	public List<JSONValue> getArrayValue() {
		if (!isArray()) {
			return null;
		}
		List<JSONValue> result = new ArrayList<JSONValue>();
		for (Node element : (ArrayNode)mRoot) {
			result.add(new JSONValue(element));
		}
		return result;
	}

	/**
	 * The value as JSON text.
	 */
	@Override
	public String toString() {
		StringWriter writer = new StringWriter();
		try {
			new JSONWriter(writer).writeJSON(mRoot);
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
		return writer.toString();
	}
}
