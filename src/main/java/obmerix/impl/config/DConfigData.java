/*
 * Reads and writes configuration held in the volt/VoltConfig.nsf database: settings, service
 * descriptions and service credentials, each stored as a document and copied to or from DConfig
 * objects. Readers walk a refreshed view from its first document onward and build one DConfig per
 * document that passes a non-blank check. Writers fill items through setServiceDocument or
 * setCredDocument, save, and then call markUpdated to stamp the shared profile timestamp. Each
 * public method opens its own database handle from NSFUtils.getSession(true) and recycles the
 * handles it opened in finally. A NotesException is rethrown wrapped in ServicesPlatformException,
 * which these methods do not declare, so it must be unchecked.
 */
package obmerix.impl.config;

import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;

import obmerix.util.DominoConstants;
import obmerix.util.NSFUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;
import lotus.domino.Session;
import lotus.domino.View;

import org.apache.commons.lang.StringUtils;

public class DConfigData implements IConfigData {

	/**
	 * Builds one DConfig per settings-view document whose settingName is not blank, carrying its
	 * UNID, name, value and enabled text; the list is empty when the view has no documents.
	 */
	public List<DConfig> getSettings() {

		List<DConfig> settingsList = new ArrayList<DConfig>();

		Database configDB = null;
		View configView = null;
		Document doc = null, tmpDoc = null;
		DConfig cs = null;

		try {

			Session session = NSFUtils.getSession(true);
			configDB = session.getDatabase("", "volt/VoltConfig.nsf");
			configView = configDB.getView("lkp-SettingsbySettingName");
			// Refreshing first makes the view index include documents saved since it was last
			// built, such as those written by updateSettings.
			configView.refresh();

			doc = configView.getFirstDocument();

			while (doc != null) {
				String settingName = NSFUtils.getDocItemString(doc,
						"settingName");
				if (StringUtils.isNotBlank(settingName)) {
					String unid = doc.getUniversalID();
					String settingValue = NSFUtils.getDocItemString(doc,
							"settingValue");
					String settingEnabled = NSFUtils.getDocItemString(doc,
							"enabled");

					cs = new DConfig();
					cs.setUnid(unid);
					cs.setSettingName(settingName);
					cs.setSettingValue(settingValue);
					cs.setEnabled(settingEnabled);
					settingsList.add(cs);
				}
				// The next document must be fetched while doc is still live, because once doc is
				// recycled there is no position left to advance from.
				tmpDoc = configView.getNextDocument(doc);
				NSFUtils.safeRecycle(doc);

				doc = tmpDoc;
			}

		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(configView);
			NSFUtils.safeRecycle(configDB);
		}

		return settingsList;
	}

	/**
	 * Lists every service description whose XML is not blank, each with its XML cut to a short
	 * preview; getServiceDescriptionByUid returns the full XML.
	 */
	public List<DConfig> getServiceDescriptions() {
		List<DConfig> serviceDescs = new ArrayList<DConfig>();
		Session session = NSFUtils.getSession(true);
		Database configDB = null;
		View configView = null;
		Document doc = null, tmpDoc = null;
		try {
			configDB = session.getDatabase("", "volt/VoltConfig.nsf");
			configView = configDB.getView("All Service Descriptions");
			configView.refresh();
			doc = configView.getFirstDocument();
			while (doc != null) {
				DConfig sd = getServiceDescription(doc);
				if (sd != null) {
					String serviceXML = sd.getServiceXmlContent();
					// Keeps at most the first 300 characters: a 1000-character XML becomes its
					// first 300, while a 120-character XML stays whole because Math.min picks 120.
					serviceXML = serviceXML.substring(0, Math.min(300, serviceXML.length()));
					sd.setServiceXmlContent(serviceXML);
					serviceDescs.add(sd);
				}
				tmpDoc = configView.getNextDocument(doc);
				NSFUtils.safeRecycle(doc);
				doc = tmpDoc;
				
			}

		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(configView);
			NSFUtils.safeRecycle(configDB);
		}
		return serviceDescs;
	}

