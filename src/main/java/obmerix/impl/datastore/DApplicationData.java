/*
 * Answers application queries mostly by calling DAppUtils. Most methods ignore the org id;
 * getApplicationById passes it only to the running-app lookup. getApplicationById tolerates Notes
 * error 4060 and falls back to the running-app store, returning a DAppLimited that carries only
 * the uuid. Methods that expose services wrap each DApp in a DApplicationWithServices with both
 * read and write exposure turned on; the list version does this lazily through a
 * TransformIterator. Create and update both go through writeApp. Status counts strip '%'
 * characters before asking DAppUtils.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IApp;
import com.ibm.form.nitro.datastore.model.IApplicationData;
import com.ibm.form.nitro.datastore.model.IApplicationWithServices;
import com.ibm.form.nitro.datastore.model.IRunningApp;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.util.NSFUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lotus.domino.NotesException;
import lotus.domino.Session;

import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.iterators.TransformIterator;
import org.apache.commons.lang.NotImplementedException;

/**
 * 
 * IApplicationData implementation backed by DAppUtils.
 */
public class DApplicationData implements IApplicationData {

	
	/**
	 * Used only for the trace messages in getApplicationById.
	 */
	private static Log sLog = LogFactory.getLog(DApplicationData.class);

	
	

	@Override
	public IApp getApplicationByIdElevated(String pOrgId, String pAppId) 
	{	
		return DAppUtils.getAppByIdElevated(pAppId);
	}
	

	@Override
	public IApp getApplicationById(String pOrgId, String pAppId) 
	{
		IApp app = null;
		
		try
		{
			app = DAppUtils.getAppById(pAppId);
		}
		catch(RuntimeException ex)
		{
			// Only a RuntimeException whose cause is a NotesException with id 4060 is swallowed.
			// In that case app stays null and the running-app lookup below decides the result.
			if(ex.getCause() instanceof NotesException && ((NotesException)ex.getCause()).id == 4060)
			{
				//Notes error 4060 is tolerated; fall back to the running app lookup below

				if(sLog.isTraceEnabled())
				{
					try
					{
						// The session is fetched only to name the effective user in the trace. If
						// fetching it fails, the trace is written without the user name.
						Session session = NSFUtils.getSession(true);
						String userName = session.getEffectiveUserName();
						sLog.trace("Exception thrown while getting application definition for user '" + userName + "' and application '" + pAppId + "'", ex);
					}
					catch (NotesException ex1)
					{
						sLog.trace("Exception thrown while getting application definition for application '" + pAppId + "'", ex);
					}	
				}
			}
			else
			{
				//rethrow any other error
				throw ex;
			}
		}
		
		// Reached when DAppUtils returned null or error 4060 was swallowed. If the app exists as a
		// running app, the result is a DAppLimited with only its uuid set; otherwise the method
		// returns null.
		if(app == null)
		{
			IRunningApp runningApp = RootModelImpl.sDataStoreFactory.getRunningAppData().getRunningAppById(pOrgId, pAppId);
			if(runningApp != null)
			{
				app = new DAppLimited();
				app.setUuid(pAppId);
			}
		}
		return app;
	}

	@Override
	public Iterator<IApp> getAllApplications(String pOrgId) 
	{
		// Fixed arguments: sort column 1, ascending, null name filter, page number 1, page size
		// -1.
		return DAppUtils.getAllVisibleApplications(1, false, null, 1, -1).iterator();
	}

	@Override
	public IApp getEditableApplicationById(String pOrgId, String pAppId,
			String pUserId) 
	{
		// The user id is not checked. The result is whatever getAppById returns, including null.
		IApp app = DAppUtils.getAppById(pAppId);
		return app;
	}

	@Override
	public Boolean isApplicationEditable(String pOrgId, String pAppId,
			String pUserId)
	{
		IApp app = DAppUtils.getAppById(pAppId);
		// Editable whenever the app can be loaded, whatever the user id.
		return app != null;
	}

