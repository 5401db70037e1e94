/*
 * Connects form business objects to Domino documents in the application databases. It opens each
 * application's deployed database, stores and reads MIME attachments, turns search constraints
 * into a Domino Query Language string, converts item values into business-object entries and text
 * back into DateTime values, stamps created and modified metadata, and links attachment documents
 * to their parent record. Per-request state lives in ThreadLocalStorage: cached Database handles,
 * SimpleDateFormat instances and stored business-object maps, each registered with
 * ON_REQUEST_COMPLETE so it is released when the request ends. Three static maps relate metadata
 * item names, business-object keys and item kinds: buildDqlQuery reads the meta map, and
 * itemValueToBo reads the other two. Record lookups try DUnidCache first and fall back to the
 * form's view, sorted on uid.
 */
package obmerix.util;

import com.ibm.commons.util.NotImplementedException;
import com.ibm.domino.commons.mime.MimeMessageParser;
import com.ibm.form.nitro.datastore.model.IUser;
import com.ibm.form.nitro.service.data.ConstraintFilter;
import com.ibm.form.nitro.service.data.FiltersTuple;
import com.ibm.form.nitro.service.data.IBusinessObjectHandler;
import com.ibm.form.nitro.service.data.IDBTypeHandler;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.framework.util.OutOfScopeListener;
import com.ibm.form.platform.service.framework.util.ThreadLocalStorage;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.impl.datastore.DUser;
import obmerix.impl.nl.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;

import javax.mail.internet.MimeUtility;

import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.Item;
import lotus.domino.MIMEEntity;
import lotus.domino.MIMEHeader;
import lotus.domino.Name;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.Stream;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewNavigator;

import org.apache.commons.lang.StringUtils;
import org.apache.james.mime4j.MimeIOException;
import org.apache.james.mime4j.field.AbstractField;
import org.apache.james.mime4j.message.Header;
import org.apache.james.mime4j.parser.Field;

public class DCRUDUtils {
	/**
	 * appItemValueToBo compares item text to these case-insensitively to turn a boolean string
	 * into 1 or 0.
	 */
	public static String TRUE = "true";
	public static String FALSE = "false";
	/**
	 * Built once and shared, since a DateTimeFormatter is immutable and can serve every thread.
	 * The SimpleDateFormat getters below keep one instance per thread instead.
	 */
	public static DateTimeFormatter sDateOnlyFormatter = getDateOnlyFormatter();
	/**
	 * Keys under which the per-thread SimpleDateFormat instances are stored. Each getter looks up
	 * its key before it builds and registers a new formatter.
	 */
	private static String VOLT_DTF_KEY = "DCRUDUtils.voltDateTimeFormatter";
	private static String VOLT_DTF2_KEY = "DCRUDUtils.voltDateTimeFormatter2";
	private static String DTF_KEY = "DCRUDUtils.dateTimeFormatter";
	private static String DTF2_KEY = "DCRUDUtils.dateTimeFormatter2";
	private static String TOF_KEY = "DCRUDUtils.timeOnlyFormatter";
	private static String TOWSF_KEY = "DCRUDUtils.timeOnlyWithSecondsFormatter";
	
	/**
	 * Kind of a document item, used by itemValueToBo to pick a branch. Any name missing from
	 * sItemTypeMap counts as NOT_METADATA and goes through field-handler conversion.
	 */
	private enum ItemType {
		NOT_METADATA,
		METADATA_STRING,
		METADATA_DATE,
		METADATA_USER;
	}
	
	/**
	 * Pairs a user-metadata item name with the business-object key that receives the user id. The
	 * lower-cased constant name prefixes the email, login and name keys, so AUTHOR yields
	 * author_email, author_login and author_name.
	 */
	private enum UserType {
		AUTHOR("createdBy","ownerid"),
		UPDATER("modifiedBy","updaterid");
		
		private final String mItemName;
		private final String mBodName;
		
		private UserType(String itemname, String bodName) {
			mItemName = itemname;
			mBodName = bodName;
		}
		
		/**
		 * Matches the item name case-insensitively. It returns null for a null name and for any
		 * name other than createdBy or modifiedBy.
		 */
		public static UserType getValue(String pItemName) {
			if (null != pItemName) {
				for (UserType usertype : values()) {
					if (pItemName.equalsIgnoreCase(usertype.getItemName())) {
						return usertype;
					}
				}
			}
			return null;
		}
		
		public String getItemName() {
			return mItemName;
		}
		
		public String getBusinessObjectDefinitionsName() {
			return mBodName;
		}
		
		public String getEmailKey() {
			return name().toLowerCase() + "_email";
		}
		
		public String getLoginIdKey() {
			return name().toLowerCase() + "_login";
		}
		
		public String getNameKey() {
			return name().toLowerCase() + "_name";
		}
	}
	
	/**
	 * Maps a document item name to its business-object key for the string and date metadata items.
	 * For example, item modifiedOn is placed in the map under key updated.
	 */
	private static Map<String, String> sBodNames = buildBodNamesMap();
	/**
	 * Maps a business-object search key to a document item name, the reverse direction of
	 * sBodNames. buildDqlQuery uses it to accept metadata keys and to name the item in the query;
	 * author_name and author_login both resolve to createdBy.
	 */
	private static Map<String,String> sMetaMap = buildMetaMap();
	/**
	 * Chooses itemValueToBo's branch. uid, draft_ownerid, invitecode and stage are strings,
	 * createdOn and modifiedOn are dates, and createdBy and modifiedBy are users. The lookup is
	 * case-sensitive.
	 */
	private static Map<String, ItemType> sItemTypeMap = buildItemTypeMap();
	
	private static Log sLog = LogFactory.getLog(DCRUDUtils.class);
	
	/**
	 * Get a Domino Database instance that can be used for data access.
	 * 
	 * @param pAppUid the UID of the Forms application to be accessed.
	 * @return Database instance for the Forms application with the specified UID.
	 */
	public static Database getDeployedDatabase(String pAppUid) { 
		// The file name is both the database path and the thread-local cache key, so it is
		// resolved first.
		String appFileName = NSFUtils.getDeployedAppFilename(pAppUid);
		Session session = null;
		Database db = null;
		// Only user sessions reuse a Database kept per thread. In any other session, every call
		// opens a new handle that the caller holds.
		if (NSFUtils.isUserSession()) {
			db = (Database) ThreadLocalStorage.getThreadLocal(appFileName, Database.class);
		}
		if (db == null) {
			session = NSFUtils.getSession(true);
			try {
				db = session.getDatabase(null, appFileName, false);
				if (NSFUtils.isUserSession()) {
					// Caching the handle lets later calls in the same request reuse it. The
					// listener recycles it when the request completes, so in a user session
					// callers leave recycling to this listener.
					ThreadLocalStorage.setThreadLocal(appFileName, db, new OutOfScopeListener<Database>() {
						public void outOfScope(Database database, int reason) {
							NSFUtils.safeRecycle(database);
						}
					}, new Integer[] { ThreadLocalStorage.ON_REQUEST_COMPLETE });

				}
			} catch (NotesException ex) {
				// Wrapping the checked NotesException keeps the method free of a throws clause.
				throw new ServicesPlatformException(ex);
			}
		}
		return db;
	}

	/**
	 * Get a Domino Database instance, using an elevated Session, that can be used for data access.
	 * 
	 * Calls NSFUtils.getElevatedSession() to get the elevated session.
	 * 
	 * @param pAppUid the UID of the Forms application to be accessed.
	 * @return Database instance for the Forms application with the specified UID.
	 */
	public static Database getDeployedDatabaseElevated(String pAppUid) {
		String appFileName = NSFUtils.getDeployedAppFilename(pAppUid);
		// Elevated handles are cached under a key with an -elevated suffix, so they never share a
		// slot with the user-session handle for the same file.
		Session session = NSFUtils.getElevatedSession();
		Database db = null;
		if (NSFUtils.isUserSession()) {
			db = (Database) ThreadLocalStorage.getThreadLocal(appFileName + "-elevated", Database.class);
		}		
		try {
			db = session.getDatabase(null, appFileName, false);
			if (NSFUtils.isUserSession()) {
				ThreadLocalStorage.setThreadLocal(appFileName + "-elevated", db, new OutOfScopeListener<Database>() {
					public void outOfScope(Database database, int reason) {
						NSFUtils.safeRecycle(database);
					}
				}, new Integer[] { ThreadLocalStorage.ON_REQUEST_COMPLETE });

			}
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}		
		return db;
	}
	
