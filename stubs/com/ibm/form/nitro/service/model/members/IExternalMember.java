// Stand-in for the forms platform (not its real code): a user or group of the directory.
package com.ibm.form.nitro.service.model.members;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public interface IExternalMember {
	String getID();

	IExternalMemberType getType();

	String getProperty(IExternalMemberProperty pProperty);

	String getPropertyById(String pPropertyId);

	List<Object> getPropertyValuesList(IExternalMemberProperty pProperty);

	List<Object> getPropertyValuesListById(String pPropertyId);

	List<Object> getPropertyValuesListByFieldName(String pFieldName);

	ExternalResultSet<IExternalGroup> getGroups(Set<String> pResultProperties, List<String> pSortByProperties,
			Locale pSortLocale, boolean pRecursive, int pMaxResults, String pNextToken);

	Set<IExternalMemberProperty> getAvailableProperties();

	Set<String> getAvailablePropertyIds();

	boolean isMemberOfGroup(String pGroupName);
}
