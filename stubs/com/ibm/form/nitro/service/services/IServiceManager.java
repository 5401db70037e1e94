// Stand-in for the forms platform (not its real code): finds service descriptions in the catalogs and runs them on their transports.
package com.ibm.form.nitro.service.services;

import com.ibm.form.nitro.service.model.IOrg;
import com.ibm.form.nitro.service.model.IUser;

import java.util.Map;

public interface IServiceManager {
	/**
	 * True when a transport is registered under the description's transport id.
	 */
	boolean isAvailable(IServiceDescription pDescription);

	IServiceDescription getServiceDescription(IOrg pOrg, IUser pUser, String pServiceDescriptionId);

	ServiceResult invoke(IServiceDescription pDescription, IUser pUser, Map<String, Object> pParameters, Map<String, Object> pExtraData)
			throws ServiceException;
}
