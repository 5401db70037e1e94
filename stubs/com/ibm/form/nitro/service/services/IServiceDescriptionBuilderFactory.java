// Stand-in for the forms platform (not its real code): makes description builders and the parts (parameters, mapping elements) a description is built from.
package com.ibm.form.nitro.service.services;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface IServiceDescriptionBuilderFactory {
	IServiceDescriptionBuilder newDescriptionBuilder();

	IServiceParameter newServiceParameter(String pId, boolean pRequired, ServiceParameterType pType,
			List<IServiceParameter> pChildren, Map<Locale, String> pTitles,
			Map<Locale, String> pDescriptions);

	IServiceMappingElement newServiceMappingElement(String pSourcePath, String pSourceFormat, ServiceMappingElementType pSourceType,
			String pTargetPath, String pTargetFormat, ServiceMappingElementType pTargetType, List<IServiceMappingElement> pChildren);
}
