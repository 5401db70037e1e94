// Stand-in for the forms platform (not its real code): the kinds of directory members.
package com.ibm.form.nitro.service.model.members;

public enum IExternalMemberType {
	USER,
	GROUP
}