	/**
	 *
	 * Creates Domino Attachment
	 *
	 * @param pDocument document to save attachment data to
	 * @param pContent file content as byte array
	 * @param pFileName file name
	 * @param pContentType content type
	 * @param pContentId contentId
	 * @throws NotesException
	 */
	public static void addAttachment(Document pDocument, byte[] pContent, String pFileName, String pContentType, String pContentId)
			throws NotesException {
		Stream stream = null;
		MIMEEntity entity = null;
        MIMEHeader contentType = null;

        try {
            // Makes the Body item a MIME root whose multipart/mixed type holds the attachment as
            // its single child part.
            entity = pDocument.createMIMEEntity("Body");
            contentType = entity.createHeader("Content-Type");
            contentType.setHeaderValAndParams("multipart/mixed");

            entity = entity.createChildEntity();
            MIMEHeader disposition = entity.createHeader("Content-Disposition");
            // The filename is appended to the disposition exactly as given; no quoting is added.
            disposition.setHeaderValAndParams("attachment; filename=" + pFileName);

            // Content-ID is written only for a non-blank id. readAttachmentByContentId later finds
            // the part by this header.
            if (StringUtils.isNotBlank(pContentId)) {
            	MIMEHeader contentId = entity.createHeader("Content-ID");
            	contentId.setHeaderValAndParams(pContentId);
            }

            // The Stream is created from the document's session, which is reached through its
            // parent database.
            stream = pDocument.getParentDatabase().getParent().createStream();
            InputStream is = new ByteArrayInputStream(pContent);

            stream.setContents(is);

            // ENC_NONE stores the bytes as given, with no transfer encoding.
            entity.setContentFromBytes(
                stream,
                pContentType,
                MIMEEntity.ENC_NONE);
            is.close();
        } catch (IOException e) {
			throw new ServicesPlatformException(e);
		} finally {
			// Recycling in finally frees the Domino handles even when a NotesException escapes.
			// The document is not saved here, so the caller must save it for the new Body to be
			// stored.
			NSFUtils.safeRecycle(stream);
			NSFUtils.safeRecycle(contentType);
			NSFUtils.safeRecycle(entity);
		}
	}

	/**
	 *
	 * Reads Domino attachment from a document by content id
	 *
	 * @param pDocument document to read attachment from
	 * @param pContentId attachment content id
	 * @return attachment content as byte array
	 */
	public static byte[] readAttachmentByContentId(Document pDocument, String pContentId) {
		byte[] content = null;
		Stream stream = null;
		try {
			Session session = pDocument.getParentDatabase().getParent();

			// cycle through parts and match content ID
			MIMEEntity mimeEntity = null;
			Item item = pDocument.getFirstItem("Body");
			// Body is read as MIME only when its item type is 25. Any other Body type, or no Body
			// at all, leaves mimeEntity null, and the method returns null.
			if ((item != null) && (item.getType() == 25)) {
				mimeEntity = pDocument.getMIMEEntity();
			}

			// Walks the MIME parts in getNextEntity order and recycles each part it passes. It
			// stops at the first part whose Content-ID body equals pContentId exactly.
			while (mimeEntity != null) {
	            String id = null;
	            String contentType = mimeEntity.getContentType();

	            // Parts whose content type is multipart are not checked, so their id stays null
	            // and the walk moves on.
	            if (!"multipart".equalsIgnoreCase(contentType)) {
		            // getHeaders returns the headers as text. The mime4j parser turns them into
		            // fields so that Content-ID can be looked up by name.
		            Header header = MimeMessageParser.parseHeaders(mimeEntity.getHeaders());
		            Field headerField = header.getField("Content-ID");

		            if (headerField instanceof AbstractField) {
		            	id = ((AbstractField) headerField).getBody();
		            }
	            }

	            // equals is called on pContentId, so it must not be null. A part without a
	            // Content-ID never matches.
	            if (pContentId.equals(id)) {
	            	break;
	            }

	            MIMEEntity nextEntity = mimeEntity.getNextEntity();
	            mimeEntity.recycle();
	            mimeEntity = nextEntity;
			}

			// read content
			if (mimeEntity != null) {
				stream = session.createStream();
				mimeEntity.getContentAsBytes(stream, false);
				// Rewinds the stream so the read starts at the first byte written. Without the
				// rewind, the read would begin at the end of the content.
				stream.setPosition(0);
				content = stream.read();
				NSFUtils.safeRecycle(mimeEntity);
			}

			// Null when no part carries the requested Content-ID.
			return content;

		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} catch (MimeIOException ex) {
			throw new ServicesPlatformException(ex);
		} catch (IOException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(stream);
		}
	}
	
	
    /**
	 * Builds a Domino Query Language query from the given constraints,
	 * ignoring references to unknown fields.
	 * 
	 * @param pDatabase the application database.
	 * @param pBoHandler BusinessObjectHandler.
	 * @param pConstraints the search constraints.
	 * @return String DominoQueryLanguage Or Null
	 */
    public static String buildDqlQuery(Database pDatabase, IBusinessObjectHandler pBoHandler, Collection<FiltersTuple> pConstraints) {
		
    	String query = null;
    	// Null constraints give a null query. So do constraints whose keys are all unknown,
    	// because query stays null until at least one term is accepted.
    	if (pConstraints == null) { 
			return query;
		}
		try {
			Session session = pDatabase.getParent();
			Set<String> fieldNames = pBoHandler.getFieldNames();
			Set<String> metadataKeys = sMetaMap.keySet();
			List<ConstraintFilter> searchTerms = new ArrayList<ConstraintFilter>();
			boolean orFieldTerms = false;
			// Whether the database has a full-text index decides if contains terms are allowed;
			// without one, buildQueryTerm throws for contains.
			boolean allowContains = pDatabase.isFTIndexed();
			for (FiltersTuple tuple : pConstraints) {
				// orFieldTerms is one flag for the whole query. A single OR tuple anywhere makes
				// every join below OR, for terms from every tuple alike.
				if ("OR".equals(tuple.getOperator()))
					orFieldTerms = true; // overall constraint uses some OR FieldTuples
				Collection<ConstraintFilter> filters = tuple.getFilters();
				for (ConstraintFilter filter : filters) {
					String key = filter.getKey();
					if (metadataKeys.contains(key) || fieldNames.contains(key)) // discard unrecognized field references
						searchTerms.add(filter);
				}
			}
			if (searchTerms.size() > 0) {
				int termCount = 0;
				query = "";
				for (ConstraintFilter filter : searchTerms) {
					String key = filter.getKey();
					if (termCount > 0) {
						query += orFieldTerms ? " OR " : " AND ";
					}
					String type = "string";
					Object value = filter.getValue();
					// Metadata terms are strings by default. Created and modified times become
					// dateTime, and user keys compare against the canonical form of the given
					// name, whose value must be a String.
					if (metadataKeys.contains(key)) {
						String itemName = sMetaMap.get(key);
						if (itemName.equals("createdBy") || itemName.equals("modifiedBy")) {
							value = buildCanonicalName(session, (String)value);
						} else if (itemName.equals("createdOn") || itemName.equals("modifiedOn")) {
							type = "dateTime";
						}
						query += buildQueryTerm(itemName, filter.getOperator(), filter.isNot(), type, value, allowContains);
					} else {
						// A field with no handler keeps the string type. namePicker fields also
						// stay string but get a canonical value, and other fields take the data
						// type from their handler.
						IDBTypeHandler fieldHandler = pBoHandler.getFieldHandler(key);
						if (fieldHandler != null) {
							if ("namePicker".equals(fieldHandler.getUiType())) {
								if (value instanceof String) {
									value = buildCanonicalName(session, (String)value);
								}
							} else {
								type = fieldHandler.getDataType();
							}
						}
						query += buildQueryTerm(key, filter.getOperator(), filter.isNot(), type, value, allowContains);
					}
					termCount++;
				}
				// The parentheses are added only when OR joins more than one term, so that the
				// form restriction applies to the whole group. For example, terms a and b joined
				// by OR give (a OR b) AND in ('Form').
				if (termCount >1 && orFieldTerms)
					query = "(" + query + ")";
				
				final String formName = pBoHandler.getFormName();
				// in() limits matches to the view named after the form, the same view that
				// getDocumentByRecordUid opens by form name.
				query += " AND in ('" + formName + "')";	
			}    		
		} catch (final ParseException ex) {
			throw new ServicesPlatformException(ex);
		} catch (final NotesException ex) {
			throw new ServicesPlatformException(ex);
		}    	
		return query;
	}
	    
	/**
	 * Returns the input unchanged if Domino cannot build the Name, so an unusable name becomes a
	 * literal match instead of an error.
	 */
	private static String buildCanonicalName(Session pSession, String pAbbreviated) {
		String canonical = pAbbreviated;
		Name n = null;
		try {
			n = pSession.createName(pAbbreviated);
			canonical = n.getCanonical();
		} catch (NotesException e) {
			// swallow it
		} finally {
			NSFUtils.safeRecycle(n);
		}
		return canonical;
	}
	
