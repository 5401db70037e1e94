// Stand-in for the forms platform (not its real code): a group of the directory.
package com.ibm.form.nitro.service.model.members;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public interface IExternalGroup extends IExternalMember {
	ExternalResultSet<IExternalMember> getChildren(Set<String> pResultProperties, List<String> pSortByProperties,
			Locale pSortLocale, int pMaxResults, String pNextToken);

	ExternalResultSet<IExternalUser> getUserChildren(Set<String> pResultProperties, List<String> pSortByProperties,
			Locale pSortLocale, int pMaxResults, String pNextToken);

	ExternalResultSet<IExternalGroup> getGroupChildren(Set<String> pResultProperties, List<String> pSortByProperties,
			Locale pSortLocale, int pMaxResults, String pNextToken);

	int getGroupType();
}
