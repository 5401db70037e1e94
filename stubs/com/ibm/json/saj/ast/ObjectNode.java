// Stand-in for the forms platform (not its real code): a JSON object, its properties in order.
package com.ibm.json.saj.ast;

import java.util.ArrayList;
import java.util.List;

public class ObjectNode extends Node {
	private final List<PropertyNode> mProperties = new ArrayList<PropertyNode>();

	public PropertyNode getProperty(String pName) {
		for (PropertyNode property : mProperties) {
			if (property.getName().equals(pName)) {
				return property;
			}
		}
		return null;
	}

	public List<PropertyNode> getProperties() {
		return mProperties;
	}

	/**
	 * A later property of the same name replaces the earlier one's value.
	 */
	public void addProperty(PropertyNode pProperty) {
		PropertyNode existing = getProperty(pProperty.getName());
		if (existing != null) {
			existing.setValue(pProperty.getValue());
		} else {
			mProperties.add(pProperty);
		}
	}

	@Override
	public String getValue() {
		return null;
	}
}