	private static String buildQueryTerm(String pKey, String pOperator, boolean pNegate, String pType, Object pValue, boolean pAllowContains)  throws ParseException {
		String term = "";
		boolean closeParens = false;
		// between with values a and b on key x gives (x > a AND x < b). Negated, it gives (x < a
		// OR x > b). Both forms use strict bounds, so the endpoints themselves match neither.
		if ("between".equals(pOperator)) {
			if ((pValue instanceof List) && ((List<?>)pValue).size() == 2) {
				List<Object> dates = (List<Object>)pValue;
				term += "(";
				term += pKey;
				term += (pNegate ? " < " : " > ");
				term += buildQueryValue(pType, dates.get(0));
				term += (pNegate ? " OR " : " AND ");
				term += pKey;
				term += (pNegate ? " > " : " < ");
				term += buildQueryValue(pType, dates.get(1));
				term +=")";
				return term;
			} else {
				// Any value other than a two-element List is rejected.
				throw new ServicesPlatformException(Messages.DCRUDUtils_NON_CLF_UnexpectedBetweenValue);
			}
		} else {
			// A boolean equals false becomes NOT key = '1', since buildQueryValue always emits '1'
			// for booleans; each negation toggles NOT, so a negated false test asks for key = '1'.
			if (pNegate ^ "notequals".equals(pOperator) ^ (("equals".equals(pOperator) || "notequals".equals(pOperator)) && "boolean".equals(pType) && "false".equals(pValue))) {
					// Three flags are XORed, so two true flags cancel each other. For example,
					// notequals together with pNegate gives a plain key = value.
					term += "NOT ";
			}
			term += pKey;
			// equals and notequals both emit =; the NOT prefix above carries the difference
			// between them.
			if ("equals".equals(pOperator) || "notequals".equals(pOperator)) {
				term += " = ";
			} else if ("gt".equals(pOperator) || "after".equals(pOperator)) {
				term += " > ";
			} else if ("gte".equals(pOperator)) {
				term += " >= ";
			} else if ("lt".equals(pOperator) || "before".equals(pOperator)) {
				term += " < ";
			} else if ("lte".equals(pOperator)) {
				term += " <= ";
			} else if ("contains".equals(pOperator)) {
				if (!pAllowContains)
					throw new ServicesPlatformException(Messages.DCRUDUtils_CLFNI3011E_IllegalContainsOperator);
				// contains takes its argument in parentheses, which are closed after the value is
				// appended.
				term += " contains (";
				closeParens = true;
			} else {
				// Any operator not listed above is rejected, with the operator named in the
				// message.
				throw new ServicesPlatformException(Messages.DCRUDUtils_NON_CLF_UnexpectedSearchOperator, new Object[] { pOperator });
			}
		}
		term += buildQueryValue(pType, pValue);
		if (closeParens)
			term += ")";
		return term;
	}


	private static String buildQueryValue(String pType, Object pValue) throws ParseException {
		String queryValue = null;
		// Strings are wrapped in single quotes, and each embedded quote is doubled: O'Neil becomes
		// 'O''Neil'. A non-String value throws ClassCastException.
		if ("string".equals(pType)) {
			String escapedValue = ((String)pValue).replace("'","''");
			queryValue = "'";
			queryValue += escapedValue;
			queryValue += "'";		
		} else if ("decimal".equals(pType) || "integer".equals(pType) ) {
			queryValue = buildNumericQueryValue(pValue);
		} else if ("date".equals(pType) || "time".equals(pType) || "dateTime".equals(pType)) {
			queryValue = "@dt('";
			// Accepts four input shapes, told apart by the positions of T, Z and the dot, and
			// always writes the UTC yyyy-MM-ddTHH:mm:ssZ form. A T at index 10 marks the ISO
			// forms; a Z at index 19 then means UTC, and anything else means a numeric offset.
			if ("dateTime".equals(pType)) {
				String value = (String)pValue;
				Date date = null;
				if (value.indexOf('T') == 10) {
					// yyyy-MM-ddTHH:mm:ssZ
					if (value.indexOf('Z') == 19) {
						date = getDateTimeFormatter().parse(value);
					// yyyy-MM-ddTHH:mm:ss[+/-]HH:mm
					} else {
						date = getDateTimeFormatter2().parse(value);
					}					
				} else {
					// yyyy-MM-dd HH:mm:ss.S
					if (value.indexOf('.') == 19) {
						// Both space-separated formatters parse in UTC, so these inputs are read
						// as UTC times.
						date = getVoltDtFormatter().parse(value);
					} else {
					// yyyy-MM-dd HH:mm:ss
						date = getVoltDtFormatter2().parse(value);
					}
				}
				// Formatting with the UTC formatter normalises offset input. A time at +02:00
				// comes out two hours earlier, with a Z suffix.
				queryValue += getDateTimeFormatter().format(date);
			} else if ("time".equals(pType)) {	
				 String value = (String)pValue;
				 // HH:mm is padded to HH:mm:ss, and then a .0000 fraction is appended. For
				 // example, 09:30 becomes @dt('09:30:00.0000').
				 if (value.length() == 5) {
					 value += ":00";
				 }
				 value += ".0000";
				 queryValue += value.replace("'", "''");
			} else { // date
				// Date values are passed through as text, with only quotes doubled.
				queryValue += String.valueOf(pValue).replace("'", "''");
			}
			queryValue += "')";		
		} else if ("boolean".equals(pType)) {
			queryValue = "'1'";		
		} else {
			// Any data type outside the listed ones is rejected, with the type named in the
			// message.
			throw new ServicesPlatformException(Messages.DCRUDUtils_NON_CLF_UnexpectedValueType, new Object[] { pType });
		}
		return queryValue;
	}

	/**
	 * Checks the text with BigDecimal but returns it as given, so 1e3 stays 1e3 in the query. Text
	 * that is not a number, including a null value rendered as null, becomes a ParseException that
	 * carries the text and offset 0.
	 */
	private static String buildNumericQueryValue(Object pValue) throws ParseException {
		String value = "" + pValue;
		try {
			new BigDecimal(value);
		} catch (NumberFormatException ex) {
			throw new ParseException(value, 0);
		}
		return value;
	}
	
	
    
	private static final Map<String, String> buildBodNamesMap() {
		final Map<String, String> result = new HashMap<String, String>();

		result.put("uid", "uid");
		result.put("draft_ownerid", "draft_ownerid");
		result.put("invitecode", "invitecode");
		// The stage item maps to the flow_state key; buildMetaMap holds the reverse pair.
		result.put("stage", "flow_state");
		result.put("createdOn", "creation_time");
		result.put("modifiedOn", "updated");
		
		return result;
	}
	
	private static Map<String, String> buildMetaMap() { 
		Map<String,String> map = new HashMap<String,String>();
		map.put("author_name", "createdBy");
		map.put("author_login", "createdBy");
		map.put("updater_name", "modifiedBy");
		map.put("updater_login", "modifiedBy");
		map.put("creation_time", "createdOn");
		map.put("updated", "modifiedOn");
		map.put("flow_state", "stage");
		return map;
	}
	
	private static Map<String, ItemType> buildItemTypeMap() {
		final Map<String, ItemType> map = new HashMap<String, ItemType>();

		map.put("uid", ItemType.METADATA_STRING);
		map.put("draft_ownerid", ItemType.METADATA_STRING);
		map.put("invitecode", ItemType.METADATA_STRING);
		map.put("stage", ItemType.METADATA_STRING);
		map.put("createdOn", ItemType.METADATA_DATE);
		map.put("modifiedOn", ItemType.METADATA_DATE);
		map.put("createdBy", ItemType.METADATA_USER);
		map.put("modifiedBy", ItemType.METADATA_USER);
		
		return map;
	}
	
	private static SimpleDateFormat getVoltDtFormatter() {
		// Each thread gets its own instance because SimpleDateFormat holds parse state and is not
		// thread-safe. The instance is dropped when the request completes and rebuilt on the next
		// use.
		SimpleDateFormat formatter = (SimpleDateFormat) ThreadLocalStorage.getThreadLocal(VOLT_DTF_KEY, SimpleDateFormat.class);
		if (formatter == null) {
			final TimeZone tz = TimeZone.getTimeZone("UTC");
			formatter = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss.S");
			formatter.setTimeZone(tz);			
			ThreadLocalStorage.setThreadLocal(VOLT_DTF_KEY, formatter, null, new Integer[] { ThreadLocalStorage.ON_REQUEST_COMPLETE });
		}
		return formatter;
	}
	
