// Stand-in for the forms platform (not its real code): the plain objects a service description is made of, and their builders.
package com.ibm.form.nitro.service.services.factory;

import com.ibm.form.nitro.service.services.IServiceBinding;
import com.ibm.form.nitro.service.services.IServiceBindingBuilder;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceDescriptionBuilder;
import com.ibm.form.nitro.service.services.IServiceMapping;
import com.ibm.form.nitro.service.services.IServiceMappingBuilder;
import com.ibm.form.nitro.service.services.IServiceMappingElement;
import com.ibm.form.nitro.service.services.IServiceParameter;
import com.ibm.form.nitro.service.services.ServiceException;
import com.ibm.form.nitro.service.services.ServiceMappingElementType;
import com.ibm.form.nitro.service.services.ServiceParameterType;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class ServiceDescriptionModel {
	private ServiceDescriptionModel() {
	}

	/**
	 * The text for pLocale: exact locale, then its language, then the default locale, then any.
	 */
	static String localized(Map<Locale, String> pTexts, Locale pLocale, Locale pDefault) {
		if (pLocale != null) {
			if (pTexts.containsKey(pLocale)) {
				return pTexts.get(pLocale);
			}
			Locale language = new Locale(pLocale.getLanguage());
			if (pTexts.containsKey(language)) {
				return pTexts.get(language);
			}
		}
		if (pDefault != null && pTexts.containsKey(pDefault)) {
			return pTexts.get(pDefault);
		}
		return pTexts.isEmpty() ? null : pTexts.values().iterator().next();
	}

	static final class Description implements IServiceDescription {
		String mId;
		String mTransportId;
		Locale mDefaultLocale = Locale.ENGLISH;
		final Map<Locale, String> mTitles = new LinkedHashMap<Locale, String>();
		final Map<Locale, String> mDescriptions = new LinkedHashMap<Locale, String>();
		IServiceBinding mInbound = new Binding();
		IServiceBinding mOutbound = new Binding();

		public String getId() {
			return mId;
		}

		public String getTransportId() {
			return mTransportId;
		}

		public Locale getDefaultLocale() {
			return mDefaultLocale;
		}

		public String getTitle(Locale pLocale) {
			return localized(mTitles, pLocale, mDefaultLocale);
		}

		public String getDescription(Locale pLocale) {
			return localized(mDescriptions, pLocale, mDefaultLocale);
		}

		public Set<Locale> getLocales() {
			Set<Locale> locales = new LinkedHashSet<Locale>(mTitles.keySet());
			locales.addAll(mDescriptions.keySet());
			return locales;
		}

		public IServiceBinding getInbound() {
			return mInbound;
		}

		public IServiceBinding getOutbound() {
			return mOutbound;
		}

		@Override
		public String toString() {
			return "ServiceDescription[" + mId + " -> " + mTransportId + "]";
		}
	}

	static final class Binding implements IServiceBinding {
		final List<IServiceParameter> mParameters = new ArrayList<IServiceParameter>();
		IServiceMapping mMapping = new Mapping();

		public List<IServiceParameter> getServiceParameters() {
			return mParameters;
		}

		public IServiceMapping getServiceMapping() {
			return mMapping;
		}
	}

	static final class Mapping implements IServiceMapping {
		final Map<String, String> mConstants = new LinkedHashMap<String, String>();
		final List<IServiceMappingElement> mElements = new ArrayList<IServiceMappingElement>();

		public String getConstant(String pName) {
			return mConstants.get(pName);
		}

		public Map<String, String> getConstants() {
			return mConstants;
		}

		public List<IServiceMappingElement> getServiceMappingElements() {
			return mElements;
		}
	}

	static final class Parameter implements IServiceParameter {
		final String mId;
		final boolean mRequired;
		final ServiceParameterType mType;
		final List<IServiceParameter> mChildren = new ArrayList<IServiceParameter>();
		final Map<Locale, String> mTitles = new LinkedHashMap<Locale, String>();
		final Map<Locale, String> mDescriptions = new LinkedHashMap<Locale, String>();

		Parameter(String pId, boolean pRequired, ServiceParameterType pType) {
			mId = pId;
			mRequired = pRequired;
			mType = pType == null ? ServiceParameterType.STRING : pType;
		}

		public String getId() {
			return mId;
		}

		public ServiceParameterType getType() {
			return mType;
		}

		public boolean isRequired() {
			return mRequired;
		}

		public List<IServiceParameter> getParameters() {
			return mChildren;
		}

		public String getTitle(Locale pLocale) {
			return localized(mTitles, pLocale, Locale.ENGLISH);
		}

		public String getDescription(Locale pLocale) {
			return localized(mDescriptions, pLocale, Locale.ENGLISH);
		}

		public Set<Locale> getLocales() {
			Set<Locale> locales = new LinkedHashSet<Locale>(mTitles.keySet());
			locales.addAll(mDescriptions.keySet());
			return locales;
		}
	}

	static final class MappingElement implements IServiceMappingElement {
		final String mSourcePath;
		final String mSourceFormat;
		final ServiceMappingElementType mSourceType;
		final String mTargetPath;
		final String mTargetFormat;
		final ServiceMappingElementType mTargetType;
		final List<IServiceMappingElement> mChildren;

		MappingElement(String pSourcePath, String pSourceFormat, ServiceMappingElementType pSourceType, String pTargetPath,
				String pTargetFormat, ServiceMappingElementType pTargetType, List<IServiceMappingElement> pChildren) {
			mSourcePath = pSourcePath;
			mSourceFormat = pSourceFormat;
			mSourceType = pSourceType;
			mTargetPath = pTargetPath;
			mTargetFormat = pTargetFormat;
			mTargetType = pTargetType;
			mChildren = pChildren == null ? Collections.<IServiceMappingElement>emptyList()
					: new ArrayList<IServiceMappingElement>(pChildren);
		}

		public String getSourcePath() {
			return mSourcePath;
		}

		public String getSourceFormat() {
			return mSourceFormat;
		}

		public ServiceMappingElementType getSourceType() {
			return mSourceType;
		}

		public String getTargetPath() {
			return mTargetPath;
		}

		public String getTargetFormat() {
			return mTargetFormat;
		}

		public ServiceMappingElementType getTargetType() {
			return mTargetType;
		}

		public List<IServiceMappingElement> getChildren() {
			return mChildren;
		}
	}

	static final class MappingBuilder implements IServiceMappingBuilder {
		private final Mapping mMapping = new Mapping();

		public void addConstant(String pName, String pValue) {
			mMapping.mConstants.put(pName, pValue);
		}

		public void addServiceMappingElement(IServiceMappingElement pElement) {
			mMapping.mElements.add(pElement);
		}

		public IServiceMapping getServiceMapping() {
			return mMapping;
		}
	}

	static final class BindingBuilder implements IServiceBindingBuilder {
		private final Binding mBinding = new Binding();

		public IServiceMappingBuilder newMappingBuilder() {
			return new MappingBuilder();
		}

		public void addParameter(IServiceParameter pParameter) {
			mBinding.mParameters.add(pParameter);
		}

		public void setMapping(IServiceMapping pMapping) {
			mBinding.mMapping = pMapping;
		}

		public IServiceBinding getServiceBinding() {
			return mBinding;
		}
	}

	static final class DescriptionBuilder implements IServiceDescriptionBuilder {
		private final Description mDescription = new Description();

		public void setId(String pId) {
			mDescription.mId = pId;
		}

		public void setTransportId(String pTransportId) {
			mDescription.mTransportId = pTransportId;
		}

		public void setDefaultLocale(Locale pLocale) {
			mDescription.mDefaultLocale = pLocale;
		}

		public void addTitle(Locale pLocale, String pTitle) {
			mDescription.mTitles.put(pLocale, pTitle);
		}

		public void addDescription(Locale pLocale, String pDescription) {
			mDescription.mDescriptions.put(pLocale, pDescription);
		}

		public IServiceBindingBuilder newBindingBuilder() {
			return new BindingBuilder();
		}

		public void setInbound(IServiceBinding pBinding) {
			mDescription.mInbound = pBinding;
		}

		public void setOutbound(IServiceBinding pBinding) {
			mDescription.mOutbound = pBinding;
		}

		public IServiceDescription getServiceDescription() {
			return mDescription;
		}

		public IServiceDescription parse(Reader pReader) throws ServiceException {
			return new ServiceDescriptionXmlReader(null, null, null).read(pReader);
		}

		public IServiceDescription parse(Reader pReader, String pBundleName, Class<?> pLoader, Locale[] pLocales) throws ServiceException {
			return new ServiceDescriptionXmlReader(pBundleName, pLoader, pLocales).read(pReader);
		}
	}
}
