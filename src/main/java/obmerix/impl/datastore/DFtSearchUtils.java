package obmerix.impl.datastore;

import com.ibm.form.nitro.service.ftsearch.FtSearchResult;
import com.ibm.form.nitro.service.ftsearch.IFtSearchResult;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.impl.services.dominoservice.DominoServiceUtils;
import obmerix.util.DCRUDUtils;
import obmerix.util.DUserUtils;
import obmerix.util.NSFUtils;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;
import lotus.domino.View;

import org.apache.commons.lang.StringUtils;

/**
 * Full-text search helpers that return one page of hits as a map in search order, keyed by record
 * id.
 */
public class DFtSearchUtils {

	private static Log sLog = LogFactory.getLog(DFtSearchUtils.class);

	// default for ftsearch server query (25)
	public static final int DEFAULT_RESULTS_PER_PAGE = 25;
	// max for ftsearch query (500)
	public static final int MAX_RESULTS_PER_PAGE = 500;
	// set this platformOption 'useNativeSearchSyntax' to true, to pass along
	// the native search string to the server without manipulating
	public static final String NATIVE_SYNTAX_OPTION = "UseNativeSearchSyntax";
	// max allowable of results to return from domino
	public static final int FTSEARCH_MAX_RESULTS = 5000;

	/**
	 * Searches a database found by replica id, either through a named view or the whole database,
	 * and returns one page of results keyed by document UNID. A missing database, an unindexed
	 * database or an empty query gives an empty map.
	 */
	public static Map<String, IFtSearchResult> ftDoiminoDbSearch(String pServer, String pDbReplicaId,
			String pViewName, String pSearchString, int pMaxResults, int pResultsPerPage, int pPageNumber,
			Map<String, Object> pPlatformOptions) {
		Map<String, IFtSearchResult> resultMap = new LinkedHashMap<String, IFtSearchResult>();
		String cleanSearchString = "";

		Object optionValue = getPlatformOptionValue(pPlatformOptions, NATIVE_SYNTAX_OPTION);
		// The native-syntax option counts as set for Boolean true or for the string "true" in any
		// case. Any other value sends the query through the tokenizer.
		if (optionValue != null && optionValue instanceof Boolean && ((Boolean) optionValue) == true) {
			// no tokenizing, use 'native' domino query syntax
			cleanSearchString = pSearchString;
		} else if (optionValue != null && optionValue instanceof String
				&& ((String) optionValue).equalsIgnoreCase("true")) {
			// no tokenizing, use 'native' domino query syntax
			cleanSearchString = pSearchString;
		} else {
			// default behavior
			cleanSearchString = cleanAndTokenizeSearchString(pSearchString);
		}

		if (StringUtils.isEmpty(cleanSearchString) | StringUtils.isEmpty(pDbReplicaId)) {
			return resultMap;
		}
		try {
			Database db = DominoServiceUtils.getDBFromId(pDbReplicaId, pServer, NSFUtils.getSession(true));
			if (db == null || !db.isOpen()) {
				return resultMap;
			}

			if (!db.isFTIndexed()) {
				sLog.debug("Application " + pDbReplicaId + " is not full text indexed.");
				return resultMap;
			}

			// get max results for search
			pMaxResults = (pMaxResults > FTSEARCH_MAX_RESULTS) ? FTSEARCH_MAX_RESULTS : pMaxResults;

			// get a valid current page number for search
			pPageNumber = (pPageNumber < 1) ? 1 : pPageNumber;

			// get a valid number of results per page for search
			// per page from service default is 25, max allowed is 500
			// delivered value must be in-bound to fall on any of these
			// else use our default
			pResultsPerPage = (pResultsPerPage <= 0 || pResultsPerPage > MAX_RESULTS_PER_PAGE) ? DEFAULT_RESULTS_PER_PAGE
					: pResultsPerPage;

			// workout start result number for this page
			int startKeepingAtNum = ((pPageNumber - 1) * pResultsPerPage) + 1;

			// if this, just bail now
			if (startKeepingAtNum > pMaxResults) {
				// Also reached when pMaxResults is zero or less, since the start is at least 1.
				// Example: page 3 at 25 per page starts at 51, so a cap of 50 returns nothing.
				return resultMap;
			}

			boolean isViewSearch = false;
			// totalFoundCount is the position among valid hits. pageFoundCount counts only the
			// hits kept for this page.
			int totalFoundCount = 0;
			int pageFoundCount = 0;

			View view = null;
			DocumentCollection col = null;
			if (StringUtils.isNotEmpty(pViewName)) {
				isViewSearch = true;
				int resultCount = 0;
				view = db.getView(pViewName);
				if (view != null) {
					// Running FTSearch on a view narrows its navigation to the matching documents,
					// so the first/next walk below sees only hits. The search always asks for up
					// to 5000 hits. pMaxResults only limits where a page may start.
					resultCount = view.FTSearch(cleanSearchString, FTSEARCH_MAX_RESULTS);
				}
				if (resultCount < startKeepingAtNum) {
					return resultMap;
				}
			} else {
				col = db.FTSearch(cleanSearchString, FTSEARCH_MAX_RESULTS);
				// if this, just bail now
				if (col == null || col.getCount() < startKeepingAtNum) {
					return resultMap;
				}
			}

			boolean completed = false;
			Document doc = null;
			if (isViewSearch) {
				doc = view.getFirstDocument();
			} else {
				doc = col.getFirstDocument();
			}
			
			while (doc != null && !completed) {
				// The next document is fetched before the current one is recycled, because a
				// recycled document can no longer be used to step forward.
				Document nextDoc = null;
				if (isViewSearch) {
					nextDoc = view.getNextDocument(doc);
				} else {
					nextDoc = col.getNextDocument(doc);
				}
				// Invalid documents are neither counted toward the page offset nor returned.
				if (doc.isValid()) {
					totalFoundCount++;
					if (totalFoundCount >= startKeepingAtNum) {
						pageFoundCount++;
						IFtSearchResult resultEntry = buildNonLeapFTSearchResult(db, doc);
						// LinkedHashMap keeps the order the search returned.
						resultMap.put(doc.getUniversalID(), resultEntry);
						if (pageFoundCount >= pResultsPerPage) {
							completed = true;
						}
					}
				}
				NSFUtils.safeRecycle(doc);
				doc = nextDoc;
			}
			NSFUtils.safeRecycle(col);
			NSFUtils.safeRecycle(view);
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
		return resultMap;
	}

	/**
	 * Searches the deployed database of an app. Hits are resolved to their main record, optionally
	 * restricted to one form, with duplicates merged. One page is returned, keyed by the record's
	 * "uid".
	 */
	public static Map<String, IFtSearchResult> ftSearch(String pOrgId, String pAppId, String pFormId,
			String pSearchString, Boolean pAscending, Enum pOrderBy, int pMaxResults, int pResultsPerPage,
			int pPageNumber, Map<String, Object> pPlatformOptions) {
		Map<String, IFtSearchResult> resultMap = new LinkedHashMap<String, IFtSearchResult>();
		String cleanSearchString = "";

		Object optionValue = getPlatformOptionValue(pPlatformOptions, NATIVE_SYNTAX_OPTION);
		if (optionValue != null && optionValue instanceof Boolean && ((Boolean) optionValue) == true) {
			// no tokenizing, use 'native' domino query syntax
			cleanSearchString = pSearchString;
		} else if (optionValue != null && optionValue instanceof String
				&& ((String) optionValue).equalsIgnoreCase("true")) {
			// no tokenizing, use 'native' domino query syntax
			cleanSearchString = pSearchString;
		} else {
			// default behavior
			cleanSearchString = cleanAndTokenizeSearchString(pSearchString);
		}

		if (StringUtils.isEmpty(cleanSearchString) | StringUtils.isEmpty(pAppId)) {
			return resultMap;
		}
		try {
			Database db = DCRUDUtils.getDeployedDatabase(pAppId);
			if (db == null || !db.isOpen()) {
				return resultMap;
			}

			if (!db.isFTIndexed()) {
				sLog.debug("Application " + pAppId + " is not full text indexed.");
				return resultMap;
			}

			// get max results for search
			pMaxResults = (pMaxResults > FTSEARCH_MAX_RESULTS) ? FTSEARCH_MAX_RESULTS : pMaxResults;

			// get a valid current page number for search
			pPageNumber = (pPageNumber < 1) ? 1 : pPageNumber;

			// get a valid number of results per page for search
			// per page from service default is 25, max allowed is 500
			// delivered value must be in-bound to fall on any of these
			// else use our default
			pResultsPerPage = (pResultsPerPage <= 0 || pResultsPerPage > MAX_RESULTS_PER_PAGE) ? DEFAULT_RESULTS_PER_PAGE
					: pResultsPerPage;

			// workout start result number for this page
			int startKeepingAtNum = ((pPageNumber - 1) * pResultsPerPage) + 1;

			// if this, just bail now
			if (startKeepingAtNum > pMaxResults) {
				return resultMap;
			}

			int totalFoundCount = 0;
			int pageFoundCount = 0;
			Set<String> seenRecordIds = new HashSet<String>();
			DocumentCollection col = db.FTSearch(cleanSearchString, FTSEARCH_MAX_RESULTS);
			// if this, just bail now
			if (col.getCount() < startKeepingAtNum) {
				return resultMap;
			}
			boolean completed = false;
			Document doc = col.getFirstDocument();
			while (doc != null && !completed) {
				Document nextDoc = col.getNextDocument(doc);
				if (doc.isValid()) {
					// A hit carrying "parentID" stands for its main record, so the parent is
					// loaded. A "File" form without a parent is dropped. Otherwise the hit itself
					// is the record unless it is a define-view row.
					Document parentDoc = doc; // may not be the parent
					String mainDocUnid = NSFUtils.getDocItemString(parentDoc, "parentID");
					String form = NSFUtils.getDocItemString(parentDoc, "Form");
					boolean isAttachment = form.equalsIgnoreCase("File");
					if (StringUtils.isNotEmpty(mainDocUnid)) {
						parentDoc = NSFUtils.safeGetDocByUnid(db, mainDocUnid);
					} else if (isAttachment) {
						// is attachment but no parent? don't process
						parentDoc = null;
					} else {
						// define view data rows are to be considered partial child records
						// check for presence of VoltTableRowNum field, ignore any record that has it
						if (parentDoc.hasItem("$VoltTableRowNum")) {
							// docs that have this field are an instance of 'define view rows'
							// we must ignore them, as they are made up child rows under a parent doc
							// and we don't want the rows to show up in the returned result list
							parentDoc = null;
						}						
					}
					// An empty pFormId accepts every form. Otherwise the parent's Form must match,
					// ignoring case.
					if (parentDoc != null && (StringUtils.isEmpty(pFormId)
							|| (pFormId.equalsIgnoreCase(NSFUtils.getDocItemString(parentDoc, "Form"))))) {
						// a valid ftsearch result, is for valid form type and we have valid main parent doc
						// build an ftsearchresult and add it to our result list
						IFtSearchResult resultEntry = buildFTSearchResult(doc, parentDoc, pOrgId, pAppId);
						String docUUID = resultEntry.getRecordId();
						// Several hits, such as a record and its attachments, can map to one
						// record id. Page positions therefore count distinct records, not raw
						// hits.
						if (resultMap.containsKey(docUUID)) {
							// record already listed, only its score may change
							IFtSearchResult existingResult = resultMap.get(docUUID);
							// The kept score is the lower of the two.
							if (existingResult.getResultScore() > resultEntry.getResultScore()) {
								existingResult.setResultScore(resultEntry.getResultScore());
							}
						} else if (seenRecordIds.add(docUUID)) {
							// add it to our return list if within published return maxes
							totalFoundCount++;
							if (totalFoundCount >= startKeepingAtNum) {
								pageFoundCount++;
								resultMap.put(docUUID, resultEntry);
								if (pageFoundCount >= pResultsPerPage) {
									completed = true;
								}
							}
						}
					}
					// The parent is recycled here whether it was loaded separately or is the hit
					// itself.
					NSFUtils.safeRecycle(parentDoc);
				}
				NSFUtils.safeRecycle(doc);
				doc = nextDoc;
			}
			NSFUtils.safeRecycle(col);
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
		return resultMap;
	}

	/**
	 * Builds a result from a plain Domino document. The form id is taken from "form", then
	 * "$title", else empty. The record id is the UNID, matching the map key. Authors are joined
	 * with commas.
	 */
	private static IFtSearchResult buildNonLeapFTSearchResult(Database db, Document pFoundDoc) {
		FtSearchResult res = new FtSearchResult();
		try {
			res.setOrgId("1"); // fixed placeholder org id
			res.setAppId(db.getReplicaID());
			if (pFoundDoc.hasItem("form")) {
				res.setFormId(pFoundDoc.getItemValueString("form"));
			} else if (pFoundDoc.hasItem("$title")) {
				res.setFormId(pFoundDoc.getItemValueString("$title"));
			} else {
				res.setFormId("");
			}
			res.setResultScore(pFoundDoc.getFTSearchScore());
			res.setRecordId(pFoundDoc.getUniversalID());
			res.setCreatedOn(new Timestamp(NSFUtils.safeGetDocCreatedDate(pFoundDoc).getTime()));
			res.setLastModified(new Timestamp(NSFUtils.safeGetDocLastModifiedDate(pFoundDoc).getTime()));
			String createdBy = String.join(",", pFoundDoc.getAuthors());
			res.setAuthorUserName(createdBy);
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
		return res;
	}

	/**
	 * The score comes from the matching document, which may be an attachment. All other fields
	 * come from the main parent record.
	 */
	private static IFtSearchResult buildFTSearchResult(Document pFoundDoc, Document pParentDoc, String pOrgId,
			String pAppId) {
		FtSearchResult res = new FtSearchResult();
		try {
			res.setOrgId(pOrgId);
			res.setAppId(pAppId);
			res.setFormId(NSFUtils.getDocItemString(pParentDoc, "Form"));
			res.setResultScore(pFoundDoc.getFTSearchScore());
			res.setRecordId(NSFUtils.getDocItemString(pParentDoc, "uid"));
			res.setCreatedOn(new Timestamp(NSFUtils.safeGetDocCreatedDate(pParentDoc).getTime()));
			res.setLastModified(new Timestamp(NSFUtils.safeGetDocLastModifiedDate(pParentDoc).getTime()));
			String createdBy = NSFUtils.getDocItemString(pParentDoc, "createdBy");
			createdBy = DUserUtils.abbreviateName(NSFUtils.getSession(true), createdBy);
			res.setAuthorUserName(createdBy);
			res.setStage(NSFUtils.getDocItemString(pParentDoc, "stage"));
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
		return res;
	}

	/**
	 * Turns free text into plain words joined by ", ". Example: "a-b (c)" becomes "a, b, c". Input
	 * that is empty, or holds only replaced characters, gives "", which makes callers return no
	 * results.
	 */
	private static String cleanAndTokenizeSearchString(String pSearchString) {
		String returnString = "";
		if (StringUtils.isEmpty(pSearchString)) {
			return returnString;
		}

		// Each character that the full-text syntax treats as an operator, wildcard, quote or
		// grouping mark is replaced by a space.
		String tempString = pSearchString.replaceAll("\"", " ").replaceAll(",", " ").replaceAll("\\&", " ")
				.replaceAll("\\|", " ").replaceAll("\\!", " ").replaceAll("\\-", " ").replaceAll("\\]", " ")
				.replaceAll("\\[", " ").replaceAll("\\(", " ").replaceAll("\\)", " ").replaceAll("\\=", " ")
				.replaceAll("\\>", " ").replaceAll("\\<", " ").replaceAll("\\*", " ").replaceAll("\\?", " ")
				.replaceAll("\\\\", " ");
		if (StringUtils.isEmpty(tempString)) {
			return returnString;
		}
		// Runs of spaces produce empty tokens, and those are skipped.
		String[] tokens = tempString.split(" ");
		for (int x = 0; x < tokens.length; x++) {
			if (StringUtils.isNotEmpty(tokens[x].trim())) {
				if (returnString.length() > 0) {
					returnString = returnString + ", " + tokens[x].trim();
				} else {
					returnString = returnString + tokens[x].trim();
				}
			}
		}
		return returnString;
	}

	/**
	 * Keys are matched ignoring case, and the first match in the map's iteration order wins.
	 * Returns null when no key matches.
	 */
	private static Object getPlatformOptionValue(Map<String, Object> pPlatformOptions, String pOptionKey) {
		Iterator<String> keyIterator = pPlatformOptions.keySet().iterator();
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			if (pOptionKey.equalsIgnoreCase(key)) {
				return pPlatformOptions.get(key);
			}
		}
		return null;
	}
}
