// Stand-in for the forms platform (not its real code): helpers to build service descriptions and the shared builder factory.
package com.ibm.form.nitro.service.services;

import com.ibm.form.platform.service.framework.i18n.LocalizedString;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ServiceDescriptionBuilderUtils {
	/**
	 * The factory the platform hands out; set once at start.
	 */
	public static IServiceDescriptionBuilderFactory sBuilderFactory;

	public static IServiceDescriptionBuilderFactory getServiceDescriptionBuilderFactory() {
		return sBuilderFactory;
	}

	/**
	 * Adds the name and description texts for each locale; arguments, when given, are put into the
	 * texts' {n} places.
	 */
	public static void addLocalizedServiceNameDescription(IServiceDescriptionBuilder pBuilder, LocalizedString pName, Object[] pNameArgs,
			LocalizedString pDescription, Object[] pDescriptionArgs, Set<Locale> pLocales) {
		for (Locale locale : pLocales) {
			if (pName != null) {
				pBuilder.addTitle(locale, text(pName, locale, pNameArgs));
			}
			if (pDescription != null) {
				pBuilder.addDescription(locale, text(pDescription, locale, pDescriptionArgs));
			}
		}
	}

	public static IServiceParameter buildServiceParameter(IServiceDescriptionBuilderFactory pFactory, String pId, LocalizedString pName,
			LocalizedString pDescription, boolean pRequired, ServiceParameterType pType, List<IServiceParameter> pChildren, Set<Locale> pLocales) {
		return buildServiceParameter(pFactory, pId, pName, null, pDescription, null, pRequired, pType, pChildren, pLocales);
	}

	/**
	 * As the form without pMultiple; pMultiple (the parameter takes several values) is not kept.
	 */
	public static IServiceParameter buildServiceParameter(IServiceDescriptionBuilderFactory pFactory, String pId, LocalizedString pName,
			LocalizedString pDescription, boolean pRequired, boolean pMultiple, ServiceParameterType pType, List<IServiceParameter> pChildren,
			Set<Locale> pLocales) {
		return buildServiceParameter(pFactory, pId, pName, null, pDescription, null, pRequired, pType, pChildren, pLocales);
	}

	/**
	 * Name and description in each locale, their {n} places filled from the arguments when given.
	 */
	public static IServiceParameter buildServiceParameter(IServiceDescriptionBuilderFactory pFactory, String pId, LocalizedString pName,
			Object[] pNameArgs, LocalizedString pDescription, Object[] pDescriptionArgs, boolean pRequired, ServiceParameterType pType,
			List<IServiceParameter> pChildren, Set<Locale> pLocales) {
		Map<Locale, String> titles = new LinkedHashMap<Locale, String>();
		Map<Locale, String> descriptions = new LinkedHashMap<Locale, String>();
		for (Locale locale : pLocales) {
			if (pName != null) {
				titles.put(locale, text(pName, locale, pNameArgs));
			}
			if (pDescription != null) {
				descriptions.put(locale, text(pDescription, locale, pDescriptionArgs));
			}
		}
		return pFactory.newServiceParameter(pId, pRequired, pType, pChildren, titles, descriptions);
	}

	public static IServiceParameter buildServiceParameter(IServiceDescriptionBuilderFactory pFactory, Locale pLocale, String pId, String pName,
			String pDescription, boolean pRequired, ServiceParameterType pType, List<IServiceParameter> pChildren) {
		Map<Locale, String> titles = new LinkedHashMap<Locale, String>();
		Map<Locale, String> descriptions = new LinkedHashMap<Locale, String>();
		if (pName != null) {
			titles.put(pLocale, pName);
		}
		if (pDescription != null) {
			descriptions.put(pLocale, pDescription);
		}
		return pFactory.newServiceParameter(pId, pRequired, pType, pChildren, titles, descriptions);
	}

	public static IServiceMappingElement buildServiceMapping(IServiceDescriptionBuilderFactory pFactory, String pSourcePath, String pSourceFormat,
			ServiceMappingElementType pSourceType, String pTargetPath, String pTargetFormat, ServiceMappingElementType pTargetType,
			List<IServiceMappingElement> pChildren) {
		return pFactory.newServiceMappingElement(pSourcePath, pSourceFormat, pSourceType, pTargetPath, pTargetFormat, pTargetType, pChildren);
	}

	/**
	 * The type of the outbound parameter of that id (looked for among the children of list
	 * parameters too), or null when the description has none.
	 */
	public static ServiceParameterType getOutboundParamTypeByID(IServiceDescription pDescription, String pId) {
		if (pDescription == null || pDescription.getOutbound() == null) {
			return null;
		}
		IServiceParameter parameter = findParameter(pDescription.getOutbound().getServiceParameters(), pId);
		return parameter == null ? null : parameter.getType();
	}

	private static IServiceParameter findParameter(List<IServiceParameter> pParameters, String pId) {
		if (pParameters == null) {
			return null;
		}
		for (IServiceParameter parameter : pParameters) {
			if (parameter.getId().equals(pId)) {
				return parameter;
			}
			IServiceParameter child = findParameter(parameter.getParameters(), pId);
			if (child != null) {
				return child;
			}
		}
		return null;
	}

	/**
	 * A name usable as a parameter id: every character other than a letter, digit or '_' becomes '_'.
	 */
	public static String getParamNameForID(String pName) {
		if (pName == null) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < pName.length(); i++) {
			char c = pName.charAt(i);
			result.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
		}
		return result.toString();
	}

	/**
	 * "true", "yes", "on" and "1" (any case) are true; anything else, null included, is false.
	 */
	public static boolean isTruthy(String pValue) {
		if (pValue == null) {
			return false;
		}
		String value = pValue.trim();
		return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value) || "1".equals(value);
	}

	private static String text(LocalizedString pText, Locale pLocale, Object[] pArgs) {
		return pArgs == null ? pText.toString(pLocale) : pText.format(pLocale, pArgs);
	}
}
