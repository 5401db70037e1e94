/*
 * Stores, deletes and pages through application history entries kept as documents in the history
 * database, opening it through an elevated session. add writes one Entry document per record and
 * flags the author item as a names field. deleteAll removes every document that the date index
 * keys to an application id. loadHistoryList walks the date or author index forward or backward
 * and copies a window of entries into ApplicationHistory objects. Each method wraps exceptions
 * raised inside its try block in ServicesPlatformException and recycles the database handle in
 * finally.
 */
package obmerix.impl.service;

import com.ibm.form.nitro.service.ApplicationHistory;
import com.ibm.form.nitro.service.ApplicationHistoryService;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.framework.util.ThreadLocalStorage;

import obmerix.impl.nl.Messages;
import obmerix.util.NSFUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.Item;
import lotus.domino.Name;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewEntryCollection;

import org.apache.commons.lang.StringUtils;

public class DApplicationHistoryService extends ApplicationHistoryService {

	/**
	 * Rejects a null entry, or one with a blank app id or history id, before the try block, so
	 * this IllegalArgumentException reaches the caller unwrapped.
	 */
	public void add(ApplicationHistory pHistory) throws ServicesPlatformException, IllegalArgumentException {
		if ((pHistory == null) || StringUtils.isBlank(pHistory.getAppId())
				|| StringUtils.isBlank(pHistory.getHistoryId())) {
			throw new IllegalArgumentException("Cannot log null application history entry.");
		}
		Database hDb = null;
		try {
			// Make the call elevated
			Session session = NSFUtils.getSession(true);
			hDb = session.getDatabase("", "volt/VoltAppHistory.nsf");
			if (hDb == null) {
				throw new ServicesPlatformException(Messages.DApplicationHistoryService_CLFNI3021E);
			}
			Document doc = hDb.createDocument();
			doc.replaceItemValue("form", "Entry");
			doc.replaceItemValue("appId", pHistory.getAppId());
			doc.replaceItemValue("historyId", pHistory.getHistoryId());
			doc.replaceItemValue("code", pHistory.getCode());
			doc.replaceItemValue("type", pHistory.getType());
			doc.replaceItemValue("description", pHistory.getDescription());
			// The Date is stored as a Notes DateTime. loadHistoryList reads it back only when the
			// item's type is DATETIMES.
			doc.replaceItemValue("date", session.createDateTime(pHistory.getDate()));

			// Set author as names type so it will be readable
			Item i = doc.replaceItemValue("author", pHistory.getAuthor());
			i.setNames(true);
			// The item handle is recycled before save; its value is already set on the document.
			NSFUtils.safeRecycle(i);
			doc.save();
			NSFUtils.safeRecycle(doc);
		} catch (Exception ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(hDb);
		}
	}

	public void deleteAll(String pId) throws ServicesPlatformException {
		Database hDb = null;
		try {
			// This check sits inside try, so a blank id reaches the caller wrapped in
			// ServicesPlatformException.
			if ((pId == null) || StringUtils.isBlank(pId)) {
				throw new IllegalArgumentException("Cannot remove application history without Application Id.");
			}

			// Make the call elevated
			Session session = NSFUtils.getSession(true);
			hDb = session.getDatabase("", "volt/VoltAppHistory.nsf");
			if (hDb == null) {
				throw new ServicesPlatformException(Messages.DApplicationHistoryService_CLFNI3021E);
			}
			View index = hDb.getView("(indexByDate)");
			if (index == null) {
				throw new ServicesPlatformException(Messages.DApplicationHistoryService_CLFNI3022E);
			}
			// Refreshing first lets the key lookup see entries saved since the view was last
			// built, such as those written by add.
			index.refresh();
			DocumentCollection col = index.getAllDocumentsByKey(pId);
			// removeAll(true) is called only when the collection holds at least one document.
			if ((col != null) && (col.getCount() > 0)) {
				col.removeAll(true);
			}
		} catch (Exception ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(hDb);
		}
	}

