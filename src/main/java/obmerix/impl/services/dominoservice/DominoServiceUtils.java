/*
 * Lists and describes Domino databases, views, forms, agents, columns and categories, reads view
 * entries and document items into output maps, converts between Domino item types and service
 * parameter types, and loads the service configuration from a configuration database. Most public
 * methods either take an open Database and View or Form, or take names and resolve them through
 * getDBFromId, getFormFromId and getViewFromId on a Session from NSFUtils, returning null or an
 * empty result when a lookup finds nothing. Listing results are maps with fixed string keys,
 * sorted and then cut into 1-based pages of at most 1000 entries. Notes errors are mostly rethrown
 * as unchecked ServicesPlatformException, and Domino handles are released through recycle or
 * NSFUtils.safeRecycle once they are no longer needed. The only shared state is the static logger
 * and the global configuration read through RootModelImpl.sConfig.
 */
package obmerix.impl.services.dominoservice;

import com.ibm.form.nitro.datastore.model.IUser;
import com.ibm.form.nitro.service.common.RichTextSecurityUtils;
import com.ibm.form.nitro.service.config.FeatureSettings;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceDescriptionBuilderFactory;
import com.ibm.form.nitro.service.services.IServiceMappingElement;
import com.ibm.form.nitro.service.services.IServiceParameter;
import com.ibm.form.nitro.service.services.ServiceDescriptionBuilderUtils;
import com.ibm.form.nitro.service.services.ServiceException;
import com.ibm.form.nitro.service.services.ServiceMappingElementType;
import com.ibm.form.nitro.service.services.ServiceParameterType;
import com.ibm.form.nitro.service.services.ServiceResult;
import com.ibm.form.nitro.util.JSONUtils;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.framework.i18n.LocalizedStringDelegator;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;
import com.ibm.json.saj.JSONValueBuilder;
import com.ibm.json.saj.SajException;

import obmerix.impl.nl.Messages;
import obmerix.util.DCRUDUtils;
import obmerix.util.DUserUtils;
import obmerix.util.NSFUtils;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import lotus.domino.ACL;
import lotus.domino.Agent;
import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.DbDirectory;
import lotus.domino.Document;
import lotus.domino.Form;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewColumn;
import lotus.domino.ViewEntry;
import lotus.domino.ViewEntryCollection;
import lotus.domino.ViewNavigator;

import org.apache.commons.lang.StringUtils;

/**
 * Every member shown is static, so the class is used without instances; it implements
 * DominoServiceConstants, which gives it those constants without qualification.
 */
public final class DominoServiceUtils implements DominoServiceConstants {

	/**
	 * One logger shared by every helper; decisions are logged at debug level and type conversions
	 * at finest.
	 */
	private static Log sLog = LogFactory.getLog(DominoServiceUtils.class);

	/**
	 * Returns true only if the ACL privilege mask has the create-documents bit; masking with the
	 * flag and comparing to it ignores every other privilege the user holds. A NotesException
	 * becomes an unchecked ServicesPlatformException, the error pattern most of this class
	 * follows.
	 */
	public static boolean canUserCreateInDominoDatabase(Database pDb,
			String pUsername) {
		boolean canCreate = false;
		try {
			int accessPriv;
			accessPriv = pDb.queryAccessPrivileges(pUsername);
			if ((accessPriv & ACL.PRIV_CREATE_DOCS) == ACL.PRIV_CREATE_DOCS) {
				canCreate = true;
			}
		} catch (NotesException ne) {
			throw new ServicesPlatformException(ne);
		}
		return canCreate;
	}

	/**
	 * Same mask test as the create check, applied to the delete-documents privilege bit.
	 */
	public static boolean canUserDeleteFromDominoDatabase(Database pDb,
			String pUsername) {
		boolean canDelete = false;
		try {
			int accessPriv;
			accessPriv = pDb.queryAccessPrivileges(pUsername);
			if ((accessPriv & ACL.PRIV_DELETE_DOCS) == ACL.PRIV_DELETE_DOCS) {
				canDelete = true;
			}
		} catch (NotesException ne) {
			throw new ServicesPlatformException(ne);
		}
		return canDelete;
	}

	/**
	 * ACL access levels are ordered integers, so the >= test lets designer and manager levels both
	 * pass.
	 */
	public static boolean hasDesignerAccess(Database pDb, String pUsername) {
		boolean isDesigner = false;
		try {
			int accesslevel;
			accesslevel = pDb.queryAccess(pUsername);
			if (accesslevel >= ACL.LEVEL_DESIGNER) {
				isDesigner = true;
			}
		} catch (NotesException ne) {
			throw new ServicesPlatformException(ne);
		}
		return isDesigner;
	}

	/**
	 * Requires a non-null user name, because equalsIgnoreCase is called on it before any lookup.
	 */
	public static boolean canUserReadDominoDatabase(Database pDb,
			String pUsername) {
		boolean canRead = false;
		try {
			int accesslevel;
			String checkUserName = pUsername;
			// The ACL lookup uses "Anonymous" for the anonymous display name, so that user is
			// checked against the anonymous entry.
			if (pUsername.equalsIgnoreCase("Anonymous Guest User")) {
				checkUserName = "Anonymous";
			}
			accesslevel = pDb.queryAccess(checkUserName);
			if (accesslevel >= ACL.LEVEL_READER) {
				canRead = true;
			} else {
				int accessPrivs;
				accessPrivs = pDb.queryAccessPrivileges(checkUserName);
				if ((accessPrivs & ACL.PRIV_READ_PUBLIC_DOCS) == ACL.PRIV_READ_PUBLIC_DOCS) {
					canRead = true;
				}
			}
		} catch (NotesException ne) {
			throw new ServicesPlatformException(ne);
		}
		return canRead;
	}

	/**
	 * Returns the last alias of the view, or an empty string when the view has none.
	 */
	public static String getAliasFromView(View pView) throws NotesException {
		return getLastAliasFromVector(pView.getAliases());
	}

	/**
	 * All aliases joined with commas in their stored order; an empty alias list yields an empty
	 * string.
	 */
	public static String getAliasesFromView(View pView) throws NotesException {
		return String.join(",", pView.getAliases());
	}

	public static String getAliasesFromForm(Form pForm) throws NotesException {
		return String.join(",", pForm.getAliases());
	}

	public static String getAliasFromForm(Form pForm) throws NotesException {
		return getLastAliasFromVector(pForm.getAliases());
	}

	/**
	 * Takes the last element of the vector, which must hold Strings because of the cast; for
	 * ["Orders", "ord"] it returns "ord", and for an empty vector it returns "".
	 */
	public static String getLastAliasFromVector(Vector pVector) {
		String alias = "";
		if (pVector.size() > 0) {
			alias = (String) pVector.get(pVector.size() - 1);
		}
		sLog.debug(String
				.format("Alias %s",
						(!alias.isEmpty()) ? "found, returning " + alias
								: "not found, returning empty string" + alias));

		return alias;

	}

	/**
	 * Returns the first config whose service type equals pServiceType and whose database plus form
	 * ("Document") or database plus view ("View") match exactly, case-sensitively; any other
	 * service type never matches, so the result is null.
	 */
	public static DominoServiceConfig getConfigObj(
			List<DominoServiceConfig> pConfigList, String pDatabaseName,
			String pViewName, String pFormName, String pServiceType) {
		DominoServiceConfig theConfig = null;
		for (int i = 0; i < pConfigList.size(); i++) {
			DominoServiceConfig c = pConfigList.get(i);
			if (pServiceType.equals(c.getServiceType())) {
				if ("Document".equals(pServiceType)) {
					if (c.getDatabaseName().equals(pDatabaseName)
							&& c.getFormName().equals(pFormName)) {
						theConfig = c;
						break;
					}
				} else if ("View".equals(pServiceType)) {
					if (c.getDatabaseName().equals(pDatabaseName)
							&& c.getViewName().equals(pViewName)) {
						theConfig = c;
						break;
					}
				}
			}
		}

		sLog.debug(MessageFormat
				.format("Domino Service Config for {0} / {1} was {2}", pDatabaseName,
						"Document".equals(pServiceType) ? pFormName : pViewName,
						(theConfig == null) ? "not found" : "found"));
		return theConfig;
	}

