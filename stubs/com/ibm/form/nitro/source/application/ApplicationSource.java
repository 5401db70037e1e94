// Stand-in for the forms platform (not its real code): the parsed source of one application; toString() gives its XML back.
package com.ibm.form.nitro.source.application;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class ApplicationSource extends ApplicationType {
	boolean mSchemaValid;

	public boolean isSchemaValid() {
		return mSchemaValid;
	}

	@Override
	public String toString() {
		if (mElement == null) {
			return "";
		}
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(mElement.getOwnerDocument()), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
