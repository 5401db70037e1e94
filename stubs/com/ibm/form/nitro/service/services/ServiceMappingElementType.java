// Stand-in for the forms platform (not its real code): the value types on either side of a service mapping element.
package com.ibm.form.nitro.service.services;

public enum ServiceMappingElementType {
	STRING, NOOP
}