	/**
	 * Builds one page of database descriptions from the directory of pServer, returning a map with
	 * pageSize, page, total (count of all matches before paging) and databases (the page).
	 */
	public static Map<String, Object> getDatabases(String pSearchFilter,
			Session pSession, int pPageNumber, int pPageSize, String pServer,
			boolean pInclVoltApps) throws NotesException {
		Database db = null;
		DbDirectory dbDirectory = null;

		boolean isVoltApp = false;
		boolean isExcludedApp = false;

		Map<String, Object> results = new HashMap<String, Object>();
		List<Map<String, Object>> dbList = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> dbPage = new ArrayList<Map<String, Object>>();

		try {
			// Walks the directory with getFirstDatabase/getNextDatabase; the next handle is
			// fetched before the current one is recycled, because the directory advances from the
			// current position.
			dbDirectory = pSession.getDbDirectory(pServer);
			for (db = dbDirectory.getFirstDatabase(DbDirectory.DATABASE); db != null;) {

				isVoltApp = db.getFilePath().startsWith("volt");
				// Exclusion is decided by path prefix; see shouldAppBeExcluded.
				isExcludedApp = shouldAppBeExcluded(db.getFilePath());

				// A database is kept when it is not excluded, or when it is excluded but lives
				// under a path beginning with "volt" and pInclVoltApps is set; a non-empty filter
				// must also equal the file path, ignoring case.
				if (((!isExcludedApp) || (isVoltApp && pInclVoltApps))
						&& ((pSearchFilter.isEmpty()) || (db.getFilePath()
								.toLowerCase()
								.equals(pSearchFilter.toLowerCase())))) {

					Map<String, Object> dbParam = new HashMap<String, Object>();

					dbParam.put("databaseTitle", db.getTitle());
					dbParam.put("databaseName", db.getFileName());
					dbParam.put("databasePath", db.getFilePath());
					// The display string comes from a localized message built from title and path,
					// and it is also the sort key below.
					dbParam.put(
							"databaseDisplay",
							new LocalizedStringDelegator(
									Messages.DominoData_GetDatabases_Service_NON_CLF_Display_Name,
									new Object[] { db.getTitle(), db.getFilePath() })
									.toStringAsRequest());

					sLog.debug(MessageFormat
							.format("Adding Database {0} to result list with filename={1} and display={2} ",
									db.getTitle(), db.getFileName(),
									(db.getTitle() + " (" + db.getFileName() + ")")));

					dbList.add(dbParam);

					// With a filter only one exact path can match, so the walk stops at the first
					// hit; db is then still set and is recycled in the finally block.
					if (StringUtils.isNotEmpty(pSearchFilter)) {
						break;
					}
				}

				Database nextDB = dbDirectory.getNextDatabase();

				NSFUtils.safeRecycle(db);
				db = nextDB;
			}
			// Sorts by the localized display string, ignoring case, so page contents depend on the
			// request locale.
			Collections.sort(dbList,
					new Comparator<Map<String, Object>>() {

						public int compare(Map<String, Object> m1,
								Map<String, Object> m2) {
							String dbDisplay1 = (String) m1
									.get("databaseDisplay");
							String dbDisplay2 = (String) m2
									.get("databaseDisplay");

							return (dbDisplay1.compareToIgnoreCase(dbDisplay2));
						}
					});

			// Page numbers are 1-based: page 3 with size 10 copies list positions 21 to 30,
			// stopping early at the end of the list. The upper bound multiplies by the size capped
			// at 1000, so a size above 1000 ends page 1 at position 1000.
			int lastEntry = (pPageSize > 1000) ? 1000 : pPageSize;
			for (int i = (pPageNumber * pPageSize - pPageSize + 1); (i <= (pPageNumber * lastEntry))
					&& (i <= dbList.size()); i++) {
				dbPage.add(dbList.get(i - 1));
			}

			results.put("pageSize", pPageSize);

			results.put("page", pPageNumber);

			results.put("total", dbList.size());

			results.put("databases", dbPage);

		} finally {
			NSFUtils.safeRecycle(db);
			NSFUtils.safeRecycle(dbDirectory);
		}

		return results;
	}

	/**
	 * Opens the database without creating it; a null or empty id returns null, and a
	 * NotesException, logged as missing access, also yields null, so callers must handle a null
	 * database.
	 */
	public static Database getDBFromId(String pDbId, String pServer,
			Session pSession) {
		Database db = null;
		try {
			if ((pDbId != null) && (!pDbId.isEmpty()))
				db = pSession.getDatabase(pServer, pDbId, false);
		} catch (NotesException ne) {
			sLog.debug("Ignoring NotesException ("
					+ ne.getMessage()
					+ "), means user does not have access to the database");
		}

		return db;
	}

	/**
	 * Reads and trims "databaseName"; an absent key gives null, which getDBFromId turns into a
	 * null database.
	 */
	public static Database getDBFromParams(Map<String, Object> pParameters,
			String pServer, Session pSession) {
		String database = pParameters.containsKey("databaseName") ? ((String) pParameters
				.get("databaseName")).trim() : null;
		Database db = getDBFromId(database, pServer, pSession);

		return db;
	}