	private static SimpleDateFormat getVoltDtFormatter2() {
		// Uses the same per-thread scheme as getVoltDtFormatter, with a pattern that has no
		// fractional second.
		SimpleDateFormat formatter = (SimpleDateFormat) ThreadLocalStorage.getThreadLocal(VOLT_DTF2_KEY, SimpleDateFormat.class);
		if (formatter == null) {
			final TimeZone tz = TimeZone.getTimeZone("UTC");
			formatter = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
			formatter.setTimeZone(tz);			
			ThreadLocalStorage.setThreadLocal(VOLT_DTF2_KEY, formatter, null, new Integer[] { ThreadLocalStorage.ON_REQUEST_COMPLETE });
		}
		return formatter;
	}
	
	
    public static SimpleDateFormat getDateTimeFormatter() {
    	
        SimpleDateFormat formatter = (SimpleDateFormat) ThreadLocalStorage.getThreadLocal(DTF_KEY, SimpleDateFormat.class);
        if (formatter == null) {
    		final TimeZone tz = TimeZone.getTimeZone("UTC");
    		// The Z is a quoted literal, not a zone pattern, so the UTC zone set on the formatter
    		// is what gives the text its meaning.
    		formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    		formatter.setTimeZone(tz);
        	ThreadLocalStorage.setThreadLocal(DTF_KEY, formatter, null, new Integer[] { ThreadLocalStorage.ON_REQUEST_COMPLETE });
        }
    	return formatter;
    	
    }
    
    public static SimpleDateFormat getDateTimeFormatter2() {
    	
        SimpleDateFormat formatter = (SimpleDateFormat) ThreadLocalStorage.getThreadLocal(DTF2_KEY, SimpleDateFormat.class);
        if (formatter == null) {
    		// X reads an ISO 8601 zone from the text itself, so no zone is set on this formatter.
    		formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
        	ThreadLocalStorage.setThreadLocal(DTF2_KEY, formatter, null, new Integer[] { ThreadLocalStorage.ON_REQUEST_COMPLETE });
        }
    	return formatter;
    	
    }
    
    public static SimpleDateFormat getTimeOnlyFormatter(boolean withSeconds) {
    	
    	// withSeconds picks both the pattern and the cache key, so the two variants are cached
    	// separately. No zone is set, so the JVM default zone applies.
    	String key = withSeconds ? TOWSF_KEY : TOF_KEY;
        SimpleDateFormat formatter = (SimpleDateFormat) ThreadLocalStorage.getThreadLocal(key, SimpleDateFormat.class);
        if (formatter == null) {
            if (withSeconds) {
                formatter = new SimpleDateFormat("HH:mm:ss");
            } else {
                formatter = new SimpleDateFormat("HH:mm");
            }
        	ThreadLocalStorage.setThreadLocal(key, formatter, null, new Integer[] { ThreadLocalStorage.ON_REQUEST_COMPLETE });
        }
    	return formatter;
    	
    }
    
