// Stand-in for the forms platform (not its real code): a service description: id, transport, localized title and description, inbound and outbound bindings.
package com.ibm.form.nitro.service.services;

import java.util.Locale;
import java.util.Set;

public interface IServiceDescription {
	String getId();

	String getTransportId();

	Locale getDefaultLocale();

	/**
	 * Title for the locale, falling back to the default locale, then to any title.
	 */
	String getTitle(Locale pLocale);

	String getDescription(Locale pLocale);

	Set<Locale> getLocales();

	IServiceBinding getInbound();

	IServiceBinding getOutbound();
}
