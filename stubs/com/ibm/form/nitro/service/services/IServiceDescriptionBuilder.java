// Stand-in for the forms platform (not its real code): builds a service description in code or parses one from its XML form.
package com.ibm.form.nitro.service.services;

import java.io.Reader;
import java.util.Locale;

public interface IServiceDescriptionBuilder {
	void setId(String pId);

	void setTransportId(String pTransportId);

	void setDefaultLocale(Locale pLocale);

	void addTitle(Locale pLocale, String pTitle);

	void addDescription(Locale pLocale, String pDescription);

	IServiceBindingBuilder newBindingBuilder();

	void setInbound(IServiceBinding pBinding);

	void setOutbound(IServiceBinding pBinding);

	IServiceDescription getServiceDescription();

	/**
	 * Parses description XML; texts written "%key" stay as they are.
	 */
	IServiceDescription parse(Reader pReader) throws ServiceException;

	/**
	 * Parses description XML; a text written "%key" is looked up in the resource bundle
	 * pBundleName (loaded with pLoader's class loader) for the default locale and each of pLocales.
	 */
	IServiceDescription parse(Reader pReader, String pBundleName, Class<?> pLoader, Locale[] pLocales) throws ServiceException;
}
