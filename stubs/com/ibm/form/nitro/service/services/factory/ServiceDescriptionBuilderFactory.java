// Stand-in for the forms platform (not its real code): makes service description builders and description parts.
package com.ibm.form.nitro.service.services.factory;

import com.ibm.form.nitro.service.services.IServiceDescriptionBuilder;
import com.ibm.form.nitro.service.services.IServiceDescriptionBuilderFactory;
import com.ibm.form.nitro.service.services.IServiceMappingElement;
import com.ibm.form.nitro.service.services.IServiceParameter;
import com.ibm.form.nitro.service.services.ServiceMappingElementType;
import com.ibm.form.nitro.service.services.ServiceParameterType;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ServiceDescriptionBuilderFactory implements IServiceDescriptionBuilderFactory {

	@Override
	public IServiceDescriptionBuilder newDescriptionBuilder() {
		return new ServiceDescriptionModel.DescriptionBuilder();
	}

	@Override
	public IServiceParameter newServiceParameter(String pId, boolean pRequired, ServiceParameterType pType, List<IServiceParameter> pChildren,
			Map<Locale, String> pTitles, Map<Locale, String> pDescriptions) {
		ServiceDescriptionModel.Parameter parameter = new ServiceDescriptionModel.Parameter(pId, pRequired, pType);
		if (pChildren != null) {
			parameter.mChildren.addAll(pChildren);
		}
		if (pTitles != null) {
			parameter.mTitles.putAll(pTitles);
		}
		if (pDescriptions != null) {
			parameter.mDescriptions.putAll(pDescriptions);
		}
		return parameter;
	}

	@Override
	public IServiceMappingElement newServiceMappingElement(String pSourcePath, String pSourceFormat, ServiceMappingElementType pSourceType,
			String pTargetPath, String pTargetFormat, ServiceMappingElementType pTargetType, List<IServiceMappingElement> pChildren) {
		return new ServiceDescriptionModel.MappingElement(pSourcePath, pSourceFormat, pSourceType, pTargetPath, pTargetFormat, pTargetType,
				pChildren);
	}
}
