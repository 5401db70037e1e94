// Stand-in for the forms platform (not its real code): content encodings of REST page content.
package com.ibm.form.platform.service.rest.jaxrs;

public enum RESTEncodingEnum {
	NONE
}
