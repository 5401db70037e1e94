// Stand-in for the forms platform (not its real code): writes a service description in its XML form.
package com.ibm.form.nitro.service.services.factory;

import com.ibm.form.nitro.service.services.IServiceBinding;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceMapping;
import com.ibm.form.nitro.service.services.IServiceMappingElement;
import com.ibm.form.nitro.service.services.IServiceParameter;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The XML form, read back by the description builder's parse:
 * <pre>
 * &lt;serviceDescription id="..." transportId="..." defaultLocale="en"&gt;
 *   &lt;title locale="en"&gt;...&lt;/title&gt; &lt;description locale="en"&gt;...&lt;/description&gt;
 *   &lt;inbound&gt;
 *     &lt;parameter id="..." type="STRING|INTEGER|...|LIST" required="true|false"&gt;
 *       &lt;title&gt;...&lt;/title&gt; &lt;description&gt;...&lt;/description&gt; (child &lt;parameter&gt;s of a LIST)
 *     &lt;/parameter&gt;
 *     &lt;mapping&gt;
 *       &lt;constant name="..."&gt;value&lt;/constant&gt;
 *       &lt;element source="parameter:x" sourceType="STRING" target="transport:x" targetType="STRING"
 *                sourceFormat=".." targetFormat=".."&gt; (child &lt;element&gt;s map each row of a list) &lt;/element&gt;
 *     &lt;/mapping&gt;
 *   &lt;/inbound&gt;
 *   &lt;outbound&gt; same as inbound &lt;/outbound&gt;
 * &lt;/serviceDescription&gt;
 * </pre>
 * A title or description without locale belongs to the default locale; written "%key" it is
 * looked up in the strings bundle passed to parse.
 */
public class ServiceDescriptionWriter {
	static final String ROOT = "serviceDescription";

	public static String getXML(IServiceDescription pDescription) {
		StringBuilder xml = new StringBuilder();
		xml.append('<').append(ROOT);
		attribute(xml, "id", pDescription.getId());
		attribute(xml, "transportId", pDescription.getTransportId());
		if (pDescription.getDefaultLocale() != null) {
			attribute(xml, "defaultLocale", pDescription.getDefaultLocale().toLanguageTag());
		}
		xml.append(">\n");
		for (Locale locale : pDescription.getLocales()) {
			text(xml, "\t", "title", locale, pDescription.getTitle(locale));
			text(xml, "\t", "description", locale, pDescription.getDescription(locale));
		}
		binding(xml, "inbound", pDescription.getInbound());
		binding(xml, "outbound", pDescription.getOutbound());
		xml.append("</").append(ROOT).append(">\n");
		return xml.toString();
	}

	private static void binding(StringBuilder pXml, String pName, IServiceBinding pBinding) {
		if (pBinding == null) {
			return;
		}
		pXml.append('\t').append('<').append(pName).append(">\n");
		for (IServiceParameter parameter : pBinding.getServiceParameters()) {
			parameter(pXml, "\t\t", parameter);
		}
		IServiceMapping mapping = pBinding.getServiceMapping();
		if (mapping != null) {
			pXml.append("\t\t<mapping>\n");
			for (Map.Entry<String, String> constant : mapping.getConstants().entrySet()) {
				pXml.append("\t\t\t<constant");
				attribute(pXml, "name", constant.getKey());
				pXml.append('>').append(escape(constant.getValue())).append("</constant>\n");
			}
			for (IServiceMappingElement element : mapping.getServiceMappingElements()) {
				element(pXml, "\t\t\t", element);
			}
			pXml.append("\t\t</mapping>\n");
		}
		pXml.append('\t').append("</").append(pName).append(">\n");
	}

	private static void parameter(StringBuilder pXml, String pIndent, IServiceParameter pParameter) {
		pXml.append(pIndent).append("<parameter");
		attribute(pXml, "id", pParameter.getId());
		attribute(pXml, "type", pParameter.getType() == null ? null : pParameter.getType().name());
		attribute(pXml, "required", String.valueOf(pParameter.isRequired()));
		pXml.append(">\n");
		for (Locale locale : pParameter.getLocales()) {
			text(pXml, pIndent + "\t", "title", locale, pParameter.getTitle(locale));
			text(pXml, pIndent + "\t", "description", locale, pParameter.getDescription(locale));
		}
		List<IServiceParameter> children = pParameter.getParameters();
		if (children != null) {
			for (IServiceParameter child : children) {
				parameter(pXml, pIndent + "\t", child);
			}
		}
		pXml.append(pIndent).append("</parameter>\n");
	}

	private static void element(StringBuilder pXml, String pIndent, IServiceMappingElement pElement) {
		pXml.append(pIndent).append("<element");
		attribute(pXml, "source", pElement.getSourcePath());
		attribute(pXml, "sourceFormat", pElement.getSourceFormat());
		attribute(pXml, "sourceType", pElement.getSourceType() == null ? null : pElement.getSourceType().name());
		attribute(pXml, "target", pElement.getTargetPath());
		attribute(pXml, "targetFormat", pElement.getTargetFormat());
		attribute(pXml, "targetType", pElement.getTargetType() == null ? null : pElement.getTargetType().name());
		List<IServiceMappingElement> children = pElement.getChildren();
		if (children == null || children.isEmpty()) {
			pXml.append("/>\n");
			return;
		}
		pXml.append(">\n");
		for (IServiceMappingElement child : children) {
			element(pXml, pIndent + "\t", child);
		}
		pXml.append(pIndent).append("</element>\n");
	}

	private static void text(StringBuilder pXml, String pIndent, String pName, Locale pLocale, String pText) {
		if (pText == null) {
			return;
		}
		pXml.append(pIndent).append('<').append(pName);
		attribute(pXml, "locale", pLocale.toLanguageTag());
		pXml.append('>').append(escape(pText)).append("</").append(pName).append(">\n");
	}

	private static void attribute(StringBuilder pXml, String pName, String pValue) {
		if (pValue != null) {
			pXml.append(' ').append(pName).append("=\"").append(escape(pValue)).append('"');
		}
	}

	private static String escape(String pText) {
		if (pText == null) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < pText.length(); i++) {
			char c = pText.charAt(i);
			switch (c) {
			case '<': result.append("&lt;"); break;
			case '>': result.append("&gt;"); break;
			case '&': result.append("&amp;"); break;
			case '"': result.append("&quot;"); break;
			case '\n': result.append("&#10;"); break;
			case '\r': result.append("&#13;"); break;
			case '\t': result.append("&#9;"); break;
			default: result.append(c);
			}
		}
		return result.toString();
	}
}
