/*
 * Supplies running-app records based on whether an application's Domino database exists. A lookup
 * returns a new DRunningApp carrying only the app id, or null when the database is missing or the
 * app is on the configuration's deletion list. The usable-app lookup first requires a design
 * database manager for the app and then delegates to the by-id lookup.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IRunningApp;
import com.ibm.form.nitro.datastore.model.IRunningAppData;

import obmerix.util.DConfigManager;
import obmerix.util.DDesignDBManager;
import obmerix.util.NSFUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang.NotImplementedException;

public class DRunningAppData implements IRunningAppData {

	@Override
	public IRunningApp getRunningAppById(String pOrgId, String pUid) {
		IRunningApp runningApp = null;
		// The DRunningApp is built before the deletion-list check and is dropped if the app is
		// listed, so a listed app gives null just like a missing one.
		if (NSFUtils.DominoDBExists(pUid, true, false)) {
			runningApp = new DRunningApp();
			runningApp.setAppId(pUid);
			if (!DConfigManager.isInDeletionList(pUid)) {
				return runningApp;
			}
		}
		return null;
	}

	@Override
	public void deleteRunningAppById(String pOrgId, String pUid) {

	}

	@Override
	public int updateRunningApp(IRunningApp pDbApp) {
		return 1;
	}

	@Override
	public void createRunningApp(IRunningApp pNewRunningApp) {
		
		
	}

	@Override
	public Iterator<IRunningApp> getAllRunningApps(String pOrgId) {
		// Always returns an empty iterator, whatever the org.
		return new ArrayList<IRunningApp>().iterator();
	}

	@Override
	public Iterator<IRunningApp> getInvalidRunningApps(String pOrgId) {
		throw new NotImplementedException(); 
	}

	@Override
	public IRunningApp getUsableApplicationById(String pOrgId, String pAppId, String pUserId) {
		IRunningApp runningApp = null;
		// A null manager means no design database was found, and the method then returns null
		// without checking the deletion list.
		DDesignDBManager dbManager =  NSFUtils.getDDBManager(pAppId, false, null, true, false);
		if (dbManager != null) {
			runningApp = getRunningAppById(pOrgId, pAppId);
		}
		return runningApp;
	}

	@Override
	public int countRunningApps() {
		throw new NotImplementedException(); 
	}

}
