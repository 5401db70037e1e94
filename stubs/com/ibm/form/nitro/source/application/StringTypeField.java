// Stand-in for the forms platform (not its real code): a text data field (plain, rich text, password, choice).
package com.ibm.form.nitro.source.application;

public class StringTypeField extends BaseType {
	String mLabel;
	String mFormat;
	IndexType mIndex;
	Options mOptions;

	public String getLabel() {
		return mLabel;
	}

	public String getFormat() {
		return mFormat;
	}

	public IndexType getIndex() {
		return mIndex;
	}

	public Options getOptions() {
		return mOptions;
	}

	public static class Options {
		String mKind;

		public String getKind() {
			return mKind;
		}
	}
}
