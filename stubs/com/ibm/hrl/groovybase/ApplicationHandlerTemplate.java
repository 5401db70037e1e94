// Stand-in for the forms platform (not its real code): the compiled template an application's data handler is made from.
package com.ibm.hrl.groovybase;

import java.util.ArrayList;
import java.util.List;

import com.ibm.form.nitro.service.data.IBusinessObjectHandlerTemplate;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.nitro.source.application.FormType;

public class ApplicationHandlerTemplate {
	private final String mApplicationUID;
	private final List<IBusinessObjectHandlerTemplate> mFormTemplates = new ArrayList<IBusinessObjectHandlerTemplate>();

	/** One business object handler template per form of the source that is not a table's row form. */
	public ApplicationHandlerTemplate(String pApplicationUID, ApplicationSource pSource) {
		mApplicationUID = pApplicationUID;
		for (FormType form : pSource.getUi().getForm()) {
			if (!form.isInnerForm()) {
				mFormTemplates.add(new BusinessObjectHandlerTemplate(pApplicationUID, pSource, form));
			}
		}
	}

	public String getApplicationUID() {
		return mApplicationUID;
	}

	public List<IBusinessObjectHandlerTemplate> getFormTemplates() {
		return mFormTemplates;
	}
}
