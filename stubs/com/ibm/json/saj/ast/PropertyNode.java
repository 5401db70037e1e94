// Stand-in for the forms platform (not its real code): one name/value pair of a JSON object.
package com.ibm.json.saj.ast;

public class PropertyNode {
	private final String mName;
	private Node mValue;

	public PropertyNode(String pName, Node pValue) {
		mName = pName;
		mValue = pValue;
	}

	public String getName() {
		return mName;
	}

	public Node getValue() {
		return mValue;
	}

	public void setValue(Node pValue) {
		mValue = pValue;
	}
}
