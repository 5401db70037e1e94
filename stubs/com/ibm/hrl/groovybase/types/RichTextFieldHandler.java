// Stand-in for the forms platform (not its real code): the field handler of rich text fields.
package com.ibm.hrl.groovybase.types;

import java.util.Map;

import com.ibm.form.nitro.service.data.IBusinessObjectHandler;

public class RichTextFieldHandler extends FieldHandler {

	public RichTextFieldHandler(String pAttributeName) {
		super(pAttributeName, "string", "richTextArea");
	}

	/** Local attachment tokens are not rebuilt; the business object stays as it is. */
	public void tokenizeLocalAttachments(Map<String, Object> pBo, IBusinessObjectHandler pBoHandler) {
	}

	/** Internal links are not rewritten; the text is returned as it is. */
	public String verifyRichTextInternalLinks(String pVersion, String pValue, IBusinessObjectHandler pBoHandler) {
		return pValue;
	}
}
