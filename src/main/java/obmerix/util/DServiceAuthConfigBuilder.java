/*
 * Builds the service authorization JSON from the service description documents in a config
 * database. createServiceAuthJson walks the view and parses each document's XML to get a service
 * id. For each document with an id, serviceAuthItemDataToJson calls buildAuthArrays, which sorts
 * the discover and invoke entries into users, groups and special lists. It does this by asking
 * getAccessUserType to look each name up in the directory. The lists travel between these methods
 * through instance fields, so one record must be finished before the next buildAuthArrays call
 * replaces them.
 */
package obmerix.util;

import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.ServiceDescriptionBuilderUtils;
import com.ibm.form.nitro.util.JSONUtils;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.framework.i18n.LocalizedStringFormat;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;
import com.ibm.json.saj.JSONValue;
import com.ibm.json.saj.JSONValueBuilder;

import obmerix.impl.nl.Messages;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Directory;
import lotus.domino.DirectoryNavigator;
import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;
import lotus.domino.Session;
import lotus.domino.View;

import org.apache.commons.lang.StringUtils;

public class DServiceAuthConfigBuilder {
	private static Log sLog = LogFactory.getLog(DServiceAuthConfigBuilder.class);
	
	/**
	 * Working lists filled by buildAuthArrays and placed directly into one service's record; each
	 * call creates new lists, so earlier records keep theirs.
	 */
	private List<String> discAuthUsers;
	private List<String> discAuthGroups;
	private List<String> discAuthSpecial;
	private List<String> invokeAuthUsers;
	private List<String> invokeAuthGroups;
	private List<String> invokeAuthSpecial;
	
	/**
	 * Enum for type of service user entry: User, Group, Server, or Unknown
	 */
	enum SVC_ACCESS_ENTRY_TYPE {
		/**
		 * Only GROUP changes where an entry is filed; USER, SERVER and UNKNOWN entries all go to
		 * the users list.
		 */
		USER, GROUP, SERVER, UNKNOWN
	}
	
	/**
	 * Create the json document for service authorizations
	 * The service authorizations are stored in the service definition documents in the config
	 * database. The associated json key-value pairs are of the form
	 * {"serviceAuthorizations":[authRecord0,authRecord1,...]}
	 * Each authRecord lists the discover and invoke users, groups and special entries of one service.
	 * 
	 * @param pConfigDb	database holding the service description documents
	 * @return		json document for service authorizations 
	 */
	public String createServiceAuthJson(Database pConfigDb) {
		String authJson=null;
		View view=null;
		try {
			view = pConfigDb.getView("All Service Descriptions");
			if (view == null)
				throw new ServicesPlatformException(Messages.DAppUtils_NON_CLF_CannotOpenView, new Object[] { "All Service Descriptions", pConfigDb.getFilePath() });
			view.refresh();
			Map<String, Object> result = new HashMap<String, Object>();
	        List<Map<String, Object>> authsList = new ArrayList<Map<String, Object>>();
	        result.put ("serviceAuthorizations", authsList);
			// The next document is fetched before the current one is recycled, because a recycled
			// document can no longer be used to move through the view.
			for (Document doc= view.getFirstDocument(); doc != null; ) {
			    Document nextDoc= view.getNextDocument(doc);
			    String svcId = null;
			    String svcName = NSFUtils.getDocItemString(doc, "name").trim();
			    String svcDesc = NSFUtils.getDocItemString(doc, "description").trim();
			    Vector svcDiscUsers = NSFUtils.safeGetItemValues(doc, "discover_users");
			    Vector svcDiscSpecial = NSFUtils.safeGetItemValues(doc, "discover_special");
			    Vector svcInvokeUsers = NSFUtils.safeGetItemValues(doc, "invoke_users");
			    Vector svcInvokeSpecial = NSFUtils.safeGetItemValues(doc, "invoke_special");

			    // the XML field may be stored as Rich Text in some svc descriptions.
			    String serviceXML = null;
				// Rich text items need getUnformattedText to yield their plain content, while
				// other item types are read as a string.
				Item item = doc.getFirstItem( "XML" );
				if( item != null && item.getType() == Item.RICHTEXT )
				  serviceXML = ((RichTextItem)item).getUnformattedText();
				else
					serviceXML = NSFUtils.getDocItemString(doc, "XML");
				if (StringUtils.isNotBlank(serviceXML)) {
					Reader sr = null;
					try {
						sr = new StringReader (serviceXML);
						// Only the service id is taken from the parsed description; a parse
						// failure is logged as a warning and leaves svcId null, which drops this
						// document from the output.
						IServiceDescription sd = ServiceDescriptionBuilderUtils.getServiceDescriptionBuilderFactory().newDescriptionBuilder().parse (sr);
						svcId = sd.getId();
					} catch (Exception e) {
						sLog.warn(LocalizedStringFormat.bind(Messages.DServiceAuthConfigBuilder_CLFNI3047W_InvalidServiceDescription, svcName ), e);
					} finally {
						if (sr != null)
							sr.close();
					}	
				}
			    // only add if doc has svc description
			    if (StringUtils.isNotBlank(svcId))  
			    			serviceAuthItemDataToJson(svcId, svcName, svcDesc, svcDiscUsers, svcDiscSpecial, svcInvokeUsers, svcInvokeSpecial, authsList);
			    doc.recycle();
			    doc= nextDoc;
			}

			JSONValueBuilder jsonBuilder = new JSONValueBuilder ();
			// The result map holds one key, so the output has the form
			// {"serviceAuthorizations":[...]}, and a view with no usable documents gives an empty
			// array.
			JSONUtils.convertObjectToJSON (jsonBuilder, result, null, false, false);
			JSONValue	jsonValue = jsonBuilder.getValue();
			authJson = com.ibm.freedom.common.utils.JSONUtils.toString(jsonValue);
			sLog.debug(authJson);
		} catch (Exception e ) {
			// Every exception, including the ServicesPlatformException for a missing view, is
			// wrapped in a new ServicesPlatformException here.
			throw new ServicesPlatformException(e);
		} finally {
			NSFUtils.safeRecycle(view);
		}
		return authJson;
	}