	public static void copyAppDocMetaDataFields(final Document pParentDocument, final Document pChildDocument) {
		try {

			// Replaces the child's four created and modified items with the parent's values,
			// whatever the child held before.
			pChildDocument.replaceItemValue("modifiedOn", pParentDocument.getItemValue("modifiedOn"));
			pChildDocument.replaceItemValue("modifiedBy", pParentDocument.getItemValue("modifiedBy"));

			pChildDocument.replaceItemValue("createdOn", pParentDocument.getItemValue("createdOn"));
			pChildDocument.replaceItemValue("createdBy", pParentDocument.getItemValue("createdBy"));
			

		} catch (final NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
	}
	/**
	 * Invocation parameterObject may contain updaterid,updated,ownerid,creation_time
	 */
	public static void updateAppDocMetaDataFields(final Document pDocument, final Map<String, Object> pBO) {

		
		// Values come from the business object under the keys ownerid, creation_time, updaterid
		// and updated. A non-String ownerid or updaterid throws ClassCastException.
		String createdByUserUid = (String) pBO.get("ownerid");
		Object createdTimestamp = pBO.get("creation_time");
		String lastUpdatedByUserUid = (String) pBO.get("updaterid");
		Object lastUpdatedTimestamp = pBO.get("updated");

		Session session = null;
		DateTime creationDateTime = null;
		DateTime lastUpdatedDateTime = null;
		Item item = null;

		try {
			
			session = pDocument.getParentDatabase().getParent();
			// One now value serves both defaults, so a record given neither timestamp gets
			// identical created and modified times.
			Date nowDate = new Date(System.currentTimeMillis());

			// A missing user id falls back to the session's effective user, in canonical form.
			String currentSessionEffectiveUserName = DUserUtils
					.getCannonicalVersionOfName(session.getEffectiveUserName());

			// CREATED OWNERID & CREATED TIMESTAMP
			if (createdByUserUid == null)
				createdByUserUid = currentSessionEffectiveUserName;

			// Each timestamp must be null or a java.sql.Timestamp; any other type throws
			// NotImplementedException.
			if (createdTimestamp == null) {
				creationDateTime = session.createDateTime(nowDate);
			} else if (createdTimestamp instanceof java.sql.Timestamp) {
				creationDateTime = session.createDateTime(new Date(((java.sql.Timestamp) createdTimestamp).getTime()));
			} else {
				throw new NotImplementedException();
			}

			// LAST UPDATED OWNERID & LAST UPDATED TIMESTAMP
			if (lastUpdatedByUserUid == null)
				lastUpdatedByUserUid = currentSessionEffectiveUserName;

			if (lastUpdatedTimestamp == null) {
				lastUpdatedDateTime = session.createDateTime(nowDate);
			} else if (lastUpdatedTimestamp instanceof java.sql.Timestamp) {
				lastUpdatedDateTime = session
						.createDateTime(new Date(((java.sql.Timestamp) lastUpdatedTimestamp).getTime()));
			} else {
				throw new NotImplementedException();
			}
			
			// convert user UIDs to Names
			String createdByDominoName = DUserUtils.convertLeapUserUidToDominoName(createdByUserUid);
			String lastUpdateByDominoName = DUserUtils.convertLeapUserUidToDominoName(lastUpdatedByUserUid);

			// Build Modified Timestamp
			pDocument.replaceItemValue("modifiedOn", lastUpdatedDateTime);

			// Build 'Modified By' Item
			item = pDocument.replaceItemValue("modifiedBy", lastUpdateByDominoName);
			// setNames(true) flags the item as a Names item.
			item.setNames(true);

			NSFUtils.safeRecycle(item);

			if (pDocument.hasItem("createdOn") == false ||
					pDocument.hasItem("createdBy") == false) {
				// Build Created Timestamp
				pDocument.replaceItemValue("createdOn", creationDateTime);

				// Build 'Created By' Item
				item = pDocument.replaceItemValue("createdBy", createdByDominoName);
				item.setNames(true);

				NSFUtils.safeRecycle(item);
				
			}

		} catch (final NotesException e) {
			throw new ServicesPlatformException(e);
		} finally {
			NSFUtils.safeRecycle(creationDateTime);
			NSFUtils.safeRecycle(lastUpdatedDateTime);
			NSFUtils.safeRecycle(item);
		}

	}
	
	/**
	 * Converts one non-metadata item value to business-object form, choosing first by the field's
	 * UI type and then by its data type. The result is stored under the lower-cased item name;
	 * null results are not stored.
	 */
	private static void appItemValueToBo(IBusinessObjectHandler pBoHandler, String pItemName, Object pValue, Map<String, Object> pRawResultBO) throws NotesException, ParseException {
		IDBTypeHandler fieldHandler = pBoHandler.getFieldHandler(pItemName);
		if (null == fieldHandler) {
			// Returns before conversion, so an item with no field handler adds nothing to
			// pRawResultBO.
			return; // no field def entry. this may be an app field that has been changed or deleted.
		}
		Object value = pValue;
		String uitype = fieldHandler.getUiType();
		String datatype = fieldHandler.getDataType();
		// A multi-value list becomes one string joined with __#__, the form that
		// selectManyStringToVector splits again.
		if (uitype.equals("selectMany")) {
			if (value instanceof Vector<?>) {
				value = selectManyVectorToString((Vector)value);
			} else if (value != null) {
				value = value.toString();
			}
		} else if (uitype.equals("attachment")) {
			// Attachment items are never stored under their own name; they expand into _uid,
			// _filename and _id keys. A string is split on ';' and needs at least three parts: for
			// item File, the value u1; a.txt; d9 gives file_uid u1, file_filename a.txt and
			// file_id d9 after trimming.
			if (value instanceof java.lang.String) {
				if (StringUtils.isNotEmpty((String)value) && ((String)value).contains(";")) {
					String[] splitValues = ((String)value).split(";");
					if (splitValues.length > 2) {
						final String prefix = pItemName.toLowerCase();
						pRawResultBO.put(prefix + "_uid", splitValues[0].trim());
						pRawResultBO.put(prefix + "_filename", splitValues[1].trim());
						pRawResultBO.put(prefix + "_id", splitValues[2].trim());
					}
				}				
			} else if (value instanceof Vector<?>) {
				Vector<String> values = (Vector<String>)value;
				// A Vector also needs at least three elements. Here the elements are used as they
				// are, without trimming.
				if (values.size() > 2) {
					final String prefix = pItemName.toLowerCase();
					pRawResultBO.put(prefix + "_uid", values.get(0));
					pRawResultBO.put(prefix + "_filename", values.get(1));
					pRawResultBO.put(prefix + "_id", values.get(2));
				}
			}
			return;
		} else if (uitype.equals("namePicker")) {
			// Only a non-blank String is kept, under the name_id key; any other value type adds
			// nothing.
			if (value instanceof String) {
				String id = (String)value;
				if (!StringUtils.isBlank(id)) {
					final String prefix = pItemName.toLowerCase();
					pRawResultBO.put(prefix + "_" + "id", id);
				}
			}
			return;
		} else if (value instanceof String) {
			String stringValue = (String) value;
			boolean isBlank = StringUtils.isBlank(stringValue); 
			// A blank string becomes null for the numeric, time, date and boolean types, so that
			// value is left out of the map.
			if (datatype.equals("integer")) {
				value = isBlank ? null : new Long(stringValue); 
			} else if (datatype.equals("decimal")) {
				value = isBlank ? null : new BigDecimal(stringValue);
			} else if (datatype.equals("time")) {
				// Time text must be in HH:mm form; the parsed Date is wrapped in a java.sql.Time.
				value = isBlank ? null : new Time(getTimeOnlyFormatter(false).parse(stringValue).getTime());
			} else if (datatype.equals("date") || datatype.equals("dateTime")) {
				value = isBlank ? null : value;
			} else if (datatype.equals("boolean")) {
				// true and false, in any case, map to 1 and 0. Any other non-blank text must parse
				// as an integer, or a NumberFormatException is thrown.
				if (DCRUDUtils.TRUE.equalsIgnoreCase(stringValue)) {
					value = new Integer(1);
				} else if (DCRUDUtils.FALSE.equalsIgnoreCase(stringValue)) {
					value = new Integer(0);
				} else {
					value = isBlank ? null : new Integer(stringValue);
				}
			}
		} else if (value instanceof DateTime) {
			// Each DateTime branch recycles the value after converting it, so the caller's
			// DateTime object cannot be used afterwards.
			if (datatype.equals("time")) {
				DateTime dt = (DateTime)value;
				value = getTimeOnlyString(dt);
				NSFUtils.safeRecycle(dt);
			} else if (datatype.equals("date")) {
				DateTime dt = (DateTime)value;
				value = getDateOnlyString(dt);
				NSFUtils.safeRecycle(dt);
			} else {
				DateTime dt = (DateTime)value;
				// dateTime, and any data type other than time and date, becomes a Timestamp of the
				// same instant.
				Date date = (Date)dt.toJavaDate();
				value = new Timestamp(date.getTime());
				NSFUtils.safeRecycle(dt);
			}
		} else if (value instanceof Double) {
			if (datatype.equals("decimal")) {
				// valueOf uses the shortest decimal text of the double, so 0.1 stays 0.1, and a whole
				// number keeps no fraction digits, so 4.0 stays 4.
				value = new BigDecimal(BigDecimal.valueOf(((Double)value).doubleValue()).stripTrailingZeros().toPlainString());
			} else if (datatype.equals("integer")) {
				// longValue truncates toward zero: 3.9 becomes 3 and -3.9 becomes -3.
				value = new Long(((Double)value).longValue());
			}
		}
		if (value != null) {
			pRawResultBO.put(pItemName.toLowerCase(), value);
		}
	}
	
	public static void itemValueToBo(Session pSession, IBusinessObjectHandler pBoHandler, Set<String> pKeySet, String pItemName, Object pValue, Map<String, Object> pRawResultBO) throws NotesException, ParseException {
		// pKeySet works as a filter. When it is null or empty every item is kept; otherwise an
		// item is kept only when one of its business-object keys is listed.
		ItemType type = ItemType.NOT_METADATA;
		if (sItemTypeMap.containsKey(pItemName)) {
			type = sItemTypeMap.get(pItemName);
		}
		switch (type) {
		// process metadata objects
		case METADATA_STRING:
		case METADATA_DATE:
			// strings are placed in Bo unchanged, dates as Timestamp
			String key = sBodNames.get(pItemName);
			if ((null == pKeySet) || pKeySet.isEmpty() || pKeySet.contains(key)) {
				if (type == ItemType.METADATA_DATE) {
					// Date metadata must be a DateTime. It is converted to a Timestamp and is not
					// recycled here.
					Timestamp value = new Timestamp(((DateTime)pValue).toJavaDate().getTime());
	        		pRawResultBO.put(key,value);
				} else {
					pRawResultBO.put(key,pValue);
				}
			}
			break;
		case METADATA_USER:
			// For user data, look up the IUser to obtain userID & store in Bo.
        	UserType usertype = UserType.getValue(pItemName);
        	// A user item is kept if any one of its name, email or login keys is requested. All
        	// four user keys are then filled; for example, createdBy fills ownerid, author_email,
        	// author_login and author_name.
        	if ((null == pKeySet) || pKeySet.isEmpty() || pKeySet.contains(usertype.getNameKey()) ||
        			pKeySet.contains(usertype.getEmailKey()) || pKeySet.contains(usertype.getLoginIdKey())) {
        		String dominoId = null;
        		if (pValue instanceof Name) {
        			dominoId = ((Name)pValue).getCanonical();	
        		} else {
        			dominoId = (String) pValue;
        		}
        		if (!StringUtils.isBlank(dominoId)) {
        			IUser user = DUserUtils.createUserFromLoginId(dominoId);
            		pRawResultBO.put(usertype.getBusinessObjectDefinitionsName(), user.getUserId());
            		pRawResultBO.put(usertype.getEmailKey(), user.getEmail());
            		pRawResultBO.put(usertype.getLoginIdKey(), user.getLoginId());
        			// The name key gets the abbreviated form of the login id, while the login key
        			// keeps the full login id.
        			String abbreviated =  DUserUtils.abbreviateName(pSession, user.getLoginId());
            		pRawResultBO.put(usertype.getNameKey(), abbreviated);
        		}
        	}
        	break;
		default:
			if ((null == pKeySet) || pKeySet.isEmpty() || pKeySet.contains(pItemName)) {
				appItemValueToBo(pBoHandler, pItemName, pValue, pRawResultBO);
			}
			break;
		}
	}
	
	/**
	 * Splits on the literal __#__. String.split drops trailing empty strings, so a__#__ gives one
	 * element, and empty input gives one empty element. A null input throws NullPointerException.
	 */
	public static Vector<String> selectManyStringToVector(String selectManyValues) {
		Vector<String> result = new Vector<String>();
		for (String choice : selectManyValues.split("__#__")) {
			result.add(choice);
		}
		return result;
	}
	
	/**
	 * Every element must be a String, or Arrays.copyOf throws ArrayStoreException.
	 */
	private static String selectManyVectorToString(Vector vector) {
		if (null == vector) { 
			return null;
		}
		Object[] array = vector.toArray();
	    String[] strings = Arrays.copyOf(array, array.length, String[].class);
		return String.join("__#__", strings);
	}
	
	private static DateTimeFormatter getDateOnlyFormatter() {
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH);
		return formatter;	
	}
	
	public static String getDateOnlyString(DateTime datetime) throws NotesException {
		Date date = datetime.toJavaDate();
        // The JVM default zone picks the calendar day, so the same instant can give a different
        // day on a server in another zone.
        LocalDate ld = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		String result = ld.format(sDateOnlyFormatter);
		return result;
	}
	
	public static String getTimeOnlyString(DateTime datetime) throws NotesException {
		Date date = datetime.toJavaDate();
		// Formats HH:mm:ss in the JVM default zone, using the seconds variant of the cached
		// formatter.
		String result = getTimeOnlyFormatter(true).format(date);
		return result;
	}