	@Override
	public void deleteApplication(String pOrgId, String pAppId) 
	{
		DAppUtils.deleteApp(pAppId);
	}

	@Override
	public int createApplication(IApp pApp) 
	{
		DAppUtils.writeApp(pApp);
		// Always returns 1 once writeApp returns.
		return 1;
	}

	@Override
	public void updateApplication(IApp pApp) 
	{
		DAppUtils.writeApp(pApp);
	}

	
	@Override
	public IApp getReducedAppById(String pAppId) {
		
		return DAppUtils.getAppById(pAppId);
	}
	
	
	
	
	
	@Override
	public IApp getReducedAppByName(String pOrgId, String pName) {
		
		
		throw new NotImplementedException();
	}
	

	@Override
	public Iterator<IApplicationWithServices> getApplicationWithExposedServices(
			String pOrgId, String pUserId, String pAppId) 
	{
		List<IApplicationWithServices> appWithServices = new ArrayList<IApplicationWithServices>();
		IApp theApp = DAppUtils.getAppById(pAppId);
		if(theApp != null)
		{
			// The cast requires getAppById to return a DApp; any other IApp type throws
			// ClassCastException. The result is a list of zero or one entries.
			DApplicationWithServices appWithService = new DApplicationWithServices((DApp)theApp);
			appWithService.setExposeRead(true);
			appWithService.setExposeWrite(true);
			appWithServices.add(appWithService);
		}
		return appWithServices.iterator();
	}

	@Override
	public Iterator<IApplicationWithServices> getApplicationsWithExposedServices(
			String pOrgId, String pUserId) 
	{		
		// Fixed arguments: sort column 1, descending, empty name filter, page number 0, page size
		// -1. The user id is not passed on.
		List<IApp> myApps = DAppUtils.getAllVisibleApplications(1, true, "", 0, -1);
		
		
		Iterator<IApp> result = myApps.iterator();
		
		Transformer transformer = new Transformer() 
		{
			@Override
			public Object transform(Object pObj) 
			{
				DApplicationWithServices appWithService = new DApplicationWithServices((DApp)pObj);
				appWithService.setExposeRead(true);
				appWithService.setExposeWrite(true);
				return appWithService;
			}
		};
		
		// Each wrapper is built only when next() is called, and every DApp gets read and write
		// exposure set to true. Items that are not DApp fail with ClassCastException at that
		// point.
		return new TransformIterator(result, transformer);
	}

	@Override
	public Iterator<IApplicationWithServices> getApplicationsWithExposedServices(
			String pOrgId) 
	{
		// Passes a null user id, which the two-argument version ignores, so the result is the
		// same.
		return getApplicationsWithExposedServices(pOrgId, null);
	}
	
	@Override
	public IApp getApplicationByIdWithUR(String pOrgId, String pAppId) {
		
		throw new NotImplementedException();
	}

	@Override
	public int countAllApplications(String pOrgId) {
		
		throw new NotImplementedException();
	}


	@Override	//checks to see if the appID is in use
	public int countApplicationsByIdWithURElevated(String pAppId) {
	
		// Returns 1 if the id is already in use and 0 otherwise.
		return DAppUtils.appIdIsInUse(pAppId) ? 1 : 0;
	}

	
	@Override
	public int countAllApplicationsByStatusLike(String pOrgId, String pStatus) {
		
		// For example, "%deployed%" becomes "deployed". A null status throws NullPointerException.
		String checkStatus = pStatus.replaceAll("%", "");
		
		return DAppUtils.getAppCountByStatusElevated(checkStatus);
	}



	@Override
	public Iterator<String> getUndeployedApplicationsByContentMatch(
			String pMatchString) 
	{
		List<String> ids = new ArrayList<String>();
		// Always an empty iterator. The match string is ignored.
		return ids.iterator();
	}



	@Override
	public int countAllDeployedApplications(String pOrgId) 
	{
		// "deployed" contains no '%', so it reaches DAppUtils unchanged.
		return countAllApplicationsByStatusLike(pOrgId, "deployed");
	}

}
