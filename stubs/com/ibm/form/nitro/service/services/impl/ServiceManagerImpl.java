// Stand-in for the forms platform (not its real code): the service manager: keeps transports, catalogs and credentials providers, and routes each invocation to the transport its description names.
package com.ibm.form.nitro.service.services.impl;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.IOrg;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.IServiceCatalog;
import com.ibm.form.nitro.service.services.IServiceCredentialsProvider;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceManager;
import com.ibm.form.nitro.service.services.IServiceMapping;
import com.ibm.form.nitro.service.services.IServiceMappingElement;
import com.ibm.form.nitro.service.services.IServiceTransport;
import com.ibm.form.nitro.service.services.ServiceException;
import com.ibm.form.nitro.service.services.ServiceResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An invocation (invoke) runs in three steps:
 * 1. the transport parameters are the caller's parameters, plus what the inbound mapping adds:
 *    each element copies its source ("parameter:x" = caller parameter x, "constant:x" = mapping
 *    constant x) to its target (the name after "transport:" or any other prefix);
 * 2. the transport registered under the description's transport id runs with them;
 * 3. the outputs go back into the caller's map: with an outbound mapping, each element copies
 *    "transport:x" to "parameter:y" (child elements map the rows of a list value); without one,
 *    every transport parameter is copied back.
 */
public class ServiceManagerImpl implements IServiceManager {
	private final Map<String, IServiceTransport> mTransports = Collections.synchronizedMap(new LinkedHashMap<String, IServiceTransport>());
	private final List<IServiceCatalog> mCatalogs = new CopyOnWriteArrayList<IServiceCatalog>();
	private final Map<String, IServiceCredentialsProvider> mCredentialsProviders = Collections
			.synchronizedMap(new LinkedHashMap<String, IServiceCredentialsProvider>());
	private NitroConfig mNitroConfig;

	public void setNitroConfig(NitroConfig pNitroConfig) {
		mNitroConfig = pNitroConfig;
	}

	public NitroConfig getNitroConfig() {
		return mNitroConfig;
	}

	public void setCatalogsService(CatalogsService pCatalogsService) {
	}

	public void addServiceTransport(IServiceTransport pTransport) {
		mTransports.put(pTransport.getId(), pTransport);
	}

	public IServiceTransport getServiceTransport(String pTransportId) {
		return pTransportId == null ? null : mTransports.get(pTransportId);
	}

	public void addServiceCatalog(IServiceCatalog pCatalog) {
		mCatalogs.add(pCatalog);
	}

	public List<IServiceCatalog> getServiceCatalogs() {
		return Collections.unmodifiableList(mCatalogs);
	}

	public void addServiceCredentialsProvider(IServiceCredentialsProvider pProvider) {
		mCredentialsProviders.put(pProvider.getId(), pProvider);
	}

	public IServiceCredentialsProvider getServiceCredentialsProvider(String pProviderId) {
		return pProviderId == null ? null : mCredentialsProviders.get(pProviderId);
	}

	@Override
	public boolean isAvailable(IServiceDescription pDescription) {
		return pDescription != null && getServiceTransport(pDescription.getTransportId()) != null;
	}

	/**
	 * The first catalog, in the order they were added, that knows the id answers.
	 */
	@Override
	public IServiceDescription getServiceDescription(IOrg pOrg, IUser pUser, String pServiceDescriptionId) {
		for (IServiceCatalog catalog : mCatalogs) {
			IServiceDescription description = catalog.getServiceDescription(this, pOrg, pUser, pServiceDescriptionId);
			if (description != null) {
				return description;
			}
		}
		return null;
	}

	public Collection<IServiceDescription> getServiceDescriptions(IOrg pOrg, IUser pUser) {
		List<IServiceDescription> result = new ArrayList<IServiceDescription>();
		for (IServiceCatalog catalog : mCatalogs) {
			Collection<IServiceDescription> descriptions = catalog.getServiceDescriptions(this, pOrg, pUser, null, null, null, false, null);
			if (descriptions != null) {
				result.addAll(descriptions);
			}
		}
		return result;
	}

	/**
	 * Looks the description up in the catalogs, then invokes it.
	 */
	public ServiceResult invoke(String pServiceDescriptionId, IUser pUser, Map<String, Object> pParameters) throws ServiceException {
		IServiceDescription description = getServiceDescription(null, pUser, pServiceDescriptionId);
		if (description == null) {
			throw new ServiceException("No service description " + pServiceDescriptionId);
		}
		return invoke(description, pUser, pParameters, null);
	}

	@Override
	public ServiceResult invoke(IServiceDescription pDescription, IUser pUser, Map<String, Object> pParameters, Map<String, Object> pExtraData)
			throws ServiceException {
		if (pDescription == null) {
			throw new ServiceException("No service description to invoke");
		}
		IServiceTransport transport = getServiceTransport(pDescription.getTransportId());
		if (transport == null) {
			throw new ServiceException("No transport " + pDescription.getTransportId() + " for service " + pDescription.getId());
		}
		Map<String, Object> transportParameters = new HashMap<String, Object>(pParameters);
		IServiceMapping inbound = pDescription.getInbound() == null ? null : pDescription.getInbound().getServiceMapping();
		if (inbound != null) {
			for (IServiceMappingElement element : inbound.getServiceMappingElements()) {
				String source = element.getSourcePath();
				if (source == null || element.getTargetPath() == null) {
					continue;
				}
				if (source.startsWith("constant:")) {
					transportParameters.put(name(element.getTargetPath()), inbound.getConstant(name(source)));
				} else if (pParameters.containsKey(name(source))) {
					transportParameters.put(name(element.getTargetPath()), pParameters.get(name(source)));
				}
			}
		}
		ServiceResult result = transport.run(pDescription, null, pUser, transportParameters,
				pExtraData == null ? new HashMap<String, Object>() : pExtraData);
		IServiceMapping outbound = pDescription.getOutbound() == null ? null : pDescription.getOutbound().getServiceMapping();
		if (outbound == null || outbound.getServiceMappingElements().isEmpty()) {
			pParameters.putAll(transportParameters);
		} else {
			copy(outbound.getServiceMappingElements(), transportParameters, pParameters);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static void copy(List<IServiceMappingElement> pElements, Map<String, Object> pFrom, Map<String, Object> pTo) {
		for (IServiceMappingElement element : pElements) {
			if (element.getSourcePath() == null || element.getTargetPath() == null || !pFrom.containsKey(name(element.getSourcePath()))) {
				continue;
			}
			Object value = pFrom.get(name(element.getSourcePath()));
			if (value instanceof List && element.getChildren() != null && !element.getChildren().isEmpty()) {
				List<Object> rows = new ArrayList<Object>();
				for (Object row : (List<Object>)value) {
					if (row instanceof Map) {
						Map<String, Object> mapped = new LinkedHashMap<String, Object>();
						copy(element.getChildren(), (Map<String, Object>)row, mapped);
						rows.add(mapped);
					} else {
						rows.add(row);
					}
				}
				value = rows;
			}
			pTo.put(name(element.getTargetPath()), value);
		}
	}

	/**
	 * "transport:x", "parameter:x", "constant:x" -> "x".
	 */
	private static String name(String pPath) {
		int colon = pPath.indexOf(':');
		return colon < 0 ? pPath : pPath.substring(colon + 1);
	}
}
