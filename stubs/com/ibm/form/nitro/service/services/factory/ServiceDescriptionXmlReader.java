// Stand-in for the forms platform (not its real code): reads the XML form of a service description (see ServiceDescriptionWriter).
package com.ibm.form.nitro.service.services.factory;

import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceMappingElement;
import com.ibm.form.nitro.service.services.ServiceException;
import com.ibm.form.nitro.service.services.ServiceMappingElementType;
import com.ibm.form.nitro.service.services.ServiceParameterType;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

final class ServiceDescriptionXmlReader {
	private final String mBundleName;
	private final Class<?> mLoader;
	private final Locale[] mLocales;

	ServiceDescriptionXmlReader(String pBundleName, Class<?> pLoader, Locale[] pLocales) {
		mBundleName = pBundleName;
		mLoader = pLoader;
		mLocales = pLocales == null ? new Locale[0] : pLocales;
	}

	IServiceDescription read(Reader pReader) throws ServiceException {
		if (pReader == null) {
			throw new ServiceException("No service description to read");
		}
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = factory.newDocumentBuilder().parse(new InputSource(pReader));
		} catch (Exception ex) {
			throw new ServiceException("Service description XML is not well formed: " + ex.getMessage(), ex);
		}
		Element root = document.getDocumentElement();
		if (!ServiceDescriptionWriter.ROOT.equals(root.getTagName())) {
			throw new ServiceException("Service description XML must start with <" + ServiceDescriptionWriter.ROOT + ">");
		}
		ServiceDescriptionModel.Description description = new ServiceDescriptionModel.Description();
		description.mId = root.getAttribute("id").trim();
		if (description.mId.isEmpty()) {
			throw new ServiceException("Service description has no id");
		}
		description.mTransportId = emptyToNull(root.getAttribute("transportId").trim());
		if (!root.getAttribute("defaultLocale").isEmpty()) {
			description.mDefaultLocale = Locale.forLanguageTag(root.getAttribute("defaultLocale"));
		}
		readTexts(root, "title", description.mTitles, description.mDefaultLocale);
		readTexts(root, "description", description.mDescriptions, description.mDefaultLocale);
		Element inbound = child(root, "inbound");
		if (inbound != null) {
			description.mInbound = readBinding(inbound, description.mDefaultLocale);
		}
		Element outbound = child(root, "outbound");
		if (outbound != null) {
			description.mOutbound = readBinding(outbound, description.mDefaultLocale);
		}
		return description;
	}

	private ServiceDescriptionModel.Binding readBinding(Element pElement, Locale pDefault) throws ServiceException {
		ServiceDescriptionModel.Binding binding = new ServiceDescriptionModel.Binding();
		for (Element parameter : children(pElement, "parameter")) {
			binding.mParameters.add(readParameter(parameter, pDefault));
		}
		Element mapping = child(pElement, "mapping");
		if (mapping != null) {
			ServiceDescriptionModel.Mapping result = new ServiceDescriptionModel.Mapping();
			for (Element constant : children(mapping, "constant")) {
				result.mConstants.put(constant.getAttribute("name"), constant.getTextContent());
			}
			for (Element element : children(mapping, "element")) {
				result.mElements.add(readMappingElement(element));
			}
			binding.mMapping = result;
		}
		return binding;
	}

	private ServiceDescriptionModel.Parameter readParameter(Element pElement, Locale pDefault) throws ServiceException {
		String id = pElement.getAttribute("id").trim();
		if (id.isEmpty()) {
			throw new ServiceException("A service parameter has no id");
		}
		ServiceParameterType type = ServiceParameterType.STRING;
		if (!pElement.getAttribute("type").isEmpty()) {
			try {
				type = ServiceParameterType.valueOf(pElement.getAttribute("type").trim().toUpperCase(Locale.ENGLISH));
			} catch (IllegalArgumentException ex) {
				throw new ServiceException("Unknown type '" + pElement.getAttribute("type") + "' of parameter " + id, ex);
			}
		}
		ServiceDescriptionModel.Parameter parameter = new ServiceDescriptionModel.Parameter(id,
				Boolean.parseBoolean(pElement.getAttribute("required").trim()), type);
		readTexts(pElement, "title", parameter.mTitles, pDefault);
		readTexts(pElement, "description", parameter.mDescriptions, pDefault);
		for (Element child : children(pElement, "parameter")) {
			parameter.mChildren.add(readParameter(child, pDefault));
		}
		return parameter;
	}

	private IServiceMappingElement readMappingElement(Element pElement) throws ServiceException {
		List<IServiceMappingElement> children = new ArrayList<IServiceMappingElement>();
		for (Element child : children(pElement, "element")) {
			children.add(readMappingElement(child));
		}
		return new ServiceDescriptionModel.MappingElement(emptyToNull(pElement.getAttribute("source")),
				emptyToNull(pElement.getAttribute("sourceFormat")), elementType(pElement.getAttribute("sourceType")),
				emptyToNull(pElement.getAttribute("target")), emptyToNull(pElement.getAttribute("targetFormat")),
				elementType(pElement.getAttribute("targetType")), children);
	}

	private static ServiceMappingElementType elementType(String pValue) throws ServiceException {
		if (pValue.isEmpty()) {
			return null;
		}
		try {
			return ServiceMappingElementType.valueOf(pValue.trim().toUpperCase(Locale.ENGLISH));
		} catch (IllegalArgumentException ex) {
			throw new ServiceException("Unknown mapping type '" + pValue + "'", ex);
		}
	}

	/**
	 * A text element with a locale attribute is kept for that locale. One without it belongs to the
	 * default locale; if it is written "%key", the key is looked up in the strings bundle for the
	 * default locale and for each requested locale.
	 */
	private void readTexts(Element pParent, String pName, Map<Locale, String> pTexts, Locale pDefault) throws ServiceException {
		for (Element text : children(pParent, pName)) {
			String value = text.getTextContent().trim();
			if (!text.getAttribute("locale").isEmpty()) {
				pTexts.put(Locale.forLanguageTag(text.getAttribute("locale")), value);
			} else if (value.startsWith("%") && mBundleName != null) {
				String key = value.substring(1);
				Set<Locale> locales = new LinkedHashSet<Locale>();
				locales.add(pDefault);
				for (Locale locale : mLocales) {
					locales.add(locale);
				}
				for (Locale locale : locales) {
					pTexts.put(locale, lookup(key, locale));
				}
			} else {
				pTexts.put(pDefault, value);
			}
		}
	}

	private String lookup(String pKey, Locale pLocale) throws ServiceException {
		try {
			ClassLoader loader = mLoader == null ? getClass().getClassLoader() : mLoader.getClassLoader();
			return ResourceBundle.getBundle(mBundleName, pLocale, loader).getString(pKey);
		} catch (MissingResourceException ex) {
			throw new ServiceException("No text '" + pKey + "' in " + mBundleName, ex);
		}
	}

	private static Element child(Element pParent, String pName) {
		List<Element> children = children(pParent, pName);
		return children.isEmpty() ? null : children.get(0);
	}

	private static List<Element> children(Element pParent, String pName) {
		List<Element> result = new ArrayList<Element>();
		for (Node node = pParent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && pName.equals(((Element)node).getTagName())) {
				result.add((Element)node);
			}
		}
		return result;
	}

	private static String emptyToNull(String pValue) {
		return pValue == null || pValue.isEmpty() ? null : pValue;
	}
}