	/**
	 * Loads one document by UNID and maps it with getServiceDescription, so the result is null
	 * when that document's XML is blank; unlike the list, the XML is not shortened.
	 */
	public DConfig getServiceDescriptionByUid(String pUid) {
		DConfig cs = null;
		Document doc = null;
		Database configDB = null;
		Session session = NSFUtils.getSession(true);
		try {
			configDB = session.getDatabase("", "volt/VoltConfig.nsf");
			doc = configDB.getDocumentByUNID(pUid);
			cs = getServiceDescription(doc);

		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(doc);
			NSFUtils.safeRecycle(configDB);
		}

		return cs;
	}

	/**
	 * Maps a document to a service-description DConfig, or returns null when its XML is blank so
	 * that callers can skip it. The document stays open, and the caller recycles it.
	 */
	@SuppressWarnings("rawtypes")
	public DConfig getServiceDescription(Document pDoc) throws NotesException {
		DConfig serviceDesccription = null;
		String serviceXML = null;
		Item item = pDoc.getFirstItem("XML");
		// The XML item may be rich text, which is read as unformatted text; an item of any other
		// type is read as a plain string.
		if (item != null && item.getType() == Item.RICHTEXT) {
			RichTextItem rtItem = (RichTextItem) item;
			serviceXML = rtItem.getUnformattedText();
		} else {
			serviceXML = NSFUtils.getDocItemString(pDoc, "XML");
		}

		if (!StringUtils.isBlank(serviceXML)) {
			String unid = pDoc.getUniversalID();
			String name = NSFUtils.getDocItemString(pDoc, "Name");
			String description = NSFUtils.getDocItemString(pDoc,
					"Description");
			serviceDesccription = new DConfig();
			serviceDesccription.setUnid(unid);
			serviceDesccription.setServiceName(name);
			serviceDesccription.setServiceDescription(description);
			serviceDesccription.setServiceXmlContent(serviceXML);
		}
		return serviceDesccription;
	}

	/**
	 * Lists credentials whose CredAlias is not blank, copying only the alias, UNID and
	 * description; the user name and password are never read here.
	 */
	public List<DConfig> getServiceCredentials() {
		List<DConfig> serviceCreds = new ArrayList<DConfig>();
		Session session = NSFUtils.getSession(true);
		Database configDB = null;
		View configView = null;
		Document doc = null, tmpDoc = null;

		try {

			configDB = session.getDatabase("", "volt/VoltConfig.nsf");
			configView = configDB.getView("ServiceCredentials");
			configView.refresh();

			doc = configView.getFirstDocument();

			while (doc != null) {
				String alias = NSFUtils.getDocItemString(doc,
						"CredAlias");
				if (!StringUtils.isBlank(alias)) {

					String unid = doc.getUniversalID();
					String description = NSFUtils.getDocItemString(doc,
							"CredDescription");

					DConfig cred = new DConfig();
					cred.setAlias(alias);
					cred.setUnid(unid);
					cred.setCredDescription(description);

					serviceCreds.add(cred);
				}
				tmpDoc = configView.getNextDocument(doc);
				NSFUtils.safeRecycle(doc);
				doc = tmpDoc;
			}

		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(configView);
			NSFUtils.safeRecycle(configDB);
		}

		return serviceCreds;
	}

	/**
	 * Removes every document the settings view lists, so that updateSettings can write the new set
	 * from scratch.
	 */
	private void deleteAllSettings() {
		Session session = NSFUtils.getSession(true);
		Database configDB = null;
		View configView = null;
		Document doc = null, tmpDoc = null;

		try {
			configDB = session.getDatabase("", "volt/VoltConfig.nsf");
			configView = configDB.getView("lkp-SettingsbySettingName");
			configView.refresh();

			doc = configView.getFirstDocument();

			while (doc != null) {
				// The next document is taken before remove, since the removed document can no
				// longer serve as the position to advance from.
				tmpDoc = configView.getNextDocument(doc);
				doc.remove(true);
				NSFUtils.safeRecycle(doc);
				doc = tmpDoc;
			}

		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(configView);
			NSFUtils.safeRecycle(configDB);
		}

	}