	/**
	 * Returns one page of an application's history, walking the author index when pSortBy is
	 * "author" and the date index otherwise. It walks from the first entry when pOrder is "asc"
	 * and from the last entry otherwise.
	 */
	public List<ApplicationHistory> loadHistoryList(String pId, String pSortBy, String pOrder,
			int pRecordsPerPage, int pPageNumber, boolean extraRecord) throws ServicesPlatformException {
		ArrayList<ApplicationHistory> resultList = new ArrayList<ApplicationHistory>();

		// Page sizes above 1000 are capped. A size of zero or less keeps the default window of
		// records 0 to 999.
		if (pRecordsPerPage > 1000) {
			pRecordsPerPage = 1000;
		}

		long startWithRecordNum = 0;
		long endWithRecordNum = 999;
		
		// If page-size is 0 then do not use startWithRecordNum and endWithRecordNum
		// just bring the defalut page-size records.
		if (pRecordsPerPage > 0) {
			if (pPageNumber > 0) {
				// Pages are 1-based: page 3 of size 20 gives records 40 to 59.
				startWithRecordNum = (pPageNumber - 1) * pRecordsPerPage;
				endWithRecordNum = startWithRecordNum + pRecordsPerPage - 1;
			} else {
				// A page number of zero or less is treated as the first page.
				startWithRecordNum = 0;
				endWithRecordNum = startWithRecordNum + pRecordsPerPage - 1;				
			}
		}
		
		// Retrieve one more record to tell whether there is more data.
		if (extraRecord) {
			// With the extra record, page 3 of size 20 becomes the window 40 to 60.
			endWithRecordNum +=1;
		}		
		
		if (StringUtils.isEmpty(pId)) {
			throw new IllegalArgumentException("Cannot retreive Application History without Application Id.");
		}
		// Only the owner of the application may read its history. The current user comes from
		// thread-local storage under the key NitroCurrentUser.
		IUser currentUser = ThreadLocalStorage.getThreadLocal("NitroCurrentUser", IUser.class);
		if (!currentUser.isOwnerOfApplication(pId)) {
			throw new ServicesPlatformException(Messages.DApplicationHistoryService_CLFNI3023E);
		}
		Database hDb = null;
		try {
			// Make the call elevated
			Session session = NSFUtils.getSession(true);
			hDb = session.getDatabase("", "volt/VoltAppHistory.nsf");
			if (hDb == null) {
				throw new ServicesPlatformException(Messages.DApplicationHistoryService_CLFNI3021E);
			}

			// If orderBy is descending then go in reverse
			boolean ascending = (pOrder != null) && (pOrder.equalsIgnoreCase("asc"));

			// Find and display items from the database
			View index = null;
			// Any other value, including null or blank, falls back to the date index.
			if (!StringUtils.isBlank(pSortBy)
					&& (pSortBy.toLowerCase().equalsIgnoreCase("author"))) {
				index = hDb.getView("(indexByAuthor)");
			} else {
				index = hDb.getView("(indexByDate)");
			}
			if (index == null) {
				throw new ServicesPlatformException(Messages.DApplicationHistoryService_CLFNI3022E);
			}
			index.refresh();
			ViewEntryCollection eCol = index.getAllEntriesByKey(pId);
			// When fewer entries exist than the window start, the empty list is returned early,
			// and finally still recycles the database.
			if (eCol.getCount() < startWithRecordNum) {
				return resultList;
			}

			// Counts only valid, undeleted documents, so skipped ones do not shift the window.
			long recordNum = 0;
			
			// Populate application history list
			ViewEntry entry = (ascending) ? eCol.getFirstEntry() : eCol.getLastEntry();
			ViewEntry nextEntry;
			while (entry != null) {
				Document doc = entry.getDocument();
				// The next entry is fetched before the current one is recycled, because navigation
				// starts from the current entry.
				nextEntry = ascending ? eCol.getNextEntry(entry) : eCol.getPrevEntry(entry);
				NSFUtils.safeRecycle(entry);
				if (doc.isValid() && !(doc.isDeleted())) {
					// Documents before the window start are counted but not read.
					if (recordNum >= startWithRecordNum) {
						// Retrieve values from document						
						Date applicationHistoryDate = null;
						Item i = doc.getFirstItem("date");
						if (i != null && i.getType() == Item.DATETIMES) {
							applicationHistoryDate = NSFUtils.safeGetDateFieldValue(i);
						}
						NSFUtils.safeRecycle(i);

						// The stored author string is parsed into a Notes name to supply both its
						// abbreviated and common forms.
						Name AuthorNotesName = session.createName(NSFUtils.getDocItemString(doc,
								"author"));

						// Populate Application History and add to result
						// list
						ApplicationHistory hst = new ApplicationHistory(NSFUtils.getDocItemString(doc, "historyId"),
								NSFUtils.getDocItemString(doc, "appId"),
								applicationHistoryDate,
								NSFUtils.getDocItemString(doc, "type"),
								NSFUtils.getDocItemString(doc, "code"),
								NSFUtils.getDocItemString(doc, "description"),
								AuthorNotesName.getAbbreviated(),
								AuthorNotesName.getCommon());
	
						resultList.add(hst);
						NSFUtils.safeRecycle(AuthorNotesName);
					}
					
					recordNum++;
						
					// Dropping the next entry ends the loop once the window is filled.
					if(endWithRecordNum >= startWithRecordNum && recordNum > endWithRecordNum) {	
						// With the window 0 to 19, the twentieth kept document makes recordNum 20,
						// which exceeds 19. The next entry is then recycled and nulled, so the
						// loop stops.
						NSFUtils.safeRecycle(nextEntry);
						nextEntry = null;
					}

				}
				// The document is recycled whether or not it fell inside the window.
				NSFUtils.safeRecycle(doc);
				NSFUtils.safeRecycle(entry);
				entry = nextEntry;
			}
		} catch (Exception ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			// Recycle objects.
			NSFUtils.safeRecycle(hDb);
		}
		return resultList;
	}
}
