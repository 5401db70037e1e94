// Stand-in for the forms platform (not its real code): a JSON array.
package com.ibm.json.saj.ast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayNode extends Node implements Iterable<Node> {
	private final List<Node> mElements = new ArrayList<Node>();

	public List<Node> getElements() {
		return mElements;
	}

	public void add(Node pElement) {
		mElements.add(pElement);
	}

	@Override
	public Iterator<Node> iterator() {
		return mElements.iterator();
	}

	@Override
	public String getValue() {
		return null;
	}
}