	/**
	 * Field types are sampled from the first document of the database, so the result reflects that
	 * one document; a database with no documents returns null rather than an empty list.
	 */
	public static List<Map<String, Object>> getDocFields(Database pDb) {
		Document doc = null;
		try {
			doc = pDb.getAllDocuments().getFirstDocument();
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
		return (doc != null) ? getDocFieldsImpl(pDb, doc) : null;
	}

	/**
	 * Returns four fixed fields ahead of the document's own items: Notes_URL as STRING, Created
	 * and Last_Modified as DATETIME, and Size as FLOAT. Null database or document gives an empty
	 * list.
	 */
	private static List<Map<String, Object>> getDocFieldsImpl(Database pDb,
			Document pDoc) {
		List<Map<String, Object>> fieldList = new ArrayList<Map<String, Object>>();

		if (pDb == null) {
			sLog.debug("Can't retrieve fields as specified database is null.");
			return fieldList;
		}
		if (pDoc == null) {
			sLog.debug("Can't retrieve fields as specified document is null.");
			return fieldList;
		}

		try {
			Map<String, Object> viewParam = new HashMap<String, Object>();

			viewParam.put("fieldName", "Notes_URL");
			viewParam.put("fieldType", "STRING");
			fieldList.add(viewParam);

			viewParam = new HashMap<String, Object>();
			viewParam.put("fieldName", "Created");
			viewParam.put("fieldType", "DATETIME");
			fieldList.add(viewParam);

			viewParam = new HashMap<String, Object>();
			viewParam.put("fieldName", "Last_Modified");
			viewParam.put("fieldType", "DATETIME");
			fieldList.add(viewParam);

			viewParam = new HashMap<String, Object>();
			viewParam.put("fieldName", "Size");
			viewParam.put("fieldType", "FLOAT");
			fieldList.add(viewParam);

			// Each item of the sample document becomes one field, with its type mapped by
			// getServiceParameterTypeFromDocField.
			Vector<Item> docItems = pDoc.getItems();

			for (Iterator<Item> docItr = docItems.iterator(); docItr.hasNext();) {

				viewParam = new HashMap<String, Object>();

				Item docItem = docItr.next();

				String itemName = docItem.getName();

				viewParam.put("fieldName", itemName);

				viewParam.put("fieldType",
						getServiceParameterTypeFromDocField(docItem));
				fieldList.add(viewParam);
			}
		} catch (NotesException ne) {
			throw new ServicesPlatformException(ne);
		}

		return fieldList;
	}

	/**
	 * Defaults to STRING before the type is read, so any failure leaves that result.
	 */
	public static ServiceParameterType getServiceParameterTypeFromDocField(
			Item pDocItem) {
		ServiceParameterType rType = ServiceParameterType.STRING;
		try {
			int type = pDocItem.getType();

			// Date/time items map to DATE and numeric ones to DECIMAL. Everything else maps to
			// STRING, and so does any failure to read the type.
			if (type == Item.DATETIMES) {
				rType = ServiceParameterType.DATE;
			} else if (type == Item.NUMBERS) {
				rType = ServiceParameterType.DECIMAL;
			}
			sLog.debug(MessageFormat.format(
					"Item has domino type of {0}, converting to {1}", type,
					rType));
		} catch (NotesException nex) {
			sLog.debug(MessageFormat.format(
					"Ignoring NotesException ({0}) and returning STRING datatype",
					nex.getMessage()));
		}

		return rType;
	}

	/**
	 * Formats a Domino date/time for the requested parameter type: DATE and TIME use the date-only
	 * and time-only strings, DATETIME and STRING use the shared date-time formatter, INTEGER gives
	 * epoch milliseconds, and every other type gives "".
	 */
	private static Object convertDateTimeToParamType(
			DateTime pDateTimeValue, ServiceParameterType pType, String pName) {
		try {
			Object result = "";
			if (pType == ServiceParameterType.DATE) {
				result = DCRUDUtils.getDateOnlyString(pDateTimeValue);
			} else if (pType == ServiceParameterType.DATETIME) {
				result = DCRUDUtils.getDateTimeFormatter().format(
						pDateTimeValue.toJavaDate());
			} else if (pType == ServiceParameterType.TIME) {
				result = DCRUDUtils.getTimeOnlyString(pDateTimeValue);
			} else if (pType == ServiceParameterType.INTEGER) {
				result = pDateTimeValue.toJavaDate().getTime();
			} else if (pType == ServiceParameterType.STRING) {
				result = DCRUDUtils.getDateTimeFormatter().format(
						pDateTimeValue.toJavaDate());
			} else {
				result = "";
			}
			return result;
		} catch (NotesException ex) {
			// A NotesException with id 4045 is logged as an invalid date and turned into ""; any
			// other id is rethrown.
			if (ex.id == 4045) {
				sLog.debug("Invalid Date. Returning an empty string instead.",
						ex);
				return "";
			} else {
				throw new ServicesPlatformException(ex);
			}
		}
	}

	/**
	 * Turns backslashes into forward slashes and drops one leading slash, so "\apps\hr.nsf"
	 * becomes "apps/hr.nsf". Empty input is returned unchanged; null input throws, since isEmpty
	 * is called on it.
	 */
	public static String normalizeSlashes(String pPath) {
		String normalizedPath = pPath;
		if (!normalizedPath.isEmpty()) {
			if (normalizedPath.indexOf("\\") != -1) {
				// replaceAll takes a regular expression, so the pattern is escaped twice to match
				// one literal backslash.
				normalizedPath = normalizedPath.replaceAll("\\\\", "/");
			}

			if (normalizedPath.startsWith("/")) {
				normalizedPath = normalizedPath.substring(1,
						normalizedPath.length());
			}
		}

		return normalizedPath;
	}

	/**
	 * The configured value is a comma-separated list of path prefixes; both sides are lowercased
	 * and normalized, and entries are trimmed. With "Mail\, system" the path "mail\inbox.nsf"
	 * normalizes to "mail/inbox.nsf", which starts with "mail/" and is excluded. An empty entry,
	 * such as one left by a trailing comma, normalizes to "" and matches every path.
	 */
	public static boolean shouldAppBeExcluded(String pAppPath) {
		boolean isExcluded = false;
		String pathsStr = RootModelImpl.sConfig
				.getDominoDataServiceExcludeAppsInPath();
		if (!pathsStr.isEmpty()) {
			String[] paths = pathsStr.split(",");
			for (String path : paths) {
				if (normalizeSlashes(pAppPath.toLowerCase()).startsWith(
						normalizeSlashes(path.toLowerCase().trim()))) {
					isExcluded = true;
					break;
				}
			}
		}

		return isExcluded;
	}

	/**
	 * Asks the feature settings whether rich-text writing is enabled for the current user's
	 * display name.
	 */
	public static boolean isWriteDominoRichTextEnabled() {

		FeatureSettings settings = RootModelImpl.sConfig.getFeatureSettings();
		IUser user = DUserUtils.getCurrentUser();
		return settings.isFeatureEnabled(FeatureSettings.Feature.WRITE_DOMINO_RICHTEXT,
				user.getDisplayName());

	}

	/**
	 * With pAllValues it returns every value of the item joined with commas, date values turned
	 * into text with toString. Otherwise it returns the first value, which for a date/time item is
	 * then replaced by the item's date converted to pType. An item without values gives "", unless
	 * it is a date item read in single-value mode.
	 */
	private static Object getParameterOutputObject(
			ServiceParameterType pType, Item pItem, String pName,
			boolean pAllValues) {
		Object o = "";
		try {
			Vector values = pItem.getValues();
			if ((values != null) && (values.size() > 0)) {
				if (pAllValues) {
					StringBuilder sb = new StringBuilder();
					for (Iterator I = values.iterator(); I.hasNext();) {
						Object val = I.next();
						if (sb.length() != 0) {
							sb.append(",");
						}

						if (pItem.getType() == Item.DATETIMES) {
							val = val.toString();
						}

						sb.append(val);
					}

					o = sb.toString();
				} else {
					o = values.get(0);
				}
			}

			if ((!pAllValues) && (pItem.getType() == Item.DATETIMES)) {
				o = convertDateTimeToParamType(
						pItem.getDateTimeValue(),
						pType, pName);
			}
		} catch (NotesException ne) {
			throw new ServicesPlatformException(ne);
		}

		return o;
	}

	/**
	 * Writes one document item into pParams under keys derived from pFieldId; a missing item adds
	 * nothing. The item handle is recycled in the finally block on every path.
	 */
	public static void addParamToOutput(HashMap<String, Object> pParams,
			Document pDoc, IServiceDescription pDescription, String pFieldId) {
		Item itm = null;
		try {
			itm = pDoc.getFirstItem(pFieldId);

			if (itm != null) {
				ServiceParameterType itmType = ServiceDescriptionBuilderUtils
						.getOutboundParamTypeByID(pDescription, pFieldId);

				// 25 = MIME part, 1 = Notes rich text
				if (itm.getType() == 25) {
					// MIME content is read with its link references rewritten; the same HTML then
					// feeds both the _text key, after reduction to plain text, and the _html key.
					String contentTxt = DominoServiceRichTextReadWrite
							.readMIMEcontentWithFixedLinkReferences(
									itm.getMIMEEntity(), pDoc, pFieldId);

					pParams.put(pFieldId + "_text",
							RichTextSecurityUtils.getTextFromHtmlFragment(contentTxt));

					pParams.put(pFieldId + "_html", contentTxt);

					// MIME items always report an empty JSON object for attachments.
					pParams.put(pFieldId + "_attachments", "{}");

				} else if (itm.getType() == 1) {
					RichTextItem fieldVal = (RichTextItem) pDoc
							.getFirstItem(pFieldId);

					// Notes rich text is converted to HTML and then adjusted by
					// updateDominoGeneratedHTMLforVoltUI before being stored.
					String html = fieldVal.convertToHTML(null);
					html = DominoServiceRichTextReadWrite
							.updateDominoGeneratedHTMLforVoltUI(pDoc, html);

					pParams.put(pFieldId + "_text",
							fieldVal.getFormattedText(false, 0, 0));

					pParams.put(pFieldId + "_html", html);

					// When embedded objects are present, _attachments holds a JSON array; when the
					// list is null the key is not written at all.
					List<Map<String, Object>> eOlist = NSFUtils.getRichTextEmbeddedObjectMapList(fieldVal);
					if (eOlist != null) {
						JSONValueBuilder jb = new JSONValueBuilder();
						jb.beginArray();
						for (Iterator<Map<String, Object>> eObjIter = eOlist.iterator(); eObjIter.hasNext(); ) {
							Map<String,Object> eObject = eObjIter.next();
							// Each key of an embedded-object map becomes its own one-property
							// object, so {name:"a.pdf", size:10} produces
							// [{"name":"a.pdf"},{"size":10}] in the map's iteration order.
							for (Iterator<String> keyIter = eObject.keySet().iterator(); keyIter.hasNext();) {
								String key = keyIter.next();
								Object value = eObject.get(key);
								jb.beginObject();
								jb.beginProperty(key);
								// Boolean, Integer, Double and Long values keep their JSON types;
								// anything else is written as its toString text.
								if (value instanceof Boolean){
									jb.value(((Boolean) value).booleanValue());
								}else if (value instanceof Integer){
									jb.value(((Integer) value).intValue());
								}else if (value instanceof Double){
									jb.value(((Double) value).doubleValue());
								}else if (value instanceof Long){
									jb.value(((Long) value).longValue());
								}else{
									jb.value(value.toString());
								}
								jb.endProperty();
								jb.endObject();
							}
						}
						jb.endArray();
						String s = JSONUtils.toString(jb.getValue());
						pParams.put(pFieldId + "_attachments", s);
					}
					sLog.debug(MessageFormat
							.format("Adding plain text ({0}) and html ({1}) items to document field list.",
									pFieldId + "_text",
									pFieldId + "_html"));
				} else {
					// Plain items get two keys: pFieldId holds the first value converted to the
					// outbound type of the service description, and pFieldId_multiValue holds all
					// values as one comma-joined string.
					Object o = getParameterOutputObject(itmType, itm,
							pFieldId, false);

					pParams.put(pFieldId, o);
					sLog.debug(MessageFormat
							.format("Adding item {0} ({1}) with value {2} to document field list.",
									pFieldId, itmType, o));

					o = getParameterOutputObject(ServiceParameterType.STRING,
							itm, pFieldId, true);

					pParams.put(pFieldId + "_multiValue", o);
					sLog.debug(MessageFormat
							.format("Adding item {0} ({1}) with value {2} to document field list.",
									pFieldId + "_multiValue", itmType, o));
				}
			}
		} catch (NotesException ne) {
			sLog.error("addParamToOutput: " + ne.getMessage());
			throw new ServicesPlatformException(ne);
		} catch (SajException ex) {
			sLog.error("addParamToOutput: " + ex.getMessage());
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(itm);
		}
	}

	/**
	 * Loads the configs whose service type equals pServiceType from a fixed configuration database
	 * on the session's own server. A missing F_DominoData view yields an empty list, and each
	 * Notes error becomes a ServicesPlatformException.
	 */
	public static List<DominoServiceConfig> getDominoDataConfigData(
			String pServiceType) {
		DominoServiceConfig dConfigObj = null;
		Database configDB = null;
		DominoServiceViewColumn dvc = null;
		View configView = null;
		ViewNavigator configVNav = null;
		ViewEntry configVE = null;
		View viewColumnsView = null;
		ViewNavigator viewColumnsVNav = null;
		ViewEntry viewColumnsVE = null;
		List<DominoServiceConfig> dConfigList = new ArrayList<DominoServiceConfig>();
		try {
			Session session = NSFUtils.getSession(true);

			configDB = session.getDatabase(
					null,
					"volt\\cdc5c0c5-09df-4e63-8bb9-e9dfc16d81c6", false);

			configView = configDB.getView("F_DominoData");
			if (configView == null) {
				return dConfigList;
			}
			configVNav = configView.createViewNav();
			// Column values are positional, so each config item's position is found by mapping its
			// item name to a column title and then looking up that title among the view's column
			// names.
			Vector colNames = configView.getColumnNames();

			// Each step fetches the next entry before recycling the current one, since the
			// navigator needs the current entry to advance.
			for (configVE = configVNav.getFirst(); configVE != null;) {
				String database = null;
				String view = null;
				String form = null;
				String serviceType = null;
				Vector crudToBuild = null;
				boolean getCategorySrv = false;

				int di = colNames.indexOf(getViewColumnTitleFromItemName(
						configView, "F_Database"));
				int fi = colNames.indexOf(getViewColumnTitleFromItemName(
						configView, "F_ViewForm"));
				int vi = colNames.indexOf(getViewColumnTitleFromItemName(
						configView, "F_View"));
				int sti = colNames.indexOf(getViewColumnTitleFromItemName(
						configView, "F_ServiceType"));
				int catNameIdx = colNames.indexOf(getViewColumnTitleFromItemName(
						configView, "F_IsCategorized"));
				int crudToBuildIdx = colNames.indexOf(getViewColumnTitleFromItemName(
						configView, "F_CrudServicesToBuild"));

				Vector colVals = configVE.getColumnValues();

				// These casts assume the database, view, form and service type columns exist and
				// hold strings; a missing title gives index -1 and get(-1) throws.
				database = (String) colVals.get(di);
				view = (String) colVals.get(vi);
				form = (String) colVals.get(fi);
				serviceType = (String) colVals.get(sti);
				// A single string counts as one selected service. Any other non-Vector value
				// counts as no CRUD services to build.
				crudToBuild = colVals.get(crudToBuildIdx) instanceof Vector ? (Vector) colVals
						.get(crudToBuildIdx) : (colVals.get(crudToBuildIdx) instanceof String
						? new Vector(Collections.singletonList(colVals.get(crudToBuildIdx))) : null);

				dConfigObj = new DominoServiceConfig(database, view);
				// Create, update and delete generation flags are set from whether the CRUD list
				// contains the exact words "Create", "Update" and "Delete".
				dConfigObj.setGenCreate(crudToBuild != null && crudToBuild.contains("Create"));
				dConfigObj.setGenUpdate(crudToBuild != null && crudToBuild.contains("Update"));
				dConfigObj.setGenDelete(crudToBuild != null && crudToBuild.contains("Delete"));

				// Entries of other service types are read but not added to the result.
				if (serviceType.equals(pServiceType)) {
					dConfigObj.setServiceType(serviceType);
					dConfigObj.setFormName(form);
					viewColumnsView = configDB
							.getView("F_ViewColumnsTbl");
					for (int i = 0; i < viewColumnsView.getRowLines(); i++) {
						// Column definitions live in a second view, categorized by the universal
						// ID of the config entry, so the navigator covers only that config's
						// columns.
						viewColumnsVNav = viewColumnsView
								.createViewNavFromCategory(configVE
										.getUniversalID());

						for (viewColumnsVE = viewColumnsVNav.getFirst(); viewColumnsVE != null;) {
							Vector innerColValues = viewColumnsVE
									.getColumnValues();
							// Inner column positions are fixed: 1 is the indexed flag, 2 the
							// title, 3 the item name and 4 the data type.
							String idx = (String) innerColValues.get(1);
							boolean isIndexed = ServiceDescriptionBuilderUtils.isTruthy(idx);
							String colTitle = (String) innerColValues.get(2);
							String colItemName = (String) innerColValues.get(3);
							String dataType = (String) innerColValues.get(4);
							dvc = new DominoServiceViewColumn(colTitle,
									colItemName, dataType, isIndexed);
							// Document configs collect document columns; every other type collects
							// view columns.
							if ("Document".equals(serviceType)) {
								dConfigObj.addDocColumn(dvc);
							} else {
								dConfigObj.addColumn(dvc);
							}

							ViewEntry nextColumnEntry = viewColumnsVNav.getNext();
							viewColumnsVE.recycle();
							viewColumnsVE = nextColumnEntry;
						}

					}
					// The categorized flag is set only when that column exists and this entry has
					// a value at its position; otherwise it keeps its default.
					if ((catNameIdx != -1) && (colVals.size() > catNameIdx)) {
						getCategorySrv = ServiceDescriptionBuilderUtils.isTruthy((String)
						colVals.get(catNameIdx));

						dConfigObj.setIsCategorized(getCategorySrv);
					}

					dConfigList.add(dConfigObj);
				}

				ViewEntry nextConfigEntry = configVNav.getNext();
				configVE.recycle();
				configVE = nextConfigEntry;
			}
		} catch (NotesException ne) {
			throw new ServicesPlatformException(ne);
		} finally {
			NSFUtils.safeRecycle(configDB);
			NSFUtils.safeRecycle(configView);
			NSFUtils.safeRecycle(configVNav);
			NSFUtils.safeRecycle(configVE);
			NSFUtils.safeRecycle(viewColumnsView);
			NSFUtils.safeRecycle(viewColumnsVNav);
			NSFUtils.safeRecycle(viewColumnsVE);
		}

		return dConfigList;
	}

	/**
	 * Returns null when the database or the form cannot be found, otherwise one map per form field
	 * with its name and type string.
	 */
	public static List<Map<String, Object>> getFormFields(String pDbName,
			String pServer, String pFormName) {
		Session session = NSFUtils.getSession(true);
		Database db = getDBFromId(pDbName, pServer, session);
		Form form;
		if (db == null) {
			return null;
		}
		try {
			form = getFormFromId(db, pFormName);
			if (form == null) {
				return null;
			}
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
		return getFormFieldsImpl(db, form);
	}

	/**
	 * Field types come from getServiceParamTypeFromFieldType and are stored as strings such as
	 * "DECIMAL", not enum values.
	 */
	private static List<Map<String, Object>> getFormFieldsImpl(Database pDb,
			Form pForm) {
		List<Map<String, Object>> fieldList = new ArrayList<Map<String, Object>>();

		if (pDb == null) {
			return null;
		}

		try {
			Vector<String> formFields = pForm.getFields();

			for (Iterator<String> fldItr = formFields.iterator(); fldItr
					.hasNext();) {
				Map<String, Object> viewParam = new HashMap<String, Object>();
				String fieldName = fldItr.next();
				int fieldType = pForm.getFieldType(fieldName);
				viewParam.put("fieldName", fieldName);
				viewParam.put("fieldType", getServiceParamTypeFromFieldType(fieldType));
				fieldList.add(viewParam);
			}
		} catch (NotesException ne) {
			throw new ServicesPlatformException(ne);
		}
		return fieldList;
	}

	/**
	 * A null or empty form id returns null without querying the database.
	 */
	public static Form getFormFromId(Database pDb, String pFormId)
			throws NotesException {
		Form tmpForm = null;
		if ((pFormId != null) && (!pFormId.isEmpty())) {
			tmpForm = pDb.getForm(pFormId);
		}

		return tmpForm;
	}

	/**
	 * Reads and trims "formName"; an absent or empty name returns null.
	 */
	public static Form getFormFromParams(Database pDb,
			Map<String, Object> pParameters) throws NotesException {
		String formName = pParameters.containsKey("formName") ? ((String) pParameters
				.get("formName")).trim() : null;
		Form tmpForm = null;

		if ((formName != null) && (!formName.isEmpty())) {
			tmpForm = pDb.getForm(formName);
		}

		return tmpForm;
	}

	/**
	 * Works on the given open database and leaves recycling it to the caller.
	 */
	public static List<Map<String, Object>> getAgents(Database pDb,
			int pPageNumber, int pPageSize) {
		return getAgentsImpl(pDb, pPageNumber, pPageSize);
	}

	/**
	 * Opens the database by name, builds the list and recycles the database; a database that
	 * cannot be opened gives null.
	 */
	public static List<Map<String, Object>> getAgents(
			String pDbName, String pServer, int pPageNumber, int pPageSize) {
		Session session = NSFUtils.getSession(true);
		Database db = getDBFromId(pDbName, pServer, session);

		List<Map<String, Object>> agentList = getAgentsImpl(db, pPageNumber,
				pPageSize);
		NSFUtils.safeRecycle(db);
		return agentList;
	}

	/**
	 * Returns null for a null database, otherwise one map per agent in the order the database
	 * returns them.
	 */
	private static List<Map<String, Object>> getAgentsImpl(Database pDb,
			int pPageNumber, int pPageSize) {
		Agent tmpAgent = null;
		Session session = NSFUtils.getSession(true);
		List<Map<String, Object>> agentList = new ArrayList<Map<String, Object>>();

		try {
			if (pDb == null) {
				return null;
			}

			Vector<Agent> agents = pDb.getAgents();

			for (Iterator<Agent> agentsItr = agents.iterator(); agentsItr
					.hasNext();) {
				tmpAgent = agentsItr.next();
				
				if (tmpAgent != null) {
					Map<String, Object> agentParam = new HashMap<String, Object>();
					
					String agentName = null; 
					String agentAlias = null;
					
					// agent names are stored as "name|alias"
					String nameAliasStr = tmpAgent.getName();
					
					int pipeIdx = nameAliasStr.indexOf("|");					
					// Without a pipe the whole string serves as both name and alias; "Send
					// Report|SendRpt" gives name "Send Report" and alias "SendRpt".
					if (pipeIdx == -1) {
						agentName = nameAliasStr;
						agentAlias = nameAliasStr;
					} else {
						agentName = nameAliasStr.substring(0, pipeIdx);						
						agentAlias = nameAliasStr.substring(pipeIdx + 1);
					}

					// An empty name part, as in "|alias", leaves the agentName key out of the map.
					if (agentName != null && !agentName.isEmpty())
						agentParam.put("agentName", agentName);
					
					agentParam.put("agentAlias", agentAlias);

					agentParam
							.put("agentComment", tmpAgent.getComment());
					agentParam.put("agentIsWeb",
							Boolean.valueOf(tmpAgent.isWebAgent()));
					agentParam.put("agentIsPublic",
							Boolean.valueOf(tmpAgent.isPublic()));
					agentParam.put(
							"agentIsActivatable",
							Boolean.valueOf(tmpAgent.isActivatable()));
					agentParam.put("agentIsEnabled",
							Boolean.valueOf(tmpAgent.isEnabled()));

					// databaseAcl is the numeric ACL level of the session's effective user, the
					// same value repeated on every agent.
					agentParam.put("databaseAcl",
							Integer.valueOf(pDb.queryAccess(session
									.getEffectiveUserName())));

					agentList.add(agentParam);

					NSFUtils.safeRecycle(tmpAgent);
				}
			}

		} catch (NotesException ne) {
			throw new ServicesPlatformException(ne);
		} finally {
			NSFUtils.safeRecycle(tmpAgent);
		}
		return agentList;
	}

	/**
	 * Works on the given open database and leaves recycling it to the caller.
	 */
	public static List<Map<String, Object>> getForms(Database pDb,
			int pPageNumber, int pPageSize) {
		return getFormsImpl(pDb, pPageNumber, pPageSize);
	}

	/**
	 * Opens the database by name, builds the page and recycles the database; an unopenable
	 * database gives null.
	 */
	public static List<Map<String, Object>> getForms(
			String pDbName, String pServer, int pPageNumber, int pPageSize) {
		Session session = NSFUtils.getSession(true);
		Database db = getDBFromId(pDbName, pServer, session);

		List<Map<String, Object>> formList = getFormsImpl(db, pPageNumber,
				pPageSize);
		NSFUtils.safeRecycle(db);
		return formList;
	}

	/**
	 * Returns null for a null database, otherwise one sorted page of form descriptions with name,
	 * last alias, all aliases and the user's ACL level.
	 */
	private static List<Map<String, Object>> getFormsImpl(Database pDb,
		int pPageNumber, int pPageSize) {
		Form tmpForm = null;
		Session session = NSFUtils.getSession(true);
		List<Map<String, Object>> formList = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> formPage = new ArrayList<Map<String, Object>>();
		try {
			if (pDb == null) {
				return null;
			}

			Vector<Form> forms = pDb.getForms();

			for (int i = 0; i < forms.size(); i++) {
				tmpForm = forms.get(i);

				if (tmpForm != null) {
					Map<String, Object> formParam = new HashMap<String, Object>();

					String formName = tmpForm.getName();
					// Forms with an empty name still get a map, with only the alias keys and the
					// ACL level.
					if ((formName != null) && (!formName.isEmpty())) {
						formParam.put("formName", formName);
					}

					formParam.put("formAlias", getAliasFromForm(tmpForm));
					formParam.put("formAliases", getAliasesFromForm(tmpForm));
					formParam.put("databaseAcl",
							pDb.queryAccess(session
									.getEffectiveUserName()));

					formList.add(formParam);

					NSFUtils.safeRecycle(tmpForm);
				}
			}

			if (formList != null) {
				Collections.sort(formList,
						new Comparator<Map<String, Object>>() {

							// Sorts on the form name, falling back to the alias, comparing the
							// second entry to the first, which puts the list in descending
							// case-insensitive order. If either key is null the pair counts as
							// equal.
							public int compare(Map<String, Object> o1,
									Map<String, Object> o2) {

								String string1 = (String) o1.get("formName");
								if (StringUtils.isEmpty(string1)) {
									string1 = (String) o1.get("formAlias");
								}
								String string2 = (String) o2.get("formName");
								if (StringUtils.isEmpty(string2)) {
									string2 = (String) o2.get("formAlias");
								}

								int retVal = 0;
								if ((string1 != null)
										&& (string2 != null)) {
									retVal = string2
											.compareToIgnoreCase(string1);
								}

								return retVal;
							}
						});
			}
			// Same 1-based paging as getDatabases: page 2 of size 25 takes positions 26 to 50.
			int lastEntry = (pPageSize > 1000) ? 1000 : pPageSize;
			for (int pageIdx = (pPageNumber * pPageSize - pPageSize + 1); (pageIdx <= (pPageNumber * lastEntry))
					&& (pageIdx <= formList.size()); pageIdx++) {
				formPage.add(formList.get(pageIdx - 1));
			}

		} catch (NotesException ne) {
			throw new ServicesPlatformException(ne);
		} finally {
			NSFUtils.safeRecycle(tmpForm);
		}

		return formPage;
	}

	/**
	 * Collects every parameter key that starts with "input_" with that prefix removed, so
	 * "input_Subject" yields "Subject"; order follows the map's key iteration.
	 */
	public static Vector<String> getServiceInputParams(
			Map<String, Object> pParameters) {
		Vector<String> keys = new Vector<String>();
		Set<String> paramKeys = pParameters.keySet();

		for (Iterator<String> iter = paramKeys.iterator(); iter.hasNext();) {
			String p = iter.next();
			if (p.startsWith("input_")) {
				String k = p.substring("input_".length());
				keys.add(k);
			}
		}
		return keys;
	}

	/**
	 * Appends to the caller's two lists in step, one parameter and one mapping per configured
	 * column. Columns with an empty item name, or one containing "Hidden", are skipped.
	 */
	public static void getServiceMappingsFromViewColumns(
			IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory,
			String pServer, String pDatabaseName, String pViewName,
			List<IServiceParameter> sampleChildren,
			List<IServiceMappingElement> childrenMappings,
			DominoServiceConfig pConfig) throws ServiceException {
		ServiceParameterType spType = null;

		Vector<DominoServiceViewColumn> configVCols = pConfig.getColumns();

		for (int m = 0; m < configVCols.size(); m++) {
			DominoServiceViewColumn configVC = configVCols.get(m);

			spType = configVC.getDataType();

			String pnameDisplay = configVC.getTitle();
			String pname = configVC.getItemName();

			if ((pname != null) && (!pname.isEmpty())
					&& (pname.indexOf("Hidden") == -1)) {
				// The parameter uses the item name as its id and the column title as its English
				// display name.
				sampleChildren.add(ServiceDescriptionBuilderUtils
						.buildServiceParameter(pServiceDescriptionBuilderFactory,
								Locale.ENGLISH, pname, pnameDisplay, null,
								false, spType, null));
				// The mapping copies the string at "transport:<item>" to "parameter:<item>".
				childrenMappings.add(ServiceDescriptionBuilderUtils
						.buildServiceMapping(pServiceDescriptionBuilderFactory,
								"transport:" + pname, null,
								ServiceMappingElementType.STRING, "parameter:"
										+ pname, null,
								ServiceMappingElementType.STRING, null));
			}
		}
	}

	/**
	 * Maps a form field type code to a type name string used in field listings.
	 */
	public static String getServiceParamTypeFromFieldType(
			int pFieldType) {
		String spType = "STRING";
		// Rich text, date/time and numeric (also 769) fields have their own types. Other codes,
		// including text, fall back to STRING.
		if (pFieldType == Item.RICHTEXT) {
			spType = "RICH_TEXT";
		} else if (pFieldType == Item.DATETIMES) {
			spType = "DATE";
		} else if ((pFieldType == Item.NUMBERS) || (pFieldType == 769)) {
			spType = "DECIMAL";
		} else if (pFieldType == Item.TEXT) {
			spType = "STRING";
		} else {
			spType = "STRING";
		}

		sLog.finest(MessageFormat.format("Converting field type of {0} to {1}",
				pFieldType, spType));

		return spType;
	}

	/**
	 * Combines the form's field type for the column's item with the column's own display format. A
	 * null form, an unknown type or a NotesException all give STRING.
	 */
	public static ServiceParameterType getServiceParamTypeFromViewColumnType(
			Form pForm, ViewColumn pCol) {
		ServiceParameterType spType = ServiceParameterType.STRING;

		try {
			if (pForm != null) {
				int ftype = pForm.getFieldType(pCol.getItemName());

				if (ftype == Item.DATETIMES) {
					// Date fields become DATETIME only for time-date format code 2, otherwise
					// DATE.
					if ((pCol != null) && (pCol.getTimeDateFmt() == 2)) {
						spType = ServiceParameterType.DATETIME;
					} else {
						spType = ServiceParameterType.DATE;
					}
				} else if ((ftype == Item.NUMBERS) || (ftype == 769)) {
					// Numeric fields become DECIMAL for number formats 3 and 2, and INTEGER for
					// any other format.
					if ((pCol != null)
							&& (pCol.getNumberFormat() == 3)) {
						spType = ServiceParameterType.DECIMAL;
					} else if ((pCol != null)
							&& (pCol.getNumberFormat() == 2)) {
						spType = ServiceParameterType.DECIMAL;
					} else {
						spType = ServiceParameterType.INTEGER;
					}
				} else if (ftype == Item.TEXT) {
					spType = ServiceParameterType.STRING;
				} else {
					spType = ServiceParameterType.STRING;
				}
			}

			if (pCol != null) {
				sLog.finest("DateFmt: " + pCol.getDateFmt()
						+ ", NumberFmt: " + pCol.getNumberFormat()
						+ ", TimDateFmt: " + pCol.getTimeDateFmt()
						+ ", TimeFmt: " + pCol.getTimeFmt());
			}
		} catch (NotesException ne) {
			sLog.debug(MessageFormat
					.format("NotesException thrown ({0}), defaulting item type to String",
							ne.getMessage()));
		}

		return spType;
	}

	/**
	 * Opens the database and view by name and caps the page size at 1000 before delegating. A
	 * missing database or view ends in an empty list, because getViewFromId returns null for a
	 * null database.
	 */
	public static List<Map<String, Object>> getViewCategories(
			String pDbId, String pServer, String pViewId, String pCategoryName,
			int pPageNumber, int pPageSize) {
		Session session = NSFUtils.getSession(true);
		Database db = getDBFromId(pDbId, pServer, session);
		
		try {
			View view = getViewFromId(db, pViewId);
			int i = (pPageSize > 1000) ? 1000
					: pPageSize;
			return getViewCategoriesImpl(db, view,
					pCategoryName, pPageNumber, i);
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
	}

	/**
	 * Works on an already open database and view; the page size is capped inside the
	 * implementation.
	 */
	public static List<Map<String, Object>> getViewCategories(
		Database pDb, View pView, String pCategoryName,
			int pPageNumber, int pPageSize) {
		return getViewCategoriesImpl(pDb, pView, pCategoryName,
				pPageNumber, pPageSize);
	}

	/**
	 * Returns one page of the categories at a single level: the top level, or the direct children
	 * of pCategoryName. A null database or view, or an uncategorized view, gives an empty list.
	 */
	private static List<Map<String, Object>> getViewCategoriesImpl(Database pDb,
			View pView, String pCategoryName, int pPageNumber,
			int pPageSize) {
		List<Map<String, Object>> catList = new ArrayList<Map<String, Object>>();
		ViewNavigator vn = null;
		ViewEntry category_ve = null;

		if (pDb == null) {
			sLog.debug("Database is not defined");
			return catList;
		}
		if (pView == null) {
			sLog.debug("View is not defined");
			return catList;
		}
		try {
			if (!pView.isCategorized()) {
				return catList;
			}

			String catPath = "";
			if ((pCategoryName != null) && (!pCategoryName.isEmpty()))
				vn = pView.createViewNavFromCategory(pCategoryName);
			else
				vn = pView.createViewNav();

			if (vn == null) {
				return catList;
			}

			category_ve = vn.getFirst();

			if (category_ve != null) {
				int catCounter = 1;
				// Positions are 1-based among entries that yield a category name; page 2 of size 5
				// gives firstEntry 6 and lastEntry 10.
				int firstEntry = (pPageNumber * pPageSize - pPageSize + 1);
				int lastEntry = firstEntry - 1 + ((pPageSize > 1000) ? 1000 : pPageSize);
				// The counter grows for every entry that produces a category name; the loop ends
				// after lastEntry, or once the siblings run out.
				do {
					if (category_ve == null) {
						break;
					}
					Map<String, Object> catParam = new HashMap<String, Object>();
					Vector vals = category_ve.getColumnValues();

					if ((vals != null) && (vals.size() > 0)) {

						String catName = "";
						int indent = category_ve.getIndentLevel();
						// A single column value is read as the category whatever the entry's
						// indent level.
						if (vals.size() == 1) {
							indent = 0;
						}

						// the category value sits at the column matching the entry's indent level
						if (indent < vals.size()) {
							Object catValue = vals.get(indent);

							if ((catValue instanceof String))
								catName = (String) catValue;
							else {
								catName = "" + catValue;
							}

						}

						// The counter is bumped only for named entries, and its old value is
						// compared. In the page-2 example, entries counted 1 to 5 are skipped and
						// 6 to 10 are added; after the tenth the counter is 11 and the loop stops.
						if ((catName != null) && (!catName.isEmpty()) && (catCounter++ >= firstEntry)) {
							if ((pCategoryName != null) && (!pCategoryName.isEmpty())) {
								// Child paths use a backslash separator, so "2024" under "Sales"
								// becomes "Sales\2024".
								catPath = pCategoryName + "\\" + catName;
							} else {
								catPath = catName;
							}

							catParam.put("categoryName", catName);
							catParam.put("categoryChildrenCount",
									Integer.valueOf(category_ve.getChildCount()));
							catParam.put("categoryParent", pCategoryName);
							catParam.put("categoryPath", catPath);

							catList.add(catParam);
						}
					}

					// getNextSibling keeps the walk at one level; the next handle is taken before
					// the current entry is recycled.
					ViewEntry nextEntry = vn.getNextSibling();
					category_ve.recycle();
					category_ve = nextEntry;
				} while (catCounter <= lastEntry);
			}

		} catch (NotesException ne) {
			throw new ServicesPlatformException(ne);
		} finally {
			NSFUtils.safeRecycle(category_ve);
			NSFUtils.safeRecycle(vn);
		}

		return catList;
	}

	/**
	 * A column is included only if it has its own slot in an entry's column values.
	 */
	private static boolean getViewColAddStatus(ViewColumn pViewCol) {
		try {
			// 65535 means the column has no entry in the column values
			boolean isVCNotPresent = pViewCol.getColumnValuesIndex() == 65535;
			return !isVCNotPresent;
		} catch (NotesException e) {
			throw new ServicesPlatformException(e);
		}
	}

	/**
	 * Infers each column's type from the first document's column values rather than the view
	 * design. A null view gives an empty map, a view with no documents gives null, and a null
	 * value maps its item name to a null type.
	 */
	public static Map<String, String> getViewColTypes(View pView,
			Vector<ViewColumn> pViewColumns) {
		Document doc = null;
		ViewColumn col = null;
		Map<String, String> result = new HashMap<String, String>();

		if (pView == null) {
			sLog.debug("View is not defined");
			return result;
		}
		try {
			doc = pView.getFirstDocument();

			if (doc == null) {
				return null;
			}

			Iterator<ViewColumn> colIt = pViewColumns.iterator();

			String itemName = null;
			String colType = null;
			col = null;
			Vector<Object> docItems = doc.getColumnValues();
			// i counts only the columns that have a value slot, keeping it in step with the
			// document's column value positions.
			int i = 0;
			while (colIt.hasNext()) {
				col = colIt.next();

				if (!getViewColAddStatus(col)) {
					continue;
				}

				itemName = col.getItemName();
				Object itemVal = docItems.get(i);

				if (itemVal != null) {
					// A date value means DATETIME and a Double means DECIMAL; lists and everything
					// else mean STRING. Date handles are recycled once classified.
					if ((itemVal instanceof DateTime)) {
						colType = ServiceParameterType.DATETIME.toString();

						NSFUtils.safeRecycle((DateTime) itemVal);
					} else if ((itemVal instanceof Double)) {
						colType = ServiceParameterType.DECIMAL.toString();
					} else if ((itemVal instanceof Vector)) {
						colType = ServiceParameterType.STRING.toString();
					} else {
						colType = ServiceParameterType.STRING.toString();
					}
				} else {
					colType = null;
				}

				result.put(itemName, colType);

				i++;
			}
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(doc);
		}

		return result;
	}

	/**
	 * Works on an already open database and view.
	 */
	public static  List<Map<String, Object>> getViewColumns(Database pDb,
			View pView) {
		return getViewColumnsImpl(pDb, pView);
	}

	/**
	 * Returns null when the database cannot be opened or no view name is given; an unknown view
	 * name yields an empty list.
	 */
	public static  List<Map<String, Object>> getViewColumns(String pDbName,
			String pServer, String pViewName) {
		Session session = NSFUtils.getSession(true);
		Database db = getDBFromId(pDbName, pServer, session);

		if (db == null) {
			sLog.debug("Database is not defined");
			return null;
		}
		if ((pViewName == null) || (pViewName.isEmpty())) {
			sLog.debug("View is not defined");
			return null;
		}
		try {
			View view = getViewFromId(db, pViewName);
			return getViewColumnsImpl(db, view);
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
	}

	/**
	 * Returns one map per column that has a value slot and an item name, carrying the item name,
	 * data type, title, sort flag and sort directions.
	 */
	private static List<Map<String, Object>> getViewColumnsImpl(Database pDb,
			View pView) {
		ViewColumn vc = null;
		List<Map<String, Object>> viewList = new ArrayList<Map<String, Object>>();

		if (pDb == null) {
			sLog.debug("Database is not defined");
			return viewList;
		}

		if (pView == null) {
			sLog.debug("View is not defined");
			return viewList;
		}

		try {
			Vector<ViewColumn> columns = pView.getColumns();
			// A null type map, which happens when the view has no documents, leaves each column at
			// the "text" default.
			Map<String, String> colTypes = getViewColTypes(pView, columns);

			for (int m = 0; m < columns.size(); m++) {
				Map<String, Object> viewParam = new HashMap<String, Object>();

				vc = columns.get(m);

				if (!getViewColAddStatus(vc)) {
					continue;
				}

				String tmpColName = vc.getItemName();
				String colTitle = vc.getTitle();
				boolean isSorted = false;
				String colType = "text";
				String sortDirection = "";

				// With a type map the default is replaced by the map's entry, which can be null
				// for a column whose sample value was null.
				if (colTypes != null) {
					colType = colTypes.get(tmpColName);
				}

				isSorted = (vc.isResortAscending()) || (vc.isResortDescending());

				// The direction string holds the ascending value, the descending value, or both
				// joined by a comma, depending on which resort options the column allows.
				if (vc.isResortAscending()) {
					sortDirection = sortDirection + DominoServiceSortDirection.ASCENDING;
				}
				if (vc.isResortDescending()) {
					if (!"".equals(sortDirection)) {
						sortDirection = sortDirection + ",";
					}
					sortDirection = sortDirection + DominoServiceSortDirection.DESCENDING;
				}

				// Columns with an empty item name leave the map empty, and the following check
				// drops it.
				if (!tmpColName.equals("")) {
					viewParam.put("itemName", tmpColName);
					// The reference check matches only the untouched "text" literal, so only
					// columns with no type map report "STRING".
					viewParam.put("dataType", colType == "text" ? "STRING" : colType);
					viewParam.put("title", colTitle);
					viewParam.put("isSorted", Boolean.valueOf(isSorted));
					viewParam.put("sortDirection", sortDirection);
				}

				if ((viewParam != null) && (!viewParam.isEmpty())) {
					viewList.add(viewParam);
				}

			}
		} catch (NotesException ne) {
			throw new ServicesPlatformException(ne);
		} finally {
			NSFUtils.safeRecycle(vc);
		}

		return viewList;
	}

	/**
	 * Returns the title of the first column whose item name equals pFieldId exactly, or null when
	 * none does.
	 */
	public static String getViewColumnTitleFromItemName(View pView,
			String pFieldId) {
		String title = null;
		ViewColumn tmpVC = null;
		try {
			Vector<ViewColumn> columns = pView.getColumns();

			for (int i = 0; i < columns.size(); i++) {
				tmpVC = columns.get(i);

				if (pFieldId.equals(tmpVC.getItemName())) {
					title = tmpVC.getTitle();

					// The break skips the in-loop recycle, so the matched column is released by
					// the finally block instead.
					break;
				}

				NSFUtils.safeRecycle(tmpVC);
			}
		} catch (NotesException ne) {
			throw new ServicesPlatformException(ne);
		} finally {
			NSFUtils.safeRecycle(tmpVC);
		}

		return title;
	}

	/**
	 * Reads one page of view rows into maps keyed by column item name, either from entries
	 * matching filterByKey or by walking the view or one category. It also writes entryCount, and
	 * for the first row root_ values, back into pParameters.
	 */
	public static  List<Map<String, Object>> getViewData(
			IServiceDescription pDescription, Map<String, Object> pParameters,
			List pMappedParams, Database pDb, View pView,
			String pCategoryName, int pPageNumber, int pPageSize) {
		ViewEntry entry = null;
		ViewNavigator navigator = null;
		List<Map<String, Object>> viewData = new ArrayList<Map<String, Object>>();
		Map<String, Object> viewParam;
		// Page positions are 1-based: page 3 of size 20 starts at entry 41; lastEntry caps how
		// many entries one page walks at 1000.
		int entryNum = pPageNumber * pPageSize - pPageSize + 1;

		int lastEntry = (pPageSize > 1000) ? 1000 : pPageSize;

		boolean isFirst = true;

		int cntr = 1;

		String sortColumn = pParameters.containsKey("sortBy") ? ((String) pParameters
				.get("sortBy")).trim() : null;
		String filterByKey = pParameters.containsKey("filterByKey") ? ((String) pParameters
				.get("filterByKey")).trim() : null;
		String sortDirection = pParameters.containsKey("sortDirection") ? (String) pParameters
				.get("sortDirection") : null;
		boolean sortAscending = true;
		try {
			if ((sortColumn != null) && (!sortColumn.isEmpty())) {
				if ((sortDirection != null) && (!sortDirection.isEmpty())) {
					// Only the exact descending value sorts descending; any other non-empty
					// direction sorts ascending.
					sortAscending = !sortDirection
							.equals(DominoServiceSortDirection.DESCENDING.toString());
				}
				// The view is resorted before reading, so both the filtered and the navigated
				// paths return entries in the requested order.
				pView.resortView(sortColumn, sortAscending);

				sLog.debug(MessageFormat
						.format("Resorting the view to column {0}, sort direction ascending is {1}",
								new Object[] { sortColumn,
										Boolean.valueOf(sortAscending) }));
			}

			if (filterByKey != null) {
				ViewEntryCollection vec = pView
						.getAllEntriesByKey(filterByKey);

				sLog.debug(MessageFormat
						.format("Retrieving view entries that start with {0}. Page {1} with {2} items.",
								new Object[] { filterByKey,
										Integer.valueOf(pPageNumber),
										Integer.valueOf(lastEntry) }));

				// In filter mode entryCount is the total number of matching entries, not the page
				// size.
				pParameters.put("entryCount",
						Integer.valueOf(vec.getCount()));

				for (entry = vec.getNthEntry(entryNum); (entry != null)
						&& (cntr <= lastEntry);) {
					viewParam = writeOutParamsFromEntry(pParameters,
							pMappedParams, pView, entry,
							pDescription, isFirst);

					if ((viewParam != null) && (!viewParam.isEmpty())) {
						viewData.add(viewParam);
					}
					isFirst = false;
					cntr++;

					ViewEntry nextEntry = vec.getNextEntry();
					entry.recycle();
					entry = nextEntry;
				}
			} else {
				if ((pView.isCategorized())
						&& (StringUtils.isNotBlank(pCategoryName))) {
					sLog.debug(MessageFormat
							.format("View is categorized and category name is {0}",
									pCategoryName));
					navigator = pView
							.createViewNavFromCategory(pCategoryName);
				} else {
					navigator = pView.createViewNav();
				}

				for (entry = navigator.getNth(entryNum); (entry != null)
						&& (cntr <= lastEntry);) {
					// Category rows use up a page slot and advance the counter but produce no
					// output, so a page can hold fewer rows than its size.
					if (!entry.isCategory()) {
						viewParam = writeOutParamsFromEntry(
								pParameters, pMappedParams, pView,
								entry, pDescription, isFirst);

						if ((viewParam != null) && (!viewParam.isEmpty())) {
							viewData.add(viewParam);
						}
					}
					isFirst = false;
					cntr++;

					ViewEntry nextEntry = navigator.getNext();
					entry.recycle();
					entry = nextEntry;
				}

				// In navigation mode entryCount is the number of entries walked for this page,
				// category rows included.
				pParameters.put("entryCount", Integer.valueOf(cntr - 1));
			}
		} catch (NotesException ne) {
			throw new ServicesPlatformException(ne);
		} finally {
			NSFUtils.safeRecycle(navigator);
			NSFUtils.safeRecycle(entry);
		}
		return viewData;
	}

	/**
	 * Returns null for a null database or an empty view name without querying.
	 */
	public static View getViewFromId(Database pDb, String pViewName)
			throws NotesException {
		View tmpView = null;
		if ((pDb != null) && (pViewName != null) && (!pViewName.isEmpty())) {
			tmpView = pDb.getView(pViewName);
		}

		return tmpView;
	}

	/**
	 * Reads and trims "viewName"; an absent or empty name returns null.
	 */
	public static View getViewFromParams(Database pDb,
			Map<String, Object> pParameters) throws NotesException {
		String viewName = pParameters.containsKey("viewName") ? ((String) pParameters
				.get("viewName")).trim() : null;

		View tmpView = null;
		if ((viewName != null) && (!viewName.isEmpty())) {
			tmpView = pDb.getView(viewName);
		}

		return tmpView;
	}

	/**
	 * Returns one sorted page of view descriptions; a null database gives an empty page. System
	 * and hidden views are left out unless their flag is set.
	 */
	public static  List<Map<String, Object>> getViews(
			Database pDb, int pPageNumber, int pPageSize, boolean pInclHidden,
			boolean pInclSystem) {
		View tmpView = null;

		List<Map<String, Object>> viewList = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> viewPage = new ArrayList<Map<String, Object>>();
		try {
			if (pDb != null) {
				Vector<View> views = pDb.getViews();

				int i = 0;
				while (i < views.size()) {
					tmpView = views.get(i);
					if (tmpView != null) {
						Map<String, Object> viewParam = new HashMap<String, Object>();
						
						boolean isSys = false;
						boolean isHdn = false;

						// "($" marks system views, "(" marks hidden views
						String viewName = tmpView.getName();
						if ((viewName != null) && (!viewName.isEmpty())) {
							if (viewName.startsWith("($")) {
								isSys = true;
							} else if (viewName.startsWith("(")) {
								isHdn = true;
							}

							if ((!isSys && !isHdn)
									|| (isSys && pInclSystem)
									|| (isHdn && pInclHidden)) {
								viewParam.put("viewName", viewName);
								viewParam.put("viewAlias", getAliasFromView(tmpView));
								viewParam.put("viewAliases", getAliasesFromView(tmpView));
								viewParam.put("isCategorized",
										Boolean.valueOf(tmpView.isCategorized()));
								viewList.add(viewParam);
							}
						}
						i++;
						// Each view handle is recycled after its aliases and category flag are
						// read.
						NSFUtils.safeRecycle(tmpView);
					}
				}

				// Sorts by view name ignoring case; paging then works as in getDatabases.
				Collections.sort(viewList,
						new Comparator<Map<String, Object>>() {

							public int compare(Map<String, Object> o1,
									Map<String, Object> o2) {
								return ((String) o1.get("viewName"))
										.compareToIgnoreCase((String) o2
												.get("viewName"));
							}
						});

				int lastEntry = (pPageSize > 1000) ? 1000 : pPageSize;
				for (int pageIdx = pPageNumber * pPageSize - pPageSize + 1; (pageIdx <= (pPageNumber * lastEntry))
						&& (pageIdx <= viewList.size()); pageIdx++) {
					viewPage.add(viewList.get(pageIdx - 1));
				}
			}
		} catch (NotesException ne) {
			throw new ServicesPlatformException(ne);
		} finally {
			NSFUtils.safeRecycle(tmpView);
		}
		return viewPage;
	}

	/**
	 * Works on an already open database and view.
	 */
	public static Map<String, Object> getViewMetadata(Database pDb,
			View pView) {
		return getViewMetadataImpl(pDb, pView);
	}

	/**
	 * Returns null when the database cannot be opened or the named view does not exist.
	 */
	public static Map<String, Object> getViewMetadata(String pDbName,
			String pServer, String pViewName) {
		Session session = NSFUtils.getSession(true);
		Database db = getDBFromId(pDbName, pServer, session);
		View view = null;
		if (db == null) {
			return null;
		}
		try {
			view = db.getView(pViewName);
		} catch (NotesException ne) {
			throw new ServicesPlatformException(ne);
		}
		return view != null ? getViewMetadataImpl(db, view) : null;
	}

	/**
	 * Collects the categorized flag, a list of alias maps under the key "aliaseName", and the
	 * column listing from getViewColumns; a null view yields an empty map.
	 */
	private static Map<String, Object> getViewMetadataImpl(Database pDb,
			View pView) {
		Map<String, Object> viewMeta = new HashMap<String, Object>();

		try {
			if (pView != null) {
				viewMeta.put("isCategorized", Boolean.valueOf(pView.isCategorized()));

				Vector aliasVec = pView.getAliases();

				List<Map<String, String>> aliasList = new ArrayList<Map<String, String>>();
				for (int i = 0; i < aliasVec.size(); i++) {
					Map<String,String> alias = new HashMap<String, String>();
				    alias.put("aliaseName", (String) aliasVec.get(i));
					aliasList.add(alias);
				}

				viewMeta.put("aliases", aliasList);

				viewMeta.put("fields", getViewColumns(pDb, pView));
			}

			return viewMeta;
		} catch (NotesException ne) {
			throw new ServicesPlatformException(ne);
		}
	}

	/**
	 * Builds one output row from a view entry. A null pMappedParams means every value is output;
	 * otherwise only names found in it are written.
	 */
	private static Map<String, Object> writeOutParamsFromEntry(
			Map<String, Object> pParameters, List pMappedParams, View pView,
			ViewEntry pEntry, IServiceDescription pDescription,
			boolean isFirst) {
		Map<String, Object> viewParam = new HashMap<String, Object>();
		try {
			Vector colVals = pEntry.getColumnValues();
			Vector<ViewColumn> columns = pView.getColumns();

			String unid = pEntry.getUniversalID();

			if ((unid != null) && (!unid.isEmpty())) {
				if ((pMappedParams == null)
						|| ((pMappedParams != null) && (pMappedParams
								.contains("universalID")))) {
					// The entry's universal ID is included when mapped, and for the first row it
					// is also stored as root_universalID in pParameters.
					viewParam.put("universalID", pEntry.getUniversalID());
				}

				if ((isFirst)
						&& ((pMappedParams == null)
								|| ((pMappedParams != null) && (pMappedParams
										.contains("root_universalID"))))) {
					pParameters.put("root_universalID",
							pEntry.getUniversalID());
				}

			}

			for (int m = 0; m < columns.size(); m++) {
				ViewColumn tmpCol = columns.get(m);
				
				String tmpColName = tmpCol.getTitle();
				String tmpColNameIDSafe = tmpCol.getItemName();
				
				// A column is processed only if its item name, its _multiValue form, or either
				// root_ form is requested.
				if (!((pMappedParams == null)
						|| (pMappedParams.contains(tmpColNameIDSafe)) 
						|| (pMappedParams.contains(tmpColNameIDSafe + "_multiValue")) 
						|| (pMappedParams.contains("root_" + tmpColNameIDSafe))
						|| (pMappedParams.contains("root_" + tmpColNameIDSafe + "_multiValue"))))
		    		continue;

			    if (!getViewColAddStatus(tmpCol))
		       		continue;

			    // Values are fetched through the column's own value index, not its position in the
			    // column list.
			    Object tmpColVal = colVals.get(tmpCol.getColumnValuesIndex());

			    StringBuilder tmpColValMV = new StringBuilder();
			    ServiceParameterType outFieldType = ServiceDescriptionBuilderUtils
			        .getOutboundParamTypeByID(pDescription, tmpColNameIDSafe);

			    if ((!tmpColName.equals("")) && (tmpColVal != null)) {
			        if ((tmpColVal instanceof Vector)) {
				        // A multi-value column exposes its first element as the single value and
				        // all elements joined with commas as the multi-value text. An empty list
				        // skips the column.
				        Vector v = (Vector) tmpColVal;
				        if (v.size() <= 0)
				            continue;
				        tmpColVal = v.get(0);
				        for (Iterator I = v.iterator(); I.hasNext(); ) {
				           Object val = I.next();
				           if (tmpColValMV.length() != 0) {
				             tmpColValMV.append(",");
				           }

				           // The date check tests the first element, so every element of a date
				           // list is turned into its text form.
				           if ((tmpColVal instanceof DateTime)) {
				             val = val.toString();
				           }

				           tmpColValMV.append(val);
				         }
			        }

			        // A date value is converted using the outbound type the service description
			        // declares for this column, then its handle is recycled.
			        if ((tmpColVal instanceof DateTime)) {
				         DateTime dt = (DateTime) tmpColVal;
				         tmpColVal = convertDateTimeToParamType(dt, outFieldType, tmpColNameIDSafe);
				         NSFUtils.safeRecycle(dt);
			        }

			        if ((pMappedParams == null) || ((pMappedParams != null) && (pMappedParams
			           .contains(tmpColNameIDSafe)))) {
				         viewParam.put(tmpColNameIDSafe, tmpColVal);
			        }

			        if ((pMappedParams == null) || ((pMappedParams != null) && (pMappedParams
			           .contains(tmpColNameIDSafe + "_multiValue")))) {
				         viewParam
				            .put(tmpColNameIDSafe + "_multiValue",
				         
				            tmpColValMV.toString());
			        }

			        // Only the first row copies its values into pParameters under root_ keys, so
			        // callers can read the leading row's values from the request map.
			        if (isFirst) {
				        if ((pMappedParams == null) || ((pMappedParams != null) && (pMappedParams
				           .contains("root_"
				              + tmpColNameIDSafe)))) {
				           pParameters.put(
				              "root_" + tmpColNameIDSafe, tmpColVal);
				         }

				         if ((pMappedParams == null)
				            || ((pMappedParams != null) && (pMappedParams
				            .contains("root_"
				              + tmpColNameIDSafe + "_multiValue")))) {
				           pParameters.put(
				              "root_" + tmpColNameIDSafe
				                 + "_multiValue",
				              tmpColValMV.toString());
				         }
			       }
			     }

			}

		} catch (NotesException nex) {
			throw new ServicesPlatformException(nex);
		}

		return viewParam;
	}

	/**
	 * Wraps a string parameter as a one-element vector for writing into a document item. An empty
	 * string always yields [""] whatever the type, and a null string with STRING gives null
	 * because o stays null.
	 */
	public static Vector<Object> getNoteItemCompatibleObject(
			ServiceParameterType pType, String pParamString, Database db) {
		Vector<Object> returnObject = null;

		try {
			Object o = null;
			if ((pParamString != null) && (pParamString.isEmpty())) {
				o = "";
			} else {
				switch (pType) {
				case STRING:
					o = pParamString;
					break;
				// Booleans are stored as "1" for true (case-insensitive "true") and "" for
				// anything else.
				case BOOLEAN:
					String s = "";

					if (Boolean.valueOf(pParamString)
							.booleanValue()) {
						s = "1";
					}

					o = s;
					break;
				// Date, date-time and time strings are parsed through DCRUDUtils using the
				// database's parent session.
				case DATE:
					o = DCRUDUtils.getDateTimeDateOnly(db
							.getParent(), pParamString);
					break;
				case DATETIME:
					o = DCRUDUtils.getDateTime(db.getParent(),
							pParamString);
					break;
				case TIME:
					o = DCRUDUtils.getDateTimeTimeOnly(db
							.getParent(), pParamString);
					break;
				// Every numeric type, INTEGER included, is stored as a Double.
				case DECIMAL:
					o = Double.valueOf(Double
							.parseDouble(pParamString));
					break;
				case DOUBLE:
					o = Double.valueOf(Double
							.parseDouble(pParamString));
					break;
				case FLOAT:
					o = Double.valueOf(Double
							.parseDouble(pParamString));
					break;
				case INTEGER:
					o = Double.valueOf(Double
							.parseDouble(pParamString));
					break;
				case LIST:
					o = pParamString;
					break;
				// Types without a case leave o null, so the method returns null.
				default:
					break;
				}
			}

			if (o != null) {
				returnObject = new Vector<Object>();
				returnObject.add(o);
			}

		} catch (NotesException nE) {
			// Notes, parse and number-format failures are logged and the method returns null
			// instead of throwing.
			sLog.error(nE.getLocalizedMessage(), nE);
			new ServiceResult(500, nE.getLocalizedMessage());
		} catch (ParseException pE) {
			sLog.error(pE.getLocalizedMessage(), pE);
			new ServiceResult(500, pE.getLocalizedMessage());
		} catch (NumberFormatException nE) {
			sLog.error(nE.getLocalizedMessage(), nE);
			new ServiceResult(500, nE.getLocalizedMessage());
		}
		return returnObject;
	}

}
