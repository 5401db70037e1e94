// Stand-in for the forms platform (not its real code): builds a JSON tree step by step (objects, properties, arrays, values).
package com.ibm.json.saj;

import com.ibm.json.saj.ast.ArrayNode;
import com.ibm.json.saj.ast.Node;
import com.ibm.json.saj.ast.ObjectNode;
import com.ibm.json.saj.ast.PropertyNode;
import com.ibm.json.saj.ast.ScalarNode;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Each value goes into the open array, the open property (one value each) or becomes the root.
 * Misuse (a property outside an object, a second value for a property, closing what is not open)
 * throws SajException.
 */
public class JSONValueBuilder {
	private final Deque<Object> mOpen = new ArrayDeque<Object>();
	private Node mRoot;

	public JSONValueBuilder beginObject() throws SajException {
		ObjectNode object = new ObjectNode();
		add(object);
		mOpen.push(object);
		return this;
	}

	public JSONValueBuilder endObject() throws SajException {
		if (!(mOpen.peek() instanceof ObjectNode)) {
			throw new SajException("endObject without an open object");
		}
		mOpen.pop();
		return this;
	}

	public JSONValueBuilder beginArray() throws SajException {
		ArrayNode array = new ArrayNode();
		add(array);
		mOpen.push(array);
		return this;
	}

	public JSONValueBuilder endArray() throws SajException {
		if (!(mOpen.peek() instanceof ArrayNode)) {
			throw new SajException("endArray without an open array");
		}
		mOpen.pop();
		return this;
	}

	public JSONValueBuilder beginProperty(String pName) throws SajException {
		if (!(mOpen.peek() instanceof ObjectNode)) {
			throw new SajException("property '" + pName + "' outside of an object");
		}
		mOpen.push(new PropertyNode(pName, null));
		return this;
	}

	public JSONValueBuilder endProperty() throws SajException {
		if (!(mOpen.peek() instanceof PropertyNode)) {
			throw new SajException("endProperty without an open property");
		}
		PropertyNode property = (PropertyNode)mOpen.pop();
		if (property.getValue() == null) {
			property.setValue(new ScalarNode(ScalarNode.Kind.NULL, null));
		}
		((ObjectNode)mOpen.peek()).addProperty(property);
		return this;
	}

	public JSONValueBuilder value(String pValue) throws SajException {
		return add(new ScalarNode(pValue == null ? ScalarNode.Kind.NULL : ScalarNode.Kind.STRING, pValue));
	}

	public JSONValueBuilder value(boolean pValue) throws SajException {
		return add(new ScalarNode(ScalarNode.Kind.BOOLEAN, String.valueOf(pValue)));
	}

	public JSONValueBuilder value(int pValue) throws SajException {
		return add(new ScalarNode(ScalarNode.Kind.NUMBER, String.valueOf(pValue)));
	}

	public JSONValueBuilder value(long pValue) throws SajException {
		return add(new ScalarNode(ScalarNode.Kind.NUMBER, String.valueOf(pValue)));
	}

	public JSONValueBuilder value(double pValue) throws SajException {
		return add(new ScalarNode(ScalarNode.Kind.NUMBER, String.valueOf(pValue)));
	}

	public JSONValueBuilder nullValue() throws SajException {
		return add(new ScalarNode(ScalarNode.Kind.NULL, null));
	}

	/**
	 * The tree built so far.
	 */
	public JSONValue getValue() {
		return new JSONValue(mRoot);
	}

	private JSONValueBuilder add(Node pNode) throws SajException {
		Object open = mOpen.peek();
		if (open == null) {
			if (mRoot != null) {
				throw new SajException("a second root value");
			}
			mRoot = pNode;
		} else if (open instanceof ArrayNode) {
			((ArrayNode)open).add(pNode);
		} else if (open instanceof PropertyNode && ((PropertyNode)open).getValue() == null) {
			((PropertyNode)open).setValue(pNode);
		} else {
			throw new SajException("a value without a property or array to hold it");
		}
		return this;
	}
}