	/**
	 * Build the sevice auth records in the json 
	 */
	private void serviceAuthItemDataToJson(String pSvcId, String pSvcName, String pSvcDesc, Vector<?> pSvcDescUsers, Vector<?> pSvcDescSpecial,
																										Vector<?> pSvcInvokeUsers, Vector<?> pSvcInvokeSpecial, List<Map<String, Object>> pAuthsList) {
		buildAuthArrays(pSvcDescUsers, pSvcDescSpecial, pSvcInvokeUsers, pSvcInvokeSpecial);
		
        // TreeMap iterates its keys in sorted order: comment, discover, invoke, serviceIds.
        Map<String, Object> authMap = new TreeMap<String, Object>();
        pAuthsList.add (authMap);
        // A service named 'Lookup' with description 'Finds people' gets the comment 'Lookup: Finds
        // people'.
        authMap.put ("comment", pSvcName + ": " + pSvcDesc);
        List<String> serviceIds = new ArrayList<String>();
        authMap.put ("serviceIds", serviceIds);
        serviceIds.add (pSvcId);
        Map<String, Object> discoverMap = new TreeMap<String, Object>();
        authMap.put ("discover", discoverMap);
        discoverMap.put ("users", discAuthUsers);
        discoverMap.put ("groups", discAuthGroups);
        discoverMap.put ("special", discAuthSpecial);
        Map<String, Object> invokeMap = new TreeMap<String, Object>();
        authMap.put ("invoke", invokeMap);
        invokeMap.put ("users", invokeAuthUsers);
        invokeMap.put ("groups", invokeAuthGroups);
        invokeMap.put ("special", invokeAuthSpecial);
        return;
	}
	
