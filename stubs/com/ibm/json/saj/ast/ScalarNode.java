// Stand-in for the forms platform (not its real code): a JSON string, number, boolean or null.
package com.ibm.json.saj.ast;

public class ScalarNode extends Node {
	public enum Kind { STRING, NUMBER, BOOLEAN, NULL }

	private final Kind mKind;
	private final String mText;

	public ScalarNode(Kind pKind, String pText) {
		mKind = pKind;
		mText = pKind == Kind.NULL ? null : pText;
	}

	public Kind getKind() {
		return mKind;
	}

	@Override
	public String getValue() {
		return mText;
	}
}
