// Stand-in for the forms platform (not its real code): base of the JSON tree nodes.
package com.ibm.json.saj.ast;

public abstract class Node {
	/**
	 * Text of a scalar node (string, number, boolean); null for objects, arrays and JSON null.
	 */
	public abstract String getValue();
}
