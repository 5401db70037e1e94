// Stand-in for the forms platform (not its real code): a media type such as application/json.
package com.ibm.javax.ws.rs.core;

public class MediaType {

	public static final String APPLICATION_JSON = "application/json";

	public static final MediaType APPLICATION_JSON_TYPE = new MediaType("application", "json");

	public static final MediaType TEXT_XML_TYPE = new MediaType("text", "xml");

	/** Any type; what a request without an Accept header accepts. */
	public static final MediaType WILDCARD_TYPE = new MediaType("*", "*");

	private final String mType;
	private final String mSubtype;

	public MediaType(String pType, String pSubtype) {
		mType = pType;
		mSubtype = pSubtype;
	}

	/**
	 * Parses "type/subtype;params" (parameters are dropped); null when the text is no media type.
	 */
	public static MediaType valueOf(String pText) {
		// Null or malformed text gives null in this stub, unlike JAX-RS, which throws
		// IllegalArgumentException.
		if (pText == null) {
			return null;
		}
		String text = pText;
		final int semi = text.indexOf(';');
		if (semi >= 0) {
			text = text.substring(0, semi);
		}
		text = text.trim();
		final int slash = text.indexOf('/');
		if (slash <= 0 || slash == text.length() - 1) {
			return null;
		}
		return new MediaType(text.substring(0, slash).trim().toLowerCase(), text.substring(slash + 1).trim().toLowerCase());
	}

	public boolean isCompatible(MediaType pOther) {
		if (pOther == null) {
			return false;
		}
		if ("*".equals(mType) || "*".equals(pOther.mType)) {
			return true;
		}
		if (!mType.equalsIgnoreCase(pOther.mType)) {
			return false;
		}
		return "*".equals(mSubtype) || "*".equals(pOther.mSubtype) || mSubtype.equalsIgnoreCase(pOther.mSubtype);
	}

	@Override
	public String toString() {
		return mType + "/" + mSubtype;
	}
}