	/**
	 * Return the Document associated with a particular record.
	 * 
	 * @param pAppId the UID of the application containing the record.
	 * @param pFormName the name of the form associated with the record.
	 * @param pRecordUid the application wide unique UID of the record.
	 * @return The document associated with the specified record, or null if none is found.
	 * @throws NotesException
	 */
	public static Document getDocumentByRecordUid(String pAppId, String pFormName, String pRecordUid) throws NotesException {
		Database db = getDeployedDatabase(pAppId);
		View view = null;
		Document document = null;
		try {
			// Tries the UNID cache first. On a miss, it searches the form's view by record uid and
			// caches the UNID it finds.
			DUnidCache cache = DUnidCache.get();
			String unid = cache.getUnid(pAppId, pRecordUid);
			if (StringUtils.isBlank(unid)) {
				view = db.getView(pFormName);
				// refresh picks up recent changes before auto-update is turned off, so the search
				// works on a fixed state of the view. resortView on the uid column lets
				// getEntryByKey match the record id, and true asks for an exact match.
				view.refresh();
				view.setAutoUpdate(false);
				view.resortView("uid");
				ViewEntry entry = view.getEntryByKey(pRecordUid, true);
				if (entry != null) {
					document = entry.getDocument();
					if (document != null) {
						cache.addUnid(pAppId, pRecordUid, document.getUniversalID());
					}
				}
			} else {
				// check cached document is valid, otherwise clear it
				try {
					// A cached UNID that no longer resolves is removed from the cache and null is
					// returned, so the next call searches the view again.
					document = db.getDocumentByUNID(unid);
					try {
						if (StringUtils.isBlank(document.getUniversalID())) {
							document = null;
						}
					} catch (NotesException e) {
						document = null; // document has been purged
					}
				} catch (NotesException e) {
					cache.removeUnid(pAppId, pRecordUid);
				}
			}
		} finally {
			// Only the view is recycled here; the returned Document stays with the caller.
			NSFUtils.safeRecycle(view);
		}
		return document;
	}
	
	   /**
     * 	Create a date-only DateTime from a yyyy-MM-dd date String.
     * 
     * @param pSession the session used to create the DateTime.
     * @param pYyyy_MM_dd the date String.
     * @return the date-only DateTime.
     * @throws NotesException
     */
    public static DateTime getDateTimeDateOnly(Session pSession, String pYyyy_MM_dd) throws NotesException {
    	LocalDate ld = null;
		// Parses strictly as yyyy-MM-dd and throws an unchecked DateTimeParseException otherwise.
		// clear() zeroes the time fields, so the Calendar holds local midnight before setAnyTime
		// drops the time part.
		ld = LocalDate.parse(pYyyy_MM_dd, sDateOnlyFormatter);
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(ld.getYear(), ld.getMonthValue()-1, ld.getDayOfMonth());
		DateTime datetime = pSession.createDateTime(calendar);
		datetime.setAnyTime();
    	return datetime;
    }
    
    public static DateTime getDateTimeTimeOnly(Session pSession, String pHh_mm) throws NotesException, ParseException {
    	// HH:mm text is read in the default zone. setAnyDate then keeps only the time of day.
    	Date date = DCRUDUtils.getTimeOnlyFormatter(false).parse(pHh_mm);
    	DateTime datetime = pSession.createDateTime(date);
    	datetime.setAnyDate();
    	return datetime;
    }

    public static DateTime getDateTime(Session pSession, String pYyyy_MM_dd_HH_mm) throws NotesException, ParseException {
    	// The text must be in yyyy-MM-ddTHH:mm:ssZ form, and it is read as UTC.
    	Date date = DCRUDUtils.getDateTimeFormatter().parse(pYyyy_MM_dd_HH_mm);
    	DateTime datetime = pSession.createDateTime(date);
    	return datetime;
    }


    public static DateTime getDateTimeDateOnly(Session pSession, java.sql.Date pDateObj) throws NotesException {
        // The sql.Date's instant becomes the DateTime, and setAnyTime then keeps only its date.
        DateTime datetime = pSession.createDateTime(pDateObj);
        datetime.setAnyTime();
        return datetime;
    }
	
	public static String getBoValueString(IBusinessObjectHandler pBoHandler, Object pBoValue, String pFieldName) {
		// Returns an empty string when the field has no handler or the value is null.
		String result = "";
		IDBTypeHandler fieldHandler = pBoHandler.getFieldHandler(pFieldName);
		if(fieldHandler != null && pBoValue != null) {
		
			if(pBoValue instanceof java.sql.Date) {
				java.sql.Date dateObj = (java.sql.Date) pBoValue;
				String pattern = "MM/dd/yyyy HH:mm:ss";
	
				// A new SimpleDateFormat is built on every call, so no instance is shared across
				// threads. It uses the JVM default zone.
				DateFormat df = new SimpleDateFormat(pattern);
				return  df.format(dateObj); 
			}
			if (pBoValue instanceof Map) {
	            Map<String, String> map = (Map<String, String>)pBoValue;
				
				switch(fieldHandler.getUiType()) {
				// An attachment map joins uid, fileName and id with dots, and a missing entry
				// shows as null. For example, u1, a.txt and d9 give u1.a.txt.d9.
				case "attachment":
					result = result + map.get("uid") + ".";
					result = result + map.get("fileName") + ".";
					result = result + map.get("id");
					break;
				case "namePicker":
					result = map.get("id");
					break;
				default:
					// For other map values, the result is the field name when the handler's
					// helpers map lists it, and an empty string otherwise.
					if(pBoHandler.getHelpersMap().containsKey(pFieldName)) {
						result = pFieldName;
					}
					break;
				}
			} else {
				result = pBoValue.toString();
			}
		}
		return result;
	}
	
	/**
     * Use Domino Password-Hash formula to create a Hash of the user's password.
     *
     * To keep each formula argument short:
     * 	- Encode in base64
     * 	- Break into 1000 character chunks
     * 	- Use Domino Password-Hash formula to hash each 1000 character chunk
     * 	  together with the hash of the previous chunks.
     * 
     * @param pSourceString password String
     * @return Hash or Blank String.
     */
    public static String generateHashValue(String pSourceString) {
        final Session session = NSFUtils.getSession(true);
        String hashResult = "";
        try {
        	// The password is base64-encoded from its UTF-8 bytes, so the formula text holds only
        	// letters, digits, +, / and =, none of which can end the quoted argument.
        	String checkString = Base64.getEncoder().encodeToString(pSourceString.getBytes("UTF-8"));
        	// For 2500 encoded characters, characters 0 to 999 are hashed first, then characters
        	// 1000 to 1999 with that hash appended, leaving 500 for the final step. Each @Password
        	// result feeds the next call.
        	while(checkString.length() > 1000) {
        		String subString = checkString.substring(0, 1000);
                checkString = checkString.substring(1000, checkString.length()); 
             	String formula = "@Password(" + "\"" + subString + hashResult + "\"" + ");";
	            Vector result = session.evaluate(formula);
	            if (!result.isEmpty()) {
	            	hashResult = result.firstElement().toString();
	            }
        	}
        	
        	// An empty password leaves checkString empty, so the method returns an empty string.
        	if(checkString.length() > 0) {
             	String formula = "@Password(" + "\"" + checkString + hashResult + "\"" + ");";
	            Vector result = session.evaluate(formula);
	            if (!result.isEmpty()) {
	            	hashResult = result.firstElement().toString();
	            }
        	}

            return hashResult;
        } catch (Exception e) {
        	throw new ServicesPlatformException(e);
        }
    }
        
    /**
     * Gets Table Row Documents as a Sorted List where index = row number;
     * 
     * @param pTableHandler the table IBusinessObjectHandler
     * @param pAppUid the app uid
     * @param pFKey the FKey of the table we're sorting
     * @return a list of document UNIDS, used to recreate the BO.
     */
    public static ArrayList<String> getOrderedTableRowUnidsFromDB(IBusinessObjectHandler pTableHandler, String pAppUid, String pFKey) {
        final ArrayList<String> docUnidList = new ArrayList<String>();
        final Database db = getDeployedDatabase(pAppUid);
        View view = null;
        try {
            TreeMap<Integer,String> tempResults = new TreeMap<Integer,String>();
            final String tableForm = pTableHandler.getFormName();
            view = db.getView(tableForm);
            view.setAutoUpdate(false);
            // The navigator covers only the view entries in the category pFKey.
            ViewNavigator navigator = view.createViewNavFromCategory(pFKey);
            
            ViewEntry entry = navigator.getFirst();
            while (entry != null) {
                // The next entry is fetched before the current one is recycled, since navigation
                // cannot continue from a recycled entry.
                ViewEntry nextEntry = navigator.getNext();
            	Document document = entry.getDocument();
            	if(document != null) {
            		Item i = document.getFirstItem("$VoltTableRowNum");
            		Integer rowNumber = new Integer(-1);
            		// Only a numeric item yields a row number; any other type leaves
            		// the row at -1.
            		if(i != null && i.getType() == Item.NUMBERS)  {
            			rowNumber = i.getValueInteger();
            		}
            		NSFUtils.safeRecycle(i);
            		// The TreeMap is keyed by row number, so a later document with the same row
            		// number replaces the earlier one.
            		tempResults.put(rowNumber, document.getUniversalID());
            		NSFUtils.safeRecycle(document);
            	}
            	entry.recycle();
            	entry = nextEntry;
            }
            
            // Reading keys 0 to size-1 puts each row's UNID at the index of its row number. For
            // example, rows 0, 1 and 2 give a three-element list in that order.
            for(int x = 0; x < tempResults.size(); x++) {
            	docUnidList.add(tempResults.get(x));
            }
            
        } catch (NotesException ex) {
            throw new ServicesPlatformException(ex);
        } finally {
            NSFUtils.safeRecycle(view);
        }

        return docUnidList;
    }