	/*
	 * Delete previous configuration documents and start clean
	 */
	public synchronized void updateSettings(List<DConfig> pSettings) {
		// synchronized keeps two calls on this instance from interleaving their delete and
		// recreate passes. The new documents get no UNID from the DConfig.
		Session session = NSFUtils.getSession(true);

		// If a save fails later in the loop, the old settings are already gone, the settings saved
		// before it remain, and the exception skips markUpdated.
		deleteAllSettings();

		for (DConfig configSetting : pSettings) {
			Document configDoc = null;
			Database configDB = null;
			try {
				// Each setting opens and recycles its own database and document handles, so a
				// failing setting still releases them in finally.
				configDB = session.getDatabase("", "volt/VoltConfig.nsf");
				configDoc = configDB.createDocument();
				configDoc.replaceItemValue("Form",
						"Setting");
				configDoc.replaceItemValue("settingName",
						configSetting.getSettingName());
				configDoc.replaceItemValue("settingValue",
						configSetting.getSettingValue());
				configDoc.replaceItemValue("enabled",
						configSetting.getEnabled());
				configDoc.save();
			} catch (NotesException ex) {
				throw new ServicesPlatformException(ex);
			} finally {
				NSFUtils.safeRecycle(configDoc);
				NSFUtils.safeRecycle(configDB);
			}
		}
		// Stamped once, after every setting has been saved, not once per document.
		markUpdated(session);
	}

	/**
	 * Stamps the profile that DConfigManager polls, so the running server applies the change.
	 */
	private static void markUpdated(Session pSession) {
		Database configDB = null;
		Document profile = null;
		try {
			configDB = pSession.getDatabase("", "volt/VoltConfig.nsf");
			// The profile is looked up by a fixed name and user key, so every writer stamps the
			// same document; the timestamp item holds the current time as a Domino DateTime.
			profile = configDB.getProfileDocument(DominoConstants.VOLTCONFIG_PROF_NAME, DominoConstants.VOLTCONFIG_PROF_USER);
			profile.replaceItemValue(DominoConstants.VOLTCONFIG_PROF_TIMESTAMP, pSession.createDateTime(new Date()));
			profile.save();
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(profile);
			NSFUtils.safeRecycle(configDB);
		}
	}

	/**
	 * Creates a new service-description document, saves it, stamps the profile and returns the new
	 * UNID.
	 */
	public String addServiceDescription(DConfig pServiceDesc) {
		String uid = null;
		Document configDoc = null;
		Database configDB = null;
		Session session = NSFUtils.getSession(true);

		try {
			configDB = session.getDatabase("", "volt/VoltConfig.nsf");
			configDoc = configDB.createDocument();
			setServiceDocument(configDoc, pServiceDesc);
			configDoc.save();
			uid = configDoc.getUniversalID();
			markUpdated(session);

		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(configDoc);
			NSFUtils.safeRecycle(configDB);
		}

		return uid;
	}

	/**
	 * Overwrites the document named by the DConfig's UNID; when no document has that UNID, nothing
	 * is saved and markUpdated is not called.
	 */
	public void updateServiceDescription(DConfig pServiceDesc) {
		Document configDoc = null;
		Database configDB = null;
		Session session = NSFUtils.getSession(true);

		try {
			configDB = session.getDatabase("", "volt/VoltConfig.nsf");
			configDoc = configDB.getDocumentByUNID(pServiceDesc.getUnid());
			if (configDoc != null) {
				setServiceDocument(configDoc, pServiceDesc);
				configDoc.save();
				markUpdated(session);
			}
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(configDoc);
			NSFUtils.safeRecycle(configDB);
		}
	}