	/**
	 * Each non-empty trimmed discover or invoke entry costs up to three directory lookups, and
	 * every name is stored in its canonical form.
	 */
	private void buildAuthArrays(Vector<?> pSvcDescUsers, Vector<?> pSvcDescSpecial, Vector<?> pSvcInvokeUsers, Vector<?> pSvcInvokeSpecial) {
		discAuthUsers = new ArrayList<String>();
		discAuthGroups = new ArrayList<String>();
		discAuthSpecial = new ArrayList<String>();
		invokeAuthUsers = new ArrayList<String>();
		invokeAuthGroups = new ArrayList<String>();
		invokeAuthSpecial = new ArrayList<String>();
		
		for ( Object descUser : pSvcDescUsers) {
			String entryString = ((String) descUser).trim();
        	if ( StringUtils.isNotEmpty(entryString) ) {
        		if (getAccessUserType(entryString) == SVC_ACCESS_ENTRY_TYPE.GROUP )
        			discAuthGroups.add(DUserUtils.getCannonicalVersionOfName(entryString));
        		else 
        			discAuthUsers.add(DUserUtils.getCannonicalVersionOfName(entryString));
        	}
		}
		
		for ( Object invokeUser : pSvcInvokeUsers) {
			String entryString = ((String) invokeUser).trim();
        	if ( StringUtils.isNotEmpty(entryString) ) {
        		if (getAccessUserType(entryString) == SVC_ACCESS_ENTRY_TYPE.GROUP )
        			invokeAuthGroups.add(DUserUtils.getCannonicalVersionOfName(entryString));
        		else 
        			invokeAuthUsers.add(DUserUtils.getCannonicalVersionOfName(entryString));
        	}
		}
		
		// Special entries are only lower-cased; they are not trimmed, not filtered for empty
		// values and not looked up in the directory.
		for ( Object descSpecial : pSvcDescSpecial) {
			discAuthSpecial.add(((String) descSpecial).toLowerCase());
		}
		
		for ( Object invSpecial : pSvcInvokeSpecial) {
			invokeAuthSpecial.add(((String) invSpecial).toLowerCase());
		}
	}
	
	/**
	 * Determine the type of user entry. This is to check if the service entry user is a User,Group, or Server
	 */
	private SVC_ACCESS_ENTRY_TYPE getAccessUserType(String pName ) {
		SVC_ACCESS_ENTRY_TYPE result = SVC_ACCESS_ENTRY_TYPE.UNKNOWN;
		Directory dir = null;
		DirectoryNavigator dNav = null;
		try {
	      Session session = NSFUtils.getSession(true);

	      Vector<String> returnStrings = new Vector<String>();
	      Vector<String> searchStrings = new Vector<String>();

	      dir = session.getDirectory(null);
	      // With search-all set, lookups are not limited to the first directory.
	      dir.setSearchAllDirectories(true);

	      String dirSearchIndexView = null;
	      
	      searchStrings.add(pName.trim());

	      // Only whether a match exists is used; the requested form item is never read.
	      returnStrings.add("form");

	      // look in Groups
	      dirSearchIndexView = "Groups";
	      // Views are tried in the order Groups, ($Users), ($ServersLookup), and the first match
	      // wins, so a name found as both group and user is classed GROUP.
	      dNav = dir.lookupNames(dirSearchIndexView, searchStrings, returnStrings, false);
	      dNav.findFirstMatch();

	      if ( dNav.isMatchLocated() )
	    	  result = SVC_ACCESS_ENTRY_TYPE.GROUP;
	      // Each navigator is recycled before dNav is reassigned, and the finally block covers a
	      // failure in the middle of a lookup.
	      NSFUtils.safeRecycle(dNav);

	      if (result == SVC_ACCESS_ENTRY_TYPE.UNKNOWN) {
		      // look in $USERS
		      dirSearchIndexView = "($Users)";
		      dNav = dir.lookupNames(dirSearchIndexView, searchStrings, returnStrings, false);
		      dNav.findFirstMatch();
	
		      if ( dNav.isMatchLocated() )
	    	  result	= SVC_ACCESS_ENTRY_TYPE.USER;
		      NSFUtils.safeRecycle(dNav);
	      }
	      
	      if (result == SVC_ACCESS_ENTRY_TYPE.UNKNOWN) {
		      // look in $SERVERS
		      dirSearchIndexView = "($ServersLookup)";
		      dNav = dir.lookupNames(dirSearchIndexView, searchStrings, returnStrings, false);
		      dNav.findFirstMatch();
	
		      if ( dNav.isMatchLocated() )
	    	  		result = SVC_ACCESS_ENTRY_TYPE.SERVER;
		      NSFUtils.safeRecycle(dNav);
	      }
		} catch (NotesException e) {
			throw new ServicesPlatformException(e);
		} finally {
	 		NSFUtils.safeRecycle(dNav);
	 		NSFUtils.safeRecycle(dir);
		}
		// An unresolved name is not an error; buildAuthArrays files it as a user.
		if (result == SVC_ACCESS_ENTRY_TYPE.UNKNOWN)
			sLog.debug( "Cannot resolve name to a known user, group, or server: " + pName );
		return result;		
	}
}