    public static String getDocumentUnidByRecordUid(String pAppId, String pFormName, String pRecordUid) {
    	// Uses the same cache-then-view lookup as getDocumentByRecordUid but returns only the
    	// UNID, or null when the record is not found.
    	DUnidCache cache = DUnidCache.get();
		String unid = cache.getUnid(pAppId, pRecordUid);
		if (StringUtils.isBlank(unid)) {
			Database db = getDeployedDatabase(pAppId);
			View view = null;
			Document document = null;
			// Resets unid so that a blank cached value ends up as null when the view search finds
			// nothing.
			unid = null;
			try {
				view = db.getView(pFormName);
				view.refresh();
				view.setAutoUpdate(false);
				view.resortView("uid");
				ViewEntry entry = view.getEntryByKey(pRecordUid, true);
				if (entry != null) {
					document = entry.getDocument();
					if (document != null) {
						cache.addUnid(pAppId, pRecordUid, document.getUniversalID());
						unid = document.getUniversalID();
					}
				}
			} catch (NotesException e) {
				throw new ServicesPlatformException(e);
			} finally {
				NSFUtils.safeRecycle(view);
			}
		}
		return unid;
    }
    
	public static void storeBo(String pKey, Map<String, Object> pBo, boolean pRestoreMissing) {
		// Stored under BUSOBJ:<key> until the request completes. With pRestoreMissing, the copy
		// from updateBoForSessionDurationStorage is stored instead; that copy reads the object
		// previously stored under the same key before this call replaces it.
		String key = "BUSOBJ:" + pKey;
		sLog.finest("Storing Business Object UID:" + pKey + " on ThreadLocal.");

		if (pRestoreMissing) {
			ThreadLocalStorage.setThreadLocal(key, updateBoForSessionDurationStorage(pKey, pBo), null,
					new Integer[] { ThreadLocalStorage.ON_REQUEST_COMPLETE });
		} else {
			ThreadLocalStorage.setThreadLocal(key, pBo, null,
					new Integer[] { ThreadLocalStorage.ON_REQUEST_COMPLETE });
		}
	}

	public static Map<String, Object> retrieveBo(String pKey) {
		String key = "BUSOBJ:" + pKey;
		// Null when nothing was stored under this key during the current request.
		Map<String, Object> returnBo = (Map<String, Object>) ThreadLocalStorage.getThreadLocal(key, Map.class);
		return returnBo;
	}
	
	/**
     * 	Insure that the updater_* fields contain the properties of the current User.
     *  Enables Caller to selectively update subsets of a BO. 
     * 
     * @param pKey the business object key
     * @param pBo the business object
     * @return a copy of the business object prepared for storage
     */
    private static Map<String, Object> updateBoForSessionDurationStorage(String pKey, Map<String, Object> pBo) {
    	// Works on a shallow copy of the map, so the caller's map keeps its entries.
    	Map<String, Object> returnBo = new HashMap<String, Object>();
    	returnBo.putAll(pBo);
    	
    	// Tweak attribute value to reflect current user
        if (returnBo.containsKey("_reserved")) {
            returnBo.remove("_reserved");
        } 
        
    	// getCurrentUser must return a DUser, or this cast throws ClassCastException. The updater
    	// fields are always overwritten with the current user's details.
    	DUser dUser = (DUser) DUserUtils.getCurrentUser();
        String cnName = dUser.getLoginId();
    	returnBo.put("updater_email", dUser.getEmail());
    	returnBo.put("updater_uri", null);
    	returnBo.put("updater_name", DUserUtils.abbreviateName(null, cnName)); 
    	returnBo.put("updater_login", dUser.getLoginId());
    	returnBo.put("updater_org", null);
    	
    	// Override defaults with any previous fields not marked as dirty. (Allow update of individual fields)
    	String[] metaFields = new String[] {  
    			"key", // The Lotus Notes NoteID/documentID. 
    			"author_login", // author login
    			
    			"author_uri",  // unsupported
    			"author_org", // unsupported
    			"draft_ownerid",
    
    			"applicationUID",
    			"formUID",
    			"creation_time"
    			};
    	
    	// Drop the supplied creation time so that a previously stored value is used
    	if(returnBo.containsKey("creation_time")){
    		returnBo.remove("creation_time");
    	}
    	// Each meta field that is absent or empty in the new map is taken from the previous
    	// object. creation_time was just removed, so it always comes from there when present. A
    	// non-String value under a listed key in the new map throws ClassCastException.
    	Map<String, Object> previousSelectedBo = retrieveBo(pKey);
    	if (previousSelectedBo != null) {	
    		for (String key : metaFields) {
    			if (!returnBo.containsKey(key) || StringUtils.isEmpty((String)returnBo.get(key))) {
        			if (previousSelectedBo.containsKey(key)) {
            			returnBo.put(key, previousSelectedBo.get(key));
        			}
    			}
    		}
    	}
    	
    	return returnBo;
    }
    
