// Stand-in for the forms platform (not its real code): the built-in member groups a role can hold.
package com.ibm.form.nitro.source.application;

public enum InternalGroupType {
	INSTANCE_CREATOR("instanceCreator"),
	ALL_AUTHENTICATED_USERS("allAuthenticatedUsers"),
	ANONYMOUS_USERS("anonymousUsers"),
	INVITED_USERS("invitedUsers"),
	ALL_USERS_IN_MY_COMPANY("allUsersInMyCompany");

	private final String mValue;

	InternalGroupType(String pValue) {
		mValue = pValue;
	}

	public String value() {
		return mValue;
	}

	/** Accepts the value or the constant name, ignoring case. */
	public static InternalGroupType fromValue(String pValue) {
		for (InternalGroupType type : values()) {
			if (type.mValue.equalsIgnoreCase(pValue) || type.name().equalsIgnoreCase(pValue)) {
				return type;
			}
		}
		throw new IllegalArgumentException(pValue);
	}
}
