// Stand-in for the forms platform (not its real code): base of catalogs: default type and the filtering of description lists.
package com.ibm.form.nitro.service.services;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

public abstract class AbstractServiceCatalog implements IServiceCatalog {

	@Override
	public CatalogType getType() {
		return CatalogType.general;
	}

	/**
	 * Removes from pDescriptions those the filters reject: status "available" / "unavailable" keeps
	 * the descriptions whose transport the manager has / has not; a filter text keeps those whose
	 * id or title (and description when pFilterIncludesDesc) contains it, ignoring case. Blank
	 * filters keep everything.
	 */
	protected void filterServiceDescriptions(IServiceManager pManager, Collection<IServiceDescription> pDescriptions, String pFilterStatus,
			String pFilterText, boolean pFilterIncludesDesc, Locale pFilterLocale) {
		String text = pFilterText == null ? "" : pFilterText.trim().toLowerCase();
		for (Iterator<IServiceDescription> i = pDescriptions.iterator(); i.hasNext();) {
			IServiceDescription description = i.next();
			if (pManager != null && "available".equalsIgnoreCase(pFilterStatus) && !pManager.isAvailable(description)) {
				i.remove();
				continue;
			}
			if (pManager != null && "unavailable".equalsIgnoreCase(pFilterStatus) && pManager.isAvailable(description)) {
				i.remove();
				continue;
			}
			if (!text.isEmpty() && !contains(description.getId(), text) && !contains(description.getTitle(pFilterLocale), text)
					&& !(pFilterIncludesDesc && contains(description.getDescription(pFilterLocale), text))) {
				i.remove();
			}
		}
	}

	private static boolean contains(String pValue, String pLowerText) {
		return pValue != null && pValue.toLowerCase().contains(pLowerText);
	}
}
