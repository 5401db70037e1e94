// Stand-in for the forms platform (not its real code): one inbound or outbound parameter of a service description (a LIST parameter has child parameters).
package com.ibm.form.nitro.service.services;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public interface IServiceParameter {
	String getId();

	ServiceParameterType getType();

	boolean isRequired();

	List<IServiceParameter> getParameters();

	String getTitle(Locale pLocale);

	String getDescription(Locale pLocale);

	Set<Locale> getLocales();
}