	/**
	 * Calculate and update parentID for all document attachments belonging to a document.
	 * 
	 * @param pApplicationDb the application database
	 * @param pAttachmentIds map of attachment document UNIDs to file UUIDs
	 * @param pParentDocUNID the parent document UNID
	 * @param pDraftDocUNID the draft document UNID
	 */
	 public static void updateAllAttachmentsStatus_Elevated(Database pApplicationDb, Map<String, String> pAttachmentIds, String pParentDocUNID, String pDraftDocUNID) {
	        Session eSession = null;
	        Database eDb = null;
	        Document eMainDocument = null;
	        View eView = null;
	        DocumentCollection eFileCollection = null;
	        DocumentCollection eDraftFileCollection = null;
	        
	        try {
	            // get elevated session
	            eSession = NSFUtils.getElevatedSession();
	            // setConvertMime(false) keeps MIME content from being converted to rich text while
	            // documents are read and saved.
	            eSession.setConvertMime(false);
	            eDb = eSession.getDatabase(null, pApplicationDb.getFilePath(), false);
	            // setDelayUpdates(true) lets the saves below be batched instead of written
	            // synchronously.
	            eDb.setDelayUpdates(true);
	            
	            eView = eDb.getView("(filesByParentUnid)");
	            if (null == eView) {
	            	// A missing view is an error only when attachments were claimed; with none
	            	// claimed, there is nothing to relink.
	            	if (pAttachmentIds.size() > 0) {
	            		throw new ServicesPlatformException(Messages.DAppUtils_NON_CLF_CannotOpenView, new Object[] { "(filesByParentUnid)", eDb.getFilePath() });
	            	}
	            	return;
	            }
	            eView.refresh();
	            eView.setAutoUpdate(false);
	            eMainDocument = NSFUtils.safeGetDocByUnid(eDb,pParentDocUNID);	            
	            
	            eFileCollection = eView.getAllDocumentsByKey(pParentDocUNID);
	            String eMainDocUid = NSFUtils.getDocItemString(eMainDocument, "uid");
            	
	            // The draft's files are gathered only when a draft UNID is given that differs from
	            // the parent UNID.
	            if((!StringUtils.isEmpty(pDraftDocUNID)) && (!pDraftDocUNID.contentEquals(pParentDocUNID))){
		            eDraftFileCollection = eView.getAllDocumentsByKey(pDraftDocUNID);
	            }
	            
	            // combine both Docs and Draft Docs into single array for identical treatment
	            DocumentCollection[] fileCollections = new DocumentCollection[2];
	            fileCollections[0] = eFileCollection;
	            fileCollections[1] = eDraftFileCollection;
	            
	            
	            // Records the UNIDs visited, so the later pass over pAttachmentIds handles only
	            // claimed files found under neither the parent nor the draft.
	            ArrayList<String> seenFileDocUnids = new ArrayList<String>();
	            
	            // Process both arrays
	            for (int x = 0; x <= 1; x++) {
	            	if ((fileCollections[x] == null) || (fileCollections[x].getCount() <= 0)) {
	            		continue; // only process Fetched DocCollections that contain Docs
	            	}
	            
	            	Document eFileDoc = fileCollections[x].getFirstDocument();
	            	while (eFileDoc != null) {
	            		Document nextDoc = fileCollections[x].getNextDocument(eFileDoc);
	            		String eFileDocUnid = eFileDoc.getUniversalID();
	            		
	            		seenFileDocUnids.add(eFileDocUnid);
	            		// A claimed file is brought in line with the parent: all four link items
	            		// are rewritten if any one of them differs. The file is saved when that
	            		// happened or when the access-control copy changed something.
	            		if (pAttachmentIds.containsKey(eFileDocUnid)) { 
	            			boolean needsUpdate = false;
	            			String currentParentIdField = NSFUtils.getDocItemString(eFileDoc, "parentID");
	            			String currentParentUUIDField =  NSFUtils.getDocItemString(eFileDoc, "ParentUnid");
	            			String currentFormUUIDField = NSFUtils.getDocItemString(eFileDoc, "FormUuid");
	            			String currentRecordUIDField = NSFUtils.getDocItemString(eFileDoc, "uid");
	            			
	            			// update belongs to our 'main' doc, so set parent UNID
	            			if ((!currentParentIdField.contentEquals(pParentDocUNID))
	            			  ||(!currentParentUUIDField.contentEquals(pParentDocUNID))
	            			  ||(!currentFormUUIDField.contentEquals(pParentDocUNID))
	            			  ||(!currentRecordUIDField.contentEquals(eMainDocUid))
	            			) {
	            				needsUpdate = true;
                            	eFileDoc.replaceItemValue("parentID", pParentDocUNID);
                            	eFileDoc.replaceItemValue("ParentUnid", pParentDocUNID);
                            	eFileDoc.replaceItemValue("FormUuid",pParentDocUNID);
                            	eFileDoc.replaceItemValue("uid",eMainDocUid);
	            			}
	            			// Copy access controls maps from main record to child record,
	            			// saving if they changed or the parent fields were updated
	                		if (DAppAccessUtils.copyAccessControlsFromMainToChildRecord(eFileDoc, eMainDocument) || needsUpdate) {
	                			eFileDoc.save();
	                		}
	            		} else {
	            			// Attachment is not listed as ours; unlink it - remove parent UNID
	            			// so it can be claimed as an unlinked attachment.
	            			eFileDoc.removeItem("ParentUnid");
	            			eFileDoc.removeItem("FormUuid");	            			
	            			eFileDoc.save();
	            		}
	               		            		
	            		NSFUtils.safeRecycle(eFileDoc);
	            		eFileDoc = nextDoc;
	            	} // fetch next
            	} // then process next doc collection
	            
	            // Is there an attachment in our Collection that we don't own? (not found in attachmentDoccollection.)
	            Iterator i = pAttachmentIds.keySet().iterator();
				// Second pass over claimed UNIDs that were not visited above. A missing document
				// is an error, and one whose parent document points elsewhere is skipped and
				// logged. Otherwise its Uuid, when set, must equal the claimed file UUID, and the
				// document is linked to the parent and saved.
				while (i.hasNext()) {
					String claimedAttachmentUnid = (String) i.next();
					if (!seenFileDocUnids.contains(claimedAttachmentUnid)) {
		            	Document eFileDoc = NSFUtils.safeGetDocByUnid(eDb, claimedAttachmentUnid);
		            	if (eFileDoc == null) {
	            			throw new ServicesPlatformException(Messages.DAttachmentData_NON_CLF_MissingAttachment, new Object[] { claimedAttachmentUnid });
		            	}
	            		boolean skipNotOurs = false;
	            		String foundDocParentUnid = eFileDoc.getParentDocumentUNID();
	            		// if attachment is linked and does NOT point to either this parent or its child then it is not
	            		// belonging to this document and we should skip it.
	            		if (!StringUtils.isBlank(foundDocParentUnid)) {
	            			if (!foundDocParentUnid.equals(pParentDocUNID) && !foundDocParentUnid.equals(pDraftDocUNID)) {
		            			skipNotOurs = true;
		            			sLog.debug("Skipping attachment with DBID: " + claimedAttachmentUnid + ". Referenced file is owned by another parent document.");
	            			}
	            		}
	            		if (!skipNotOurs) { // Attachment seems to be either claimable or our own. Proceed
		            		String foundDocUUID = NSFUtils.getDocItemString(eFileDoc, "Uuid");
		            		String claimedFileUUID = pAttachmentIds.get(claimedAttachmentUnid);
		            		if (!StringUtils.isBlank(foundDocUUID)) {
		            			if (!claimedFileUUID.contentEquals(foundDocUUID)) {
			            			throw new ServicesPlatformException(Messages.DominoServiceTransport_CLFNI3009E_InvalidOperation);
		            			}
		            		}			            		
                        	eFileDoc.replaceItemValue("parentID", pParentDocUNID);
                        	eFileDoc.replaceItemValue("ParentUnid",pParentDocUNID);
                        	eFileDoc.replaceItemValue("FormUuid", pParentDocUNID);
                        	eFileDoc.replaceItemValue("uid",eMainDocUid);
                    		DAppAccessUtils.copyAccessControlsFromMainToChildRecord(eFileDoc, eMainDocument);
                    		eFileDoc.save();
            	    		NSFUtils.safeRecycle(eFileDoc);
	            		}
	            	} // do not process known attachments
	            }  // check all known doc UNIDS
	        } catch (Exception e) {
	            // Every exception, including a ServicesPlatformException thrown above, is wrapped
	            // again before it leaves the method.
	            throw new ServicesPlatformException(e);
	        } finally {
				NSFUtils.safeRecycle(eMainDocument);
				NSFUtils.safeRecycle(eDraftFileCollection);
				NSFUtils.safeRecycle(eFileCollection);
				NSFUtils.safeRecycle(eView);
				NSFUtils.safeRecycle(eDb);
				NSFUtils.safeRecycle(eSession);
	        }
	    }
	
	private static List<Map<String,Object>> attachmentDocCollectionToMap(DocumentCollection pCol, boolean pMatchCurrentUser)  throws NotesException  {
		List<Map<String,Object>> resultList = new ArrayList<Map<String,Object>>();
		// The effective user is taken from the session of the collection's database.
		String currentUser = pCol.getParent().getParent().getEffectiveUserName();  
		
		if (pCol.getCount() > 0){
			Document doc = pCol.getFirstDocument();
			while (doc != null) {
				// The next document is fetched and the items are read before the current document
				// is recycled. The filters below then work only on the copied strings.
				Document nextDoc = pCol.getNextDocument(doc);
				String fileName = NSFUtils.getDocItemString(doc, "FileName");
				String fileUUID = NSFUtils.getDocItemString(doc, "Uuid");
				String fileDBID = doc.getUniversalID();
				String createdBy = NSFUtils.getDocItemString(doc, "createdBy");
				NSFUtils.safeRecycle(doc);
				doc = nextDoc;
				
				if (pMatchCurrentUser) {
					// With pMatchCurrentUser, only files whose createdBy matches the effective
					// user are kept.
					if (!(DUserUtils.matchingNotesNames(currentUser, createdBy, true))) {
						continue;
					}
				}
				// Files with no Uuid or no FileName are left out of the list.
				if (!(StringUtils.isNotEmpty(fileUUID))) {
					continue;
				}
				if (!StringUtils.isNotEmpty(fileName)) {
					continue;
				}
				// Stored MIME-encoded by DAttachmentData.createAttachment, listed decoded
				try {
					fileName = MimeUtility.decodeText(fileName);
				} catch (UnsupportedEncodingException e) {
					throw new ServicesPlatformException(Messages.DAttachmentData_CLFNI3050E_FailedToDecodeAttachmentFileName, new Object[] {fileName});
				}
				Map<String,Object> fileMap = new HashMap<String,Object>();
				fileMap.put("id",fileDBID);
				fileMap.put("fileName",fileName);
				fileMap.put("uid",fileUUID);				

				resultList.add(fileMap);
			} // End Doc Iteration 
		} // End No Doc Case
		return resultList;
	}

	public static List<Map<String, Object>> getAvailableAttachmentList(String pAppId, String pFormId, String pRecordId) {
		List<Map<String,Object>> resultList = new ArrayList<Map<String,Object>>();
		
		// Returns the record's own files first, when pRecordId resolves to a document, and then
		// the files under the empty key.
		Database db = DCRUDUtils.getDeployedDatabase(pAppId);
		View view = null;
		try {
			view = db.getView("(filesByParentUnid)");
			// Refreshes the view so that files linked or unlinked earlier in the request show up
			// in both lookups.
			view.refresh();
			if (StringUtils.isNotEmpty(pRecordId)) {
				String parentDocUnid = DCRUDUtils.getDocumentUnidByRecordUid(pAppId, pFormId, pRecordId);
				if (StringUtils.isNotEmpty(parentDocUnid)) {
					final DocumentCollection col = view.getAllDocumentsByKey(parentDocUnid, true);
					resultList.addAll(attachmentDocCollectionToMap(col, false));
					NSFUtils.safeRecycle(col);					
				}
			}
			
			// The empty-key lookup uses an exact match and is filtered to the current user's
			// files, while the record's own files are listed without that filter.
			final DocumentCollection col = view.getAllDocumentsByKey("", true);
			resultList.addAll(attachmentDocCollectionToMap(col, true));
			NSFUtils.safeRecycle(col);		
		} catch (NotesException e) {
			throw new ServicesPlatformException(e);
		} finally {
			NSFUtils.safeRecycle(view);
		}
		return resultList;
	}
    
}
