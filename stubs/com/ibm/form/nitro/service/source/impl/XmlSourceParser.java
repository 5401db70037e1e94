// Stand-in for the forms platform (not its real code): parses application XML into the ApplicationSource model.
package com.ibm.form.nitro.service.source.impl;

import com.ibm.form.nitro.service.source.ISourceParser;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.nitro.source.application.ApplicationSourceReader;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/*
 * The application XML format (element and attribute names follow the model's properties;
 * namespaces are ignored; booleans are "true"/"false", absent means false):
 *
 * <application uid name label description lang status defaultLaunchUid ftIndex>
 *   <ui>
 *     <form uid name label description innerForm>       one per form; innerForm="true" for a table's row form
 *       <states><state uid id/>...</states>               the form's stages (id is the stage name)
 *       <items>                                           the form's fields, in order; the element name is the type:
 *         <string|number|currency|date|time|timestamp|boolean|name|attachment|aggregation
 *             uid name label id surveyQuestion>           id: the form element showing it (default: name)
 *           <index enabled direction/>                    optional; enabled defaults to true, direction asc|desc|both
 *         </...>
 *         string: format ("richTextArea", "password", ...), optional child <options kind="single|multiple"/>
 *         number: decimalPlaces;  aggregation (a table field): boundType = name of the inner form
 *       </items>
 *     </form>
 *     <appPage uid name label/>
 *   </ui>
 *   <services>
 *     <service uid>                                       a form's workflow (uid: the form's uid)
 *       <states><state uid id/>... <final uid id/></states>
 *     </service>
 *   </services>
 *   <security>
 *     <roles>
 *       <role uid name open designer exposeServiceRead exposeServiceWrite>
 *         <external><user>directory name</user><group>group name</group>...</external>
 *         <internal><group>instanceCreator|allAuthenticatedUsers|anonymousUsers|invitedUsers|allUsersInMyCompany</group>...</internal>
 *       </role>
 *     </roles>
 *     <stateSecurity state="state uid"><permission role allowCreate allowRead allowUpdate allowDelete/>...</stateSecurity>
 *     <appPageSecurity appPageUid><pagePermission role allowDisplay/>...</appPageSecurity>
 *   </security>
 *   <files><file uid name type/>...</files>
 * </application>
 *
 * Each form also gives a data type of the same uid, name, label and description whose fields are
 * its items, bound to the form by name. ApplicationSource.toString() writes the document back.
 */
public class XmlSourceParser implements ISourceParser {

	@Override
	public <T> T parse(String pContent, Class<T> pModelClass, int pAccessMode) {
		if (pContent == null) {
			return null;
		}
		if (!pModelClass.isAssignableFrom(ApplicationSource.class)) {
			throw new IllegalArgumentException("cannot parse into " + pModelClass.getName());
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(pContent)));
			return pModelClass.cast(ApplicationSourceReader.read(document));
		} catch (ParserConfigurationException | SAXException | IOException ex) {
			throw new com.ibm.form.platform.service.framework.exception.ServicesPlatformException(ex);
		}
	}
}
