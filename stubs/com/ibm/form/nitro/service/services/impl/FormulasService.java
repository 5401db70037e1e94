// Stand-in for the forms platform (not its real code): the formula functions the client may use, fed from properties files.
package com.ibm.form.nitro.service.services.impl;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.service.cm.ConfigurationException;

public class FormulasService {
	private final Map<String, Object> mFormulas = new ConcurrentHashMap<String, Object>();

	/**
	 * Adds each batch of formula properties to those already kept.
	 */
	public void updated(Dictionary<?, ?> pProperties) throws ConfigurationException {
		if (pProperties == null) {
			return;
		}
		for (Enumeration<?> keys = pProperties.keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			mFormulas.put(String.valueOf(key), pProperties.get(key));
		}
	}
}
