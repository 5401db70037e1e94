/*
 * Serves application list searches. The four implemented methods (my or all apps, ascending or
 * descending) all go through getMyApplicationsSortedAndFiltered. That method reads paging values
 * from a DPagingResultHandler and calls DAppUtils.getAllVisibleApplications with the sort column,
 * direction and name filter. Org id, user id and tags are never forwarded, so the "my" and "all"
 * variants return the same list for the same arguments. Each overload taking a group id, group
 * type, sort string or running-app result throws NotImplementedException.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IApp;
import com.ibm.form.nitro.datastore.model.IApplicationSearchData;
import com.ibm.form.nitro.datastore.model.IRunningApp;

import obmerix.impl.data.DPagingResultHandler;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;

public class DApplicationSearchData implements IApplicationSearchData
{

	/**
	 * Maps 1 to "name" and 2 to "updated". Any other column number gives null.
	 */
	private String getSortByString(int pSortColumn)
	{
	    String sortBy = null;
	    
	    switch( pSortColumn )
	    {
	       	case 1:        		sortBy = "name";			break;
	    	case 2:   			sortBy = "updated";			break;
	    }
	    
	    return sortBy;
	}
	
	@Override
	public Iterator<IApp> getMyApplicationsASC(String pOrgId, String pUserId,
			int pSortColumn, String pNameFilter, Collection<String> pTags,
			Object pResultHandler) 
	{
		// Ascending order is requested by passing descending as false.
		return this.getMyApplicationsSortedAndFiltered(pOrgId, pUserId, pSortColumn, pNameFilter, pTags, pResultHandler, false);
	}

	@Override
	public Iterator<IApp> getMyApplicationsDESC(String pOrgId, String pUserId,
			int pSortColumn, String pNameFilter, Collection<String> pTags,
			Object pResultHandler) 
	{
		return this.getMyApplicationsSortedAndFiltered(pOrgId, pUserId, pSortColumn, pNameFilter, pTags, pResultHandler, true);
	}

	
	
	/**
	 * Accepts pOrgId, pUserId and pTags but forwards none of them. Only the sort column,
	 * direction, name filter and paging reach DAppUtils.
	 */
	private Iterator<IApp> getMyApplicationsSortedAndFiltered(String pOrgId, String pUserId,
							int pSortColumn, String pNameFilter, Collection<String> pTags,
							Object pResultHandler, boolean pDescending)
	{

		//paging values come from the result handler when one is given
		int pageSize = 0;
		// With no result handler, both values stay 0 and are passed as page number 0 and page size
		// 0.
		int pageNumber = 0;
		if(pResultHandler != null)
		{
			// The handler must be a DPagingResultHandler; any other type throws
			// ClassCastException.
			DPagingResultHandler dPageHandler = (DPagingResultHandler)pResultHandler;
			pageSize = dPageHandler.getPageSize();
			pageNumber = dPageHandler.getPageNumber();
		}


		// Page number comes before page size. For example, page 2 of size 20 becomes the trailing
		// arguments (2, 20).
		List<IApp> myApps = DAppUtils.getAllVisibleApplications(pSortColumn, pDescending, pNameFilter, pageNumber, pageSize); 


		// Returns the list as DAppUtils produced it. No tag filtering is applied.
		return myApps.iterator();
	
	}

	

	@Override
	public Iterator<IApp> getAllApplicationsASC(String pOrgId,
			int pSortColumn, String pNameFilter, Collection<String> pTags,
			Object pResultHandler) 
	{
		// Passes "*" as the user id, which the helper ignores, so this returns the same list as
		// getMyApplicationsASC with the same arguments.
		return this.getMyApplicationsSortedAndFiltered(pOrgId, "*", pSortColumn, pNameFilter, pTags, pResultHandler, false);
	}

	@Override
	public Iterator<IApp> getAllApplicationsDESC(String pOrgId,
			int pSortColumn, String pNameFilter, Collection<String> pTags,
			Object pResultHandler) 
	{
		// Descending counterpart of getAllApplicationsASC, with the same ignored "*" user id.
		return this.getMyApplicationsSortedAndFiltered(pOrgId, "*", pSortColumn, pNameFilter, pTags, pResultHandler, true);
	}

	@Override
	public Iterator<IApp> getAllApplicationsAndDesigners(String pOrgId,
			String pSortBy, String pSortOrder, int pFetchRowNum, Object pResultHandler)
	{
		// Always throws. A sort by string name and a fetch-row limit are not supported.
		throw new NotImplementedException();
	}

	@Override
	public Iterator<IApp> getMyApplicationsASC(String pOrgId, String pUserId,
			String pGroupId, int pSortColumn, String pNameFilter,
			Collection<String> pTags, Object pResultHandler) 
	{

		// This group-scoped overload always throws. Only the versions without a group id reach
		// DAppUtils.
		throw new NotImplementedException();
	}

	@Override
	public Iterator<IApp> getMyApplicationsDESC(String pOrgId, String pUserId,
			String pGroupId, int pSortColumn, String pNameFilter,
			Collection<String> pTags, Object pResultHandler) 
	{
		throw new NotImplementedException();
	}

	@Override
	public Iterator<IApp> getAllApplicationsASC(String pOrgId, String pGroupId,	Object pResultHandler) 
	{
		// The group-scoped listing of all applications always throws.
		throw new NotImplementedException();
	}

	@Override
	public Iterator<IRunningApp> getUseableApplicationsASC(String pOrgId,
			String pUserId, int pSortColumn, String pNameFilter,
			Collection<String> pTags, Object pResultHandler) 
	{
		// Listings of usable running apps are not provided, in either direction.
		throw new NotImplementedException();
	}

	@Override
	public Iterator<IRunningApp> getUseableApplicationsDESC(String pOrgId,
			String pUserId, int pSortColumn, String pNameFilter,
			Collection<String> pTags, Object pResultHandler) 
	{
		throw new NotImplementedException();
	}

	@Override
	public Iterator<IRunningApp> getPublishedApplicationsSortNameASC(
			String pOrgId, String pUser, Object pResultHandler) 
	{
		// Published running-app listings always throw.
		throw new NotImplementedException();
	}

	@Override
	public Iterator<IRunningApp> getDeployedApplicationsSortNameASC(
			String pOrgId, String pGroupId, Object pResultHandler) 
	{
		// Deployed listings filtered by group alone always throw, whatever the sort.
		throw new NotImplementedException();
	}

	@Override
	public Iterator<IRunningApp> getDeployedApplicationsSortNameDESC(
			String pOrgId, String pGroupId, Object pResultHandler) 
	{
		throw new NotImplementedException();
	}

	@Override
	public Iterator<IRunningApp> getDeployedApplicationsSortLastUpdatedASC(
			String pOrgId, String pGroupId, Object pResultHandler) 
	{
		throw new NotImplementedException();
	}

	@Override
	public Iterator<IRunningApp> getDeployedApplicationsSortLastUpdatedDESC(
			String pOrgId, String pGroupId, Object pResultHandler) 
	{
		throw new NotImplementedException();
	}

	@Override
	public Iterator<IRunningApp> getDeployedApplicationsSortNameASC(
			String pOrgId, String pGroupId, int pGroupType,
			Object pResultHandler) 
	{
		// The overloads that add a group type always throw as well.
		throw new NotImplementedException();
	}

	@Override
	public Iterator<IRunningApp> getDeployedApplicationsSortNameDESC(
			String pOrgId, String pGroupId, int pGroupType,
			Object pResultHandler) 
	{
		throw new NotImplementedException();
	}

	@Override
	public Iterator<IRunningApp> getDeployedApplicationsSortLastUpdatedASC(
			String pOrgId, String pGroupId, int pGroupType,
			Object pResultHandler) 
	{
		throw new NotImplementedException();
	}

	@Override
	public Iterator<IRunningApp> getDeployedApplicationsSortLastUpdatedDESC(
			String pOrgId, String pGroupId, int pGroupType,
			Object pResultHandler) 
	{
		throw new NotImplementedException();
	}

	@Override
	public Iterator<IRunningApp> getDeployedApplicationsSortNameASC(
			String pOrgId, String pGroupId, String pUserId,
			Object pResultHandler) 
	{
		// The user-scoped deployed listings always throw, in every sort order, through to the last
		// overload below.
		throw new NotImplementedException();
	}

	@Override
	public Iterator<IRunningApp> getDeployedApplicationsSortNameDESC(
			String pOrgId, String pGroupId, String pUserId,
			Object pResultHandler) 
	{
		throw new NotImplementedException();
	}

	@Override
	public Iterator<IRunningApp> getDeployedApplicationsSortLastUpdatedASC(
			String pOrgId, String pGroupId, String pUserId,
			Object pResultHandler) 
	{
		throw new NotImplementedException();
	}

	@Override
	public Iterator<IRunningApp> getDeployedApplicationsSortLastUpdatedDESC(
			String pOrgId, String pGroupId, String pUserId,
			Object pResultHandler) 
	{
		throw new NotImplementedException();
	}

}
