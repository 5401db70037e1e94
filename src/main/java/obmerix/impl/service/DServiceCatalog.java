/*
 * Keeps the "general" group's service descriptions in a concurrent map keyed by description id,
 * filled by reading a Domino configuration database. updateServiceDescriptions clears the map and
 * reloads it from the "All Service Descriptions" view, parsing each document's XML with a builder
 * from the injected factory. The lookup methods only read the map, so they return nothing until a
 * reload has run, and setServiceDescriptionBuilderFactory must be called before the first reload.
 * During a reload, readers can see an empty or partly filled map.
 */
package obmerix.impl.service;

import com.ibm.form.nitro.service.model.IOrg;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.AbstractServiceCatalog;
import com.ibm.form.nitro.service.services.IServiceCatalog;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceDescriptionBuilder;
import com.ibm.form.nitro.service.services.IServiceDescriptionBuilderFactory;
import com.ibm.form.nitro.service.services.IServiceManager;
import com.ibm.form.nitro.service.services.ServiceException;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.util.NSFUtils;

import java.io.StringReader;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewNavigator;

public class DServiceCatalog extends AbstractServiceCatalog implements IServiceCatalog {
	private static Log sLog = LogFactory.getLog(DServiceCatalog.class);
	private static final String GROUP_ID = "general";
	/**
	 * Used only by updateServiceDescriptions, which asks it for one builder per reload.
	 */
	private IServiceDescriptionBuilderFactory mServiceDescriptionBuilderFactory;
	/**
	 * Keyed by the id parsed from the XML, not by the view column name, so two documents with the
	 * same id leave only the later one.
	 */
	private ConcurrentMap<String, IServiceDescription> mServiceDescriptions = new ConcurrentHashMap<String, IServiceDescription>();

	@Override
	public String getGroupId() {
		return GROUP_ID;
	}

	public void setServiceDescriptionBuilderFactory(IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory) {
		this.mServiceDescriptionBuilderFactory = pServiceDescriptionBuilderFactory;
	}

	@Override
	public IServiceDescription getServiceDescription(IServiceManager pManager, IOrg pOrg, IUser pUser, String pServiceDescriptionId) {
		// Returns null for an unknown id; the manager, org and user arguments do not affect the
		// result.
		IServiceDescription serviceDescription = mServiceDescriptions.get(pServiceDescriptionId);
		return serviceDescription;
	}

	@Override
	public Collection<IServiceDescription> getServiceDescriptions(IServiceManager pManager, IOrg pOrg, IUser pUser, String pFilterCatalog, String pFilterStatus, String pFilterText, boolean pFilterIncludesDesc, Locale pFilterLocale) {
		// Copies the values into a new set so that filtering removes entries from the copy, not
		// from the catalog.
		Collection<IServiceDescription> serviceDescs = new HashSet<IServiceDescription>(mServiceDescriptions.values());
		filterServiceDescriptions(pManager, serviceDescs, pFilterStatus, pFilterText, pFilterIncludesDesc, pFilterLocale);
		return serviceDescs;
	}

	public void updateServiceDescriptions(Database configDB) {
		// Clearing first means a description removed from the database also disappears from the
		// catalog.
		mServiceDescriptions.clear();
		IServiceDescriptionBuilder sdBuilder = mServiceDescriptionBuilderFactory.newDescriptionBuilder();
		View serviceDescriptionsView = null;
		ViewNavigator serviceDescriptionsViewNav = null;
		try {
			serviceDescriptionsView = configDB.getView("All Service Descriptions");
			serviceDescriptionsViewNav = serviceDescriptionsView.createViewNav();
			// The next entry is fetched before the current one is recycled, because navigating
			// from a recycled entry is not possible.
			for (ViewEntry entry = serviceDescriptionsViewNav.getFirst(), nextEntry = null; entry != null; entry = nextEntry) {
				nextEntry = serviceDescriptionsViewNav.getNext();
				// The first column is read only for the debug message.
				String name = entry.getColumnValues().elementAt(0).toString().trim();
				sLog.debug("Adding service description " + name);
				Document serviceDesc = entry.getDocument();
				String serviceXML = null;
				Item xmlItem = serviceDesc.getFirstItem("XML");
				// XML kept as rich text is read as unformatted text; any other item type is read
				// as a plain string.
				if (xmlItem != null && xmlItem.getType() == Item.RICHTEXT) {
					serviceXML = ((RichTextItem)xmlItem).getUnformattedText();
				}
				else {
					serviceXML = NSFUtils.getDocItemString(serviceDesc, "XML");
				}
				// A description that fails to parse is logged and skipped, so one bad document
				// does not stop the rest from loading.
				try {
					IServiceDescription description = sdBuilder.parse(new StringReader(serviceXML));
					mServiceDescriptions.put(description.getId(), description);
				}
				catch (ServiceException se) {
					sLog.error(se.getLocalizedMessage(), se);
				}
				NSFUtils.safeRecycle(entry);
			}
		}
		catch (NotesException e) {
			// Any Notes error stops the reload and leaves the map holding only the entries added
			// so far.
			throw new ServicesPlatformException(e);
		}
		finally {
			NSFUtils.safeRecycle(serviceDescriptionsView);
		}
	}
}