	/**
	 * Items are replaced rather than appended, so an update overwrites the previous Form, name,
	 * description and XML values.
	 */
	private void setServiceDocument(Document pDoc, DConfig pServiceDesc)
			throws NotesException {

		pDoc.replaceItemValue("Form",
				"ServiceDescription");

		pDoc.replaceItemValue("Name",
				pServiceDesc.getServiceName());

		pDoc.replaceItemValue("Description",
				pServiceDesc.getServiceDescription());

		pDoc.replaceItemValue("XML",
				pServiceDesc.getServiceXmlContent());
	}

	/**
	 * Creates a credential document and returns its UNID. encrypt runs after setCredDocument has
	 * flagged the secret items and set the key list, and before save, where Domino writes the
	 * encrypted form.
	 */
	public String addServiceCredential(DConfig pServiceCred) {
		String uid = null;
		Document configDoc = null;
		Database configDB = null;
		Session session = NSFUtils.getSession(true);

		try {
			configDB = session.getDatabase("", "volt/VoltConfig.nsf");
			configDoc = configDB.createDocument();
			setCredDocument(configDoc, pServiceCred);
			configDoc.encrypt();
			configDoc.save();
			uid = configDoc.getUniversalID();
			markUpdated(session);

		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(configDoc);
			NSFUtils.safeRecycle(configDB);
		}

		return uid;
	}

	/**
	 * Uses the same encrypt-then-save order as addServiceCredential; a UNID with no matching
	 * document leaves everything unchanged.
	 */
	public void updateServiceCredential(DConfig pServiceCred) {
		Document configDoc = null;
		Database configDB = null;
		Session session = NSFUtils.getSession(true);

		try {
			configDB = session.getDatabase("", "volt/VoltConfig.nsf");
			configDoc = configDB.getDocumentByUNID(pServiceCred.getUnid());
			if (configDoc != null) {
				setCredDocument(configDoc, pServiceCred);
				configDoc.encrypt();
				configDoc.save();
				markUpdated(session);
			}
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(configDoc);
			NSFUtils.safeRecycle(configDB);
		}
	}

	/**
	 * Only UserName and Password are flagged for encryption; alias and description stay readable,
	 * which is what getServiceCredentials reads.
	 */
	@SuppressWarnings("unchecked")
	private void setCredDocument(Document pDoc, DConfig pServiceCredential)
			throws NotesException {
		pDoc.replaceItemValue("Form",
				"ServiceCredentials");
		pDoc.replaceItemValue("CredAlias",
				pServiceCredential.getAlias());
		pDoc.replaceItemValue("CredDescription",
				pServiceCredential.getCredDescription());

		Item item = pDoc.replaceItemValue("UserName",
				pServiceCredential.getUserName());
		item.setEncrypted(true);
		item = pDoc.replaceItemValue("Password",
				String.valueOf(pServiceCredential.getPassword()));
		item.setEncrypted(true);

		// The key list holds the session's effective user name, the server name, and any consumers
		// on the request, so two consumers give four names. Domino encrypts the flagged items for
		// these names.
		Session session = pDoc.getParentDatabase().getParent();
		String currentUser = session.getEffectiveUserName();
		String serverName = session.getServerName();

		Vector<String> encryptKeys = new Vector<String>();
		encryptKeys.add(currentUser);
		encryptKeys.add(serverName);

		List<String> consumersFromRequest = pServiceCredential.getConsumers();
		if (consumersFromRequest != null && !consumersFromRequest.isEmpty()) {
			encryptKeys.addAll(consumersFromRequest);
		}

		item = pDoc.replaceItemValue("PublicEncryptionKeys", encryptKeys);
		// Marks the key list as a names item.
		item.setNames(true);

	}

	/**
	 * Removes the document with the given UNID, whatever its type, then stamps the profile.
	 */
	public void deleteByUnid(String pUnid) {
		Document doc = null;
		Database configDB = null;
		Session session = NSFUtils.getSession(true);
		try {
			configDB = session.getDatabase("", "volt/VoltConfig.nsf");
			doc = configDB.getDocumentByUNID(pUnid);
			doc.remove(true);
			markUpdated(session);
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(doc);
			NSFUtils.safeRecycle(configDB);
		}
	}

}
