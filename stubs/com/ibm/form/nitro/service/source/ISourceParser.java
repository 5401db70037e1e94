// Stand-in for the forms platform (not its real code): parses an application's source (its XML) into the source model.
package com.ibm.form.nitro.service.source;

public interface ISourceParser {
	/** access mode: the parsed model is only read, possibly many times */
	int sREADONLY_REPEATEDACCESS = 1;

	<T> T parse(String pContent, Class<T> pModelClass, int pAccessMode);
}
