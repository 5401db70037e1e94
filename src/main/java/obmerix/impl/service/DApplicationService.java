/*
 * Keeps the access control lists of an application's Notes databases in step with its source when
 * the application is saved or created. On save, up to three databases, found through NSFUtils with
 * different lookup flags, each have their ACL aligned from the old source to the new one. On
 * create, only the database found by the existence check is aligned, from no prior source to the
 * newly parsed content.
 */
package obmerix.impl.service;

import com.ibm.form.nitro.service.model.IApplication;
import com.ibm.form.nitro.service.model.IDataEntryApplication;
import com.ibm.form.nitro.service.source.ISourceParser;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.freedom.service.application.ApplicationService;

import obmerix.Activator;
import obmerix.util.AccessUtils;
import obmerix.util.DDesignDBManager;
import obmerix.util.NSFUtils;

import org.apache.commons.lang.StringUtils;

/**
 * ApplicationService for DominoPlus apps
 */
public class DApplicationService extends ApplicationService {

	protected void saveApplicationInternal(IDataEntryApplication pExistingApp,
			ApplicationSource pOldSource, ApplicationSource pNewSource,
			boolean pXmlIsValid) {
		String appID = pExistingApp.getUid();
		DDesignDBManager ddb = null;
		// The existence check guards this first lookup, whose result is used without a null check.
		if (NSFUtils.DominoDBExists(appID, true, true)) {
			ddb = NSFUtils.getDDBManager(appID, false, null, true, true);
			AccessUtils.alignDBACL(ddb.getDatabase(), pOldSource, pNewSource);
		}
		ddb = NSFUtils.getDDBManager(appID, false, null, false, false);
		if (ddb != null) {
			AccessUtils.alignDBACL(ddb.getDatabase(), pOldSource, pNewSource);
		}
		ddb = NSFUtils.getDDBManager(appID, false, null, true, false);
		// This third lookup also requires a non-null database before aligning.
		if (ddb != null && ddb.getDatabase() != null) {
			AccessUtils.alignDBACL(ddb.getDatabase(), pOldSource, pNewSource);
		}
	}

	protected void createApplicationInternal(IApplication pApp,
			boolean pXmlIsValid) {
		String appID = pApp.getUid();
		DDesignDBManager ddb = null;
		String appContent = pApp.getContent();
		// Blank content skips the alignment entirely.
		if (!StringUtils.isBlank(appContent)) {
			// fetch the NSF if it exist
			if (NSFUtils.DominoDBExists(appID, true, true)) {
				ddb = NSFUtils.getDDBManager(appID, false, null, true, true);
				// fetch the new application XML
				ApplicationSource pNewSource = Activator.sRootModel
						.getSourceParser().parse(appContent,
								ApplicationSource.class,
								ISourceParser.sREADONLY_REPEATEDACCESS);
				// A null old source aligns from nothing to the new source, as
				// generateDojoBasedApplication in DApplicationCompilerService does.
				AccessUtils.alignDBACL(ddb.getDatabase(), null, pNewSource);
			}
		}
	}
}
