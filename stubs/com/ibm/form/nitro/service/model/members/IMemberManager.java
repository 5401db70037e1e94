// Stand-in for the forms platform (not its real code): looks up users and groups in the directory.
package com.ibm.form.nitro.service.model.members;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public interface IMemberManager {
	ExternalResultSet<IExternalMember> search(IExternalMemberType pType, Map<String, String> pCriteria,
			Set<String> pResultProperties, List<String> pSortByProperties, Locale pSortLocale, int pMaxResults,
			String pNextToken);

	IExternalUser getUserByIdentifier(String pID, Set<String> pProperties);

	IExternalGroup getGroupByIdentifier(String pID, Set<String> pProperties);
}
