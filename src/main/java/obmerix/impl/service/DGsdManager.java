/*
 * Keeps generated service descriptions as documents in the configuration database, one per id,
 * with the description XML stored in a non-summary item. Each public method opens an elevated
 * session and the database. getGsdDocument finds a document by exact key in the (GSDs) view after
 * refreshing it; lookup, creation and removal build on it, and listing walks the same view. Notes
 * exceptions are rethrown as ServicesPlatformException, and the database and session handles are
 * recycled in finally blocks.
 */
package obmerix.impl.service;

import com.ibm.form.nitro.service.services.IGsdManager;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;

import obmerix.impl.nl.Messages;
import obmerix.util.NSFUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewNavigator;

/**
 * GsdManager for obmerix
 */
public class DGsdManager implements IGsdManager {

	/**
	 * Returns null when no entry matches. The caller recycles the returned document, while the
	 * view is recycled here.
	 */
	private Document getGsdDocument(Database database, String pId)
			throws NotesException {
		Document document = null;
		View view = null;
		try {
			view = database.getView("(GSDs)");
			if (view == null) {
				throw new ServicesPlatformException(
						Messages.DGsdManager_CLFNI3034E_MissingView);
			}
			view.refresh();
			// Auto-update is turned off after the refresh, so the view stays fixed while it is
			// read.
			view.setAutoUpdate(false);
			// true requests an exact key match rather than a partial one.
			ViewEntry entry = view.getEntryByKey(pId, true);
			if (entry != null) {
				document = entry.getDocument();
			}
		} finally {
			NSFUtils.safeRecycle(view);
		}
		return document;
	}

	public String getServiceDescriptionXml(String pId) {
		String xml = null;
		Session session = NSFUtils.getElevatedSession();
		Database database = null;
		Document document = null;
		try {
			database = session.getDatabase("", "volt/VoltConfig.nsf");
			document = getGsdDocument(database, pId);
			if (document != null) {
				// Stays null when the id is unknown, so the method returns null.
				xml = document.getItemValueString("XML");
			}
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(document);
			NSFUtils.safeRecycle(database);
			NSFUtils.safeRecycle(session);
		}
		return xml;
	}

	public List<String> getServiceDescriptionIds() {
		List<String> ids = new ArrayList<String>();
		Session session = NSFUtils.getElevatedSession();
		Database database = null;
		View view = null;
		ViewNavigator navigator = null;
		try {
			database = session.getDatabase("", "volt/VoltConfig.nsf");
			view = database.getView("(GSDs)");
			if (view == null) {
				throw new ServicesPlatformException(
						Messages.DGsdManager_CLFNI3034E_MissingView);
			}
			view.refresh();
			view.setAutoUpdate(false);
			navigator = view.createViewNav();
			ViewEntry entry = navigator.getFirst();
			while (entry != null) {
				Vector colVals = entry.getColumnValues();
				// Only the first column value is taken as the id, and entries with no column
				// values are skipped.
				if (colVals.size() > 0) {
					ids.add(colVals.get(0).toString());
				}
				// The next entry is fetched before the current one is recycled, since navigation
				// depends on it.
				ViewEntry next = navigator.getNext();
				NSFUtils.safeRecycle(entry);
				entry = next;
			}
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(database);
			NSFUtils.safeRecycle(session);
		}
		return ids;
	}

	public void createServiceDescription(String pId, String pXml) {
		Session session = NSFUtils.getElevatedSession();
		Database database = null;
		Document document = null;
		try {
			database = session.getDatabase("", "volt/VoltConfig.nsf");
			document = getGsdDocument(database, pId);
			// Ids must be unique: an existing document makes this throw IllegalArgumentException.
			// It is not a NotesException, so it passes the catch, and finally still recycles the
			// document.
			if (document != null) {
				throw new IllegalArgumentException(
						"Generated service description already exists with that ID.");
			}
			document = database.createDocument();
			// Form and GSDID are written on the new document; getGsdDocument looks documents up by
			// the id in the (GSDs) view.
			document.appendItemValue("Form", "GeneratedServiceDescription");
			document.appendItemValue("GSDID", pId);
			Item item2 = document.appendItemValue("XML", pXml);
			// XML is marked non-summary, so it is stored with the document body rather than in the
			// summary data that views read.
			item2.setSummary(false);
			document.save();
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(document);
			NSFUtils.safeRecycle(database);
			NSFUtils.safeRecycle(session);
		}
	}

	public void removeServiceDescription(String pId) {
		Session session = NSFUtils.getElevatedSession();
		Database database = null;
		Document document = null;
		try {
			database = session.getDatabase("", "volt/VoltConfig.nsf");
			document = getGsdDocument(database, pId);
			if (document != null) {
				// An unknown id is ignored rather than reported.
				document.remove(true);
			}
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(document);
			NSFUtils.safeRecycle(database);
			NSFUtils.safeRecycle(session);
		}
	}
}
