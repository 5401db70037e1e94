/*
 * Compiles an application into its Notes design database and then runs the inherited compile on
 * the same source. generateDojoBasedApplication gets the database manager, reads the latest and
 * the deployed sources, aligns the database ACL, writes the design, and then calls the superclass.
 * A ServicesPlatformException from either stage makes it return false and triggers
 * removeAllCompiled, which deletes the database. preventConcurrentDeployments is a separate guard
 * that records a deployer entry of kind "c" for an application and refuses when one already
 * exists.
 */
package obmerix.impl.service;

import com.ibm.form.nitro.datastore.model.IAppDeployer;
import com.ibm.form.nitro.datastore.model.IAppDeployerData;
import com.ibm.form.nitro.service.compiler.ApplicationCompilerService;
import com.ibm.form.nitro.service.exception.UseUserException;
import com.ibm.form.nitro.service.model.IApplication;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;

import obmerix.impl.nl.Messages;
import obmerix.util.AccessUtils;
import obmerix.util.DDesignDBManager;
import obmerix.util.NSFUtils;

import java.io.IOException;
import java.net.URI;

/**
 * Main class for obmerix Designer (nsf file) based compilation.
 */
public class DApplicationCompilerService extends ApplicationCompilerService {
	/**
	 * @see com.ibm.form.nitro.service.compiler.ApplicationCompilerService#generateDojoBasedApplication(com.ibm.form.nitro.service.model.IApplication, java.lang.String,
	 *      java.lang.String, java.net.URI, java.net.URI, boolean, com.ibm.form.nitro.service.model.IUser)
	 */
	@Override
	public boolean generateDojoBasedApplication(IApplication pApp, String pAppContent,
			String pContextRoot, URI pNitroBaseURI, URI pApplicationBaseURI, boolean pIncAppVer,
			IUser pUser) throws IOException {
		boolean result = true;
		String appID = pApp.getUid();
		sLog.debug("Entering generateDojoBasedApplication");
		// This lookup passes true and the application label, unlike the one in removeAllCompiled.
		// A null manager returns false before any source is read.
		DDesignDBManager ddb = NSFUtils.getDDBManager(appID, true, pApp.getLabel(), false, false);
		if (ddb == null) {
			sLog.debug("Could not get database objects for application: " + pApp.getLabel());
			return false;
		}
		// The latest source is both compiled into the database and, as its string form, handed to
		// the superclass, so both stages work from the same revision.
		ApplicationSource latestSource = mApplicationSourceService.getLatestSource(pApp.getOrg().getOrgId(), appID);
		String contentSource = latestSource.toString();
		// The deployed source goes to appXMLToDesign together with the latest one, looked up by
		// the same org id and uid.
		ApplicationSource deployedSource = mApplicationSourceService.getDeployedSource(pApp.getOrg().getOrgId(),
				pApp.getUid());
		// align the access on the db.nsf
		AccessUtils.alignDBACL(ddb.getDatabase(), null, latestSource);
		try {
			// compile the source in nsf file.
			ddb.appXMLToDesign(latestSource, deployedSource);
			sLog.debug("Completed NTF compile stage for application: " + pApp.getLabel());
			// Runs only after the design stage completes without exception, and its boolean
			// becomes the method's result.
			result = super.generateDojoBasedApplication(pApp, contentSource, pContextRoot, pNitroBaseURI,
					pApplicationBaseURI, pIncAppVer, pUser);
		} catch (ServicesPlatformException ex) {
			result = false;
			// The error is logged before cleanup, so it is recorded even if deleting the database
			// then fails too.
			sLog.error(ex.getLocalizedMessage(), ex);
			// Clean up resources that might have gotten created when the
			// compilation failed
			removeAllCompiled(pApp);
		}
		sLog.debug("Exiting generateDojoBasedApplication ");
		return result;
	}

	/**
	 * Looks up the manager without the create flag or label. When no database is found, nothing is
	 * deleted.
	 */
	public void removeAllCompiled(IApplication pApplication) {
		sLog.debug("Entering removeAllCompiled");
		// Clean the .nsf file that was created during the deployment
		DDesignDBManager ddb = NSFUtils.getDDBManager(pApplication.getUid(), false, null, false, false);
		if (ddb != null) {
			ddb.delete();
		}
		sLog.debug("Exiting removeAllCompiled");
	}

	/**
	 * Counts deployer records of kind "c" for the app. Any count above zero throws a user-facing
	 * lock error. Otherwise a new record is built, stored and returned. The count and the insert
	 * are separate data-store calls.
	 */
	public IAppDeployer preventConcurrentDeployments(String pAppId) {
		IAppDeployerData appDeployerData = RootModelImpl.sDataStoreFactory.getAppDeployerData();
		int count = appDeployerData.countAppDeployerWithUR(pAppId, "c");
		if (count > 0) {
			throw new UseUserException(Messages.DApplicationCompilerService_CLFNI3040E_DeploymentLocked);
		}
		IAppDeployer appDeployer = RootModelImpl.sDataStoreFactory.createAppDeployer(pAppId, "c");
		appDeployerData.createAppDeployer(appDeployer);
		return appDeployer;
	}
}
