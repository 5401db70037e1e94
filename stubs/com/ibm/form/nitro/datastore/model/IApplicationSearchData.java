// Stand-in for the forms platform (not its real code): data-store model interface IApplicationSearchData.
package com.ibm.form.nitro.datastore.model;

import java.util.Collection;
import java.util.Iterator;

public interface IApplicationSearchData {
	Iterator<IApp> getMyApplicationsASC(String pOrgId, String pUserId, int pSortColumn, String pNameFilter, Collection<String> pTags, Object pResultHandler);
	Iterator<IApp> getMyApplicationsDESC(String pOrgId, String pUserId, int pSortColumn, String pNameFilter, Collection<String> pTags, Object pResultHandler);
	Iterator<IApp> getAllApplicationsASC(String pOrgId, int pSortColumn, String pNameFilter, Collection<String> pTags, Object pResultHandler);
	Iterator<IApp> getAllApplicationsDESC(String pOrgId, int pSortColumn, String pNameFilter, Collection<String> pTags, Object pResultHandler);
	Iterator<IApp> getAllApplicationsAndDesigners(String pOrgId, String pSortBy, String pSortOrder, int pFetchRowNum, Object pResultHandler);
	Iterator<IApp> getMyApplicationsASC(String pOrgId, String pUserId, String pGroupId, int pSortColumn, String pNameFilter, Collection<String> pTags, Object pResultHandler);
	Iterator<IApp> getMyApplicationsDESC(String pOrgId, String pUserId, String pGroupId, int pSortColumn, String pNameFilter, Collection<String> pTags, Object pResultHandler);
	Iterator<IApp> getAllApplicationsASC(String pOrgId, String pGroupId, Object pResultHandler);
	Iterator<IRunningApp> getUseableApplicationsASC(String pOrgId, String pUserId, int pSortColumn, String pNameFilter, Collection<String> pTags, Object pResultHandler);
	Iterator<IRunningApp> getUseableApplicationsDESC(String pOrgId, String pUserId, int pSortColumn, String pNameFilter, Collection<String> pTags, Object pResultHandler);
	Iterator<IRunningApp> getPublishedApplicationsSortNameASC(String pOrgId, String pUser, Object pResultHandler);
	Iterator<IRunningApp> getDeployedApplicationsSortNameASC(String pOrgId, String pGroupId, Object pResultHandler);
	Iterator<IRunningApp> getDeployedApplicationsSortNameDESC(String pOrgId, String pGroupId, Object pResultHandler);
	Iterator<IRunningApp> getDeployedApplicationsSortLastUpdatedASC(String pOrgId, String pGroupId, Object pResultHandler);
	Iterator<IRunningApp> getDeployedApplicationsSortLastUpdatedDESC(String pOrgId, String pGroupId, Object pResultHandler);
	Iterator<IRunningApp> getDeployedApplicationsSortNameASC(String pOrgId, String pGroupId, int pGroupType, Object pResultHandler);
	Iterator<IRunningApp> getDeployedApplicationsSortNameDESC(String pOrgId, String pGroupId, int pGroupType, Object pResultHandler);
	Iterator<IRunningApp> getDeployedApplicationsSortLastUpdatedASC(String pOrgId, String pGroupId, int pGroupType, Object pResultHandler);
	Iterator<IRunningApp> getDeployedApplicationsSortLastUpdatedDESC(String pOrgId, String pGroupId, int pGroupType, Object pResultHandler);
	Iterator<IRunningApp> getDeployedApplicationsSortNameASC(String pOrgId, String pGroupId, String pUserId, Object pResultHandler);
	Iterator<IRunningApp> getDeployedApplicationsSortNameDESC(String pOrgId, String pGroupId, String pUserId, Object pResultHandler);
	Iterator<IRunningApp> getDeployedApplicationsSortLastUpdatedASC(String pOrgId, String pGroupId, String pUserId, Object pResultHandler);
	Iterator<IRunningApp> getDeployedApplicationsSortLastUpdatedDESC(String pOrgId, String pGroupId, String pUserId, Object pResultHandler);
}
