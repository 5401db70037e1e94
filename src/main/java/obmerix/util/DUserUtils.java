package obmerix.util;

import com.ibm.form.nitro.datastore.model.IGroup;
import com.ibm.form.nitro.datastore.model.IMember;
import com.ibm.form.nitro.datastore.model.IUser;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.form.nitro.service.model.members.ExternalResultSet;
import com.ibm.form.nitro.service.model.members.IExternalMember;
import com.ibm.form.nitro.service.model.members.IExternalMemberProperty;
import com.ibm.form.nitro.service.model.members.IExternalMemberType;
import com.ibm.form.nitro.service.model.members.IMemberManager;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.Activator;
import obmerix.impl.datastore.DAppUtils;
import obmerix.impl.datastore.DGroup;
import obmerix.impl.datastore.DUser;
import obmerix.impl.members.DMember;
import obmerix.impl.members.DMemberGroup;
import obmerix.impl.members.DMemberManager;
import obmerix.impl.members.DMemberUser;
import obmerix.impl.nl.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import lotus.domino.ACL;
import lotus.domino.Database;
import lotus.domino.Directory;
import lotus.domino.DirectoryNavigator;
import lotus.domino.Name;
import lotus.domino.NotesException;
import lotus.domino.Session;

import org.apache.commons.lang.StringUtils;

public class DUserUtils {

    public static final String ANONYMOUS_USER_UID = "1";
    
    private static final Log sLog = LogFactory.getLog(DUserUtils.class);
    
    public static boolean sIsTestMode = false;
    
	/**
	 * Returns the role bit set of the user: 1 (user), 2 (admin), 4 (developer-user), 8 (apps manager).
	 * The anonymous user gets 1 or 0 depending on the anonymous access setting.
	 */
	public static Integer getRoleBitSet(String pLoginId) {

        // The anonymous user skips the ACL lookup entirely. It gets only the user bit when
        // anonymous blocking is "disabled", and otherwise no role.
        if ("Anonymous Guest User".equalsIgnoreCase(pLoginId)) {
            if (RootModelImpl.sConfig.getBlockAnonAccess().equals("disabled")) {
            	return 1;
            } else {
            	return 0;
            }
        }

		Integer roleBitSet = null;
		
		boolean admUsr = false;
		boolean devUsr = false;
		boolean supUsr = false;
		
		// The user is not anonymous.
		boolean useUser = true;
		
		try {
			Database builder = DAppUtils.getBuilderDatabaseFromThreadCache();
			if (builder != null) {
				
				if (!builder.isOpen()) {
					builder.open();
				}
				if (builder.isOpen()) {
					
					Vector userRoles = builder.queryAccessRoles( pLoginId );
		            if (userRoles.contains("[LeapAdmin]")) {
		    			admUsr = true;
		            }
					// An apps manager also gets the developer bit and skips the access-level
					// check. Admin is checked on its own and can combine with either path.
					if (userRoles.contains("[VoltAppsManager]")) {
						supUsr = true;
						devUsr = true;
					} else {
						int accessLevel = builder.queryAccess( pLoginId );
						// Developer needs access level 4 or higher (Editor and above) plus the
						// delete privilege.
						if (accessLevel >= ACL.LEVEL_EDITOR) {
							boolean deleteAuth = (builder.queryAccessPrivileges( pLoginId ) & ACL.PRIV_DELETE_DOCS) > 0;
							if (deleteAuth) {
								devUsr = true;
							} else {
								String message = MessageFormat.format(Messages.DUserUtils_NON_CLF_NoDeletePrivilege.toString(), new Object[] {pLoginId});
								sLog.warn(message);
							}						
						}
					}
				}
			}
		} catch (NotesException e) {
			// Error 4060 is swallowed, leaving the user with just the user bit (1). Any other
			// Notes error is rethrown.
			checkIfNoAccess (e);
		}
		
		// For example, an admin who is also a developer gets 1|2|4 = 7. Bit 1 is always set for
		// non-anonymous users.
		roleBitSet =  (useUser ? 1 : 0) | (admUsr ? 2 : 0) | (devUsr ? 4 : 0) | (supUsr ? 8 : 0);
		return roleBitSet;
	}

	private static void checkIfNoAccess(NotesException e) {
		
		// Error 4060 (no access) is ignored, anything else is rethrown
		if (e.id != 4060 ) {
			throw new ServicesPlatformException(e);

		}
	}
	
	public static String convertLoginIdToDominoName(String pLoginId) {
		boolean isAnon = "Anonymous Guest User".equalsIgnoreCase(pLoginId);
		return (isAnon ? "Anonymous" : pLoginId);
	}
	
	public static String convertDominoNameToLeapLoginId(String pDominoName) {
		boolean isAnon = "Anonymous".equalsIgnoreCase(pDominoName);
		return (isAnon ? "Anonymous Guest User" : pDominoName);
	}

	public static String convertLeapUserUidToDominoName(String pUid) {
		// Throws NullPointerException for null. Any "/" in a Domino name is stored as "__" in the
		// uid, and this call reverses that.
		boolean isAnon = pUid.equals(ANONYMOUS_USER_UID);
		return (isAnon ? "Anonymous" : pUid.replaceAll("__", "/"));
	}
	
	public static String convertDominoNameToLeapUserUid(String pDominoName) {
		boolean isAnon = pDominoName.equalsIgnoreCase("Anonymous");
		// For example, "CN=Ann/O=Acme" becomes "CN=Ann__O=Acme". The mapping cannot be reversed if
		// a name already contains "__".
		return (isAnon ? ANONYMOUS_USER_UID : pDominoName.replaceAll("/", "__"));
	}

	/**
	 * This method returns a LEAP IUser object for the given LEAP login id.
	 * 
	 * @param pLoginId the LEAP login id
	 */
	public static IUser createUserFromLoginId(String pLoginId) {
		IUser user;
		Session session = null;
		Name name = null;
		try {
			session = NSFUtils.getSession(true);
			name = session.createName(convertLoginIdToDominoName(pLoginId));
			user = createUserfromDominoName(name);
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
		finally {
			NSFUtils.safeRecycle(name);
		}
		return user;
	}
	
	/**
	 * This method returns a LEAP IUser object with the user data copied from the domino constructed Name object.
	 * 
	 * @param pDominoName the domino Name (note all domino names should contain a hierarchical component)
	 */
	public static IUser createUserfromDominoName(Name pDominoName) throws NotesException  {
		IUser user = new DUser();
		user.setDisplayName(pDominoName.getCommon());
		user.setEmail(deriveEmailAddress(pDominoName, null));
		user.setLoginId(convertDominoNameToLeapLoginId(pDominoName.getCanonical()));
		user.setUserId(convertDominoNameToLeapUserUid(pDominoName.getCanonical()));
		return user;
	}
	
	/**
	 * This method attempts to return the "real" email address for the user based on the
	 * Internet Address field in Domino directories.
	 * 
	 * @param pDominoName the domino Name of the user
	 * @param pInternetAddress an already known address, or null to look it up
	 */
	public static String deriveEmailAddress(Name pDominoName, String pInternetAddress) throws NotesException  {

		// With Internet mail turned off, the abbreviated name is returned and the cache is left
		// untouched.
		if (!RootModelImpl.sConfig.isUseDominoInternetMail()) {
			return pDominoName.getAbbreviated();
		}
		
		// First check email cache
        String returnValue = DUserEmailCache.get().getEmail(pDominoName.getCanonical());
        if (returnValue != null) {
            return returnValue;
        }

 		String addrFldName = "InternetAddress";
		Session session = NSFUtils.getSession(true);
		Vector<String> searchStrings = new Vector<>();
		searchStrings.add(pDominoName.getCanonical());
		Vector<String> returnStrings = new Vector<>();
		returnStrings.add(addrFldName);
		Directory dir = session.getDirectory(null);
		dir.setSearchAllDirectories(true);
		DirectoryNavigator dNav = null;
		try {

			if (pInternetAddress == null) {
				// An already known address skips the lookup. The lookup takes the first value of
				// the InternetAddress item of the first match only.
				dNav = dir.lookupNames("($Users)", searchStrings, returnStrings, true);
				if (dNav != null) {
					dNav.findFirstName();
					if (dNav.isNameLocated()) {
						if (dNav.findFirstMatch()) {
							Vector returnedItemValue = dNav.getFirstItemValue();
							String itemFieldName = dNav.getCurrentItem();
							if (returnedItemValue != null && returnedItemValue.size() > 0 && itemFieldName != null && itemFieldName.equalsIgnoreCase(addrFldName)) {
								returnValue = returnedItemValue.elementAt(0).toString();
							}
						}
					}
				}
			} else {
				returnValue = pInternetAddress;
			}
			
			// A missing address becomes either the abbreviated name or "", depending on
			// configuration. The cache is filled only after this, so it never stores null.
			if (StringUtils.isEmpty(returnValue)) {
				if (RootModelImpl.sConfig.isReturnUserIdForEmailWhenBlank()) {
					returnValue = pDominoName.getAbbreviated();
				} else {
					returnValue = "";
				}
			}
			
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
		finally {
			NSFUtils.safeRecycle(dNav);
			NSFUtils.safeRecycle(dir);
		}
        DUserEmailCache.get().addEmail(pDominoName.getCanonical(), returnValue);
		return returnValue;
	}

	/**
	 * This method returns a LEAP IUser object for the effective user of the current session.
	 */
	public static IUser getCurrentUser() {
		Session session = null;
		Name name = null;
		try {
			session = NSFUtils.getSession(true);
			String nameText = session.getEffectiveUserName();
			name = session.createName(nameText);
			IUser user = createUserfromDominoName(name);
			return user;
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
		finally {
			NSFUtils.safeRecycle(name);
		}
	}

	/**
	 * This method returns true if the LEAP userUId passed in is the same as the effective user of the current session.
	 */
	public static boolean isCurrentUser(String pLeapUserUId) {
		try {
			Session session = NSFUtils.getSession(true);
			String currentSessionUserId = session.getEffectiveUserName();
			return( pLeapUserUId.equalsIgnoreCase(convertDominoNameToLeapUserUid(currentSessionUserId)) );
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
	}

	/**
	 * This method accepts a LEAP userUId and returns the list of groups that the domino directory reports 
	 * that the user belongs to.  For the current user the groups are returned in canonical form.
	 */
	public static List<String> getCurrentUserGroups(String pLeapUserUId) {

		if (sIsTestMode) {
			return getCurrentUserGroupsForTest(pLeapUserUId);
		}

		List<String> groupNames = new ArrayList<String>();
		
		Session session = NSFUtils.getSession(true);
		
		// Only the current user's group list comes from the session. Others go through the
		// directory walk with a depth limit of 20.
		if (isCurrentUser(pLeapUserUId)) {
			
			try {

				Vector<Name> dominoGroupNames = session.getUserGroupNameList();
				for (Name dName : dominoGroupNames) {
					groupNames.add(dName.getCanonical());
					// Each Name is recycled right after its canonical form is copied, so the list
					// holds only strings.
					NSFUtils.safeRecycle(dName);
				}
				return groupNames;
				
			} catch (NotesException ex) {
				throw new ServicesPlatformException(ex);
			}
			
		} else {
			
			Vector<String> v;
			
			v = getGroups(pLeapUserUId, 20, false);
			groupNames.addAll(v);
			
			return groupNames;

		}
		
	}
	
	/**
	 * This method takes in a user ID to query the $ServerAccess field and returns a list of
	 * groups that comes out.  The max depth parameter can be used to limit the number of
	 * levels to search before stopping.  The user may be returned if it is in the list.
	 * 
	 * @param pUserId The userID to search for (can be the full or bit name)
	 * @param pMaxDepth the maximum number of levels to look for
	 * @param pReturnNameVariants if true the wildcard variants of the user name are included in the output
	 */
	public static Vector<String> getGroups(String pUserId, int pMaxDepth, boolean pReturnNameVariants) {
	    
        Vector<String> results = null;
        if (RootModelImpl.sConfig.isUseUserGroupsCache()) {
            results = DUserGroupsCache.get().getUserGroups(pUserId);
            if (results != null) {
                return results;
            }
        }
        
        // If the user is the current user then get the groups directly from the session and return
        if (isCurrentUser(pUserId)) {
            List<String> currentUserGroups = getCurrentUserGroups(pUserId);
            if (currentUserGroups != null) {
                results = new Vector<String>(currentUserGroups);
                if (RootModelImpl.sConfig.isUseUserGroupsCache()) {
                    DUserGroupsCache.get().addUserGroups(pUserId, results);
                }
                return results;
            }
        }

        Vector<String> sourceNames = new Vector<>();
		sourceNames.add(convertLeapUserUidToDominoName(pUserId));
		results = getGroups(sourceNames, pMaxDepth, 0, pReturnNameVariants, null);
        if (RootModelImpl.sConfig.isUseUserGroupsCache()) {
            DUserGroupsCache.get().addUserGroups(pUserId, results);
        }
		return results;
	}
	
	// Returns the groups that the LEAP userId belongs to in direct and rescursive
	private static Vector<String> getGroups(Vector<String> pStartList, int pMaxDepth, int pCurrentDepth, boolean pReturnNameVariants, Directory dir) {

		Vector<String> newEntries = new Vector<>();
		Vector<String> results = new Vector<>();

		// Depth is counted per call. The outermost call enters with 0 and sees 1 here, so only the
		// first level expands the user name into its wildcard variants.
		pCurrentDepth++;
		
		// The first level entry was a user (should be)
		// This loop is to add the full name and bit name forms to the new list
		// instead.  This allows us to make sure we return groups which belong
		// to either version.
		if (pCurrentDepth == 1) {
			Iterator i = pStartList.iterator();
			Vector<String> addOns = new Vector<>();
			while (i.hasNext()) {
				String s = i.next().toString();
				if (!s.isEmpty()) {
					// Get the variants of this entry
					// - assuming the entry is hierarchical (ie. non-client entry?)
					
					Vector<String> v = getNotesNameGroupEntryVariants(s);
					
					Iterator vi = v.iterator();
					while (vi.hasNext()) {
						String vs = vi.next().toString();
						if (!vs.isEmpty()) {
							if (pReturnNameVariants) {
								newEntries.add(vs);
							}
							// A variant is added only once, so the ($ServerAccess) lookup gets no
							// duplicate keys. pStartList is modified only after iteration, which
							// avoids a concurrent-modification failure.
							if (!pStartList.contains(vs)) {
								addOns.add(vs);
							}
						}
					}
				}
			}
			pStartList.addAll(addOns);
		}
		
		try {
			Session session = NSFUtils.getSession(true);
			if (dir == null) {
				dir = session.getDirectory(session.getServerName());
				dir.setSearchAllDirectories(true);
				dir.setGroupAuthorizationOnly(true);
				dir.setLimitMatches(true);
			} else if (pCurrentDepth == 1) {
				// If we have called back in here on the bottom
				// need to reset this or else the lookup below
				// will be truncated!
				pCurrentDepth++;
				pMaxDepth++;
			}
			
			Vector<String> returnStrings = new Vector<>();
			returnStrings.add("ListName");
			DirectoryNavigator dNav = dir.lookupNames("($ServerAccess)", pStartList, returnStrings, true);			

			long namesLoop;
			
			dNav.findFirstName();
			// The navigator walks one name per search key in the order given, so the loop runs
			// pStartList.size() times and advances with findNextName even when a key was not
			// located.
			for (namesLoop = 1; (namesLoop <= pStartList.size()); namesLoop++) {
				if (dNav.isNameLocated()) {
					dNav.findFirstMatch();
					while (dNav.isMatchLocated()) {
						String foundName = "";
						Vector v = dNav.getFirstItemValue();
						if (v.size() >= 1) {
							foundName = v.elementAt(0).toString();
							// Names already queued or already in the start list are skipped.
							// Without this a group cycle would feed the same names back into the
							// next level.
							if (!StringUtils.isBlank(foundName) && !newEntries.contains(foundName) && !pStartList.contains(foundName)) {
								newEntries.add(foundName);
							}
						}
						dNav.findNextMatch();
					}
				}
				dNav.findNextName();
			}
			
			// Each pass adds the current level's new entries to results and recurses on them; the
			// loop ends when a level finds nothing new or pCurrentDepth reaches pMaxDepth. With
			// pMaxDepth 20, at most 19 levels of nesting are followed below the start list.
			while ((newEntries.size() > 0) && (pCurrentDepth < pMaxDepth)) {
				Iterator i = newEntries.iterator();
				while (i.hasNext()) {
					String s = i.next().toString();
					if (!results.contains(s)) {
						results.add(s);
					}
				}
				newEntries = getGroups(newEntries, pMaxDepth, pCurrentDepth, pReturnNameVariants, dir);
				newEntries.removeAll(results);
				newEntries.removeAll(pStartList);
			}

			NSFUtils.safeRecycle(dNav);
			
		} catch (NotesException e) {
			// Setting the depth to 0 makes the decrement in finally give -1, so a failing nested
			// call never recycles the shared directory that outer frames still hold.
			pCurrentDepth = 0;
			throw new ServicesPlatformException(e);
		}
		finally {
			// The directory is recycled only when the count falls back to zero, which is the
			// outermost call. Recursive calls get the shared dir and must not recycle it, because
			// pCurrentDepth is passed by value and each frame decrements its own copy.
			if ((--pCurrentDepth) == 0) {
				NSFUtils.safeRecycle(dir);
			}
		}
		
		return results;
	}
	
	public static Vector<String> getUsersInGroup(String pGroupId, int pMaxDepth) {
	    
	    Vector<String> results = null;
        if (RootModelImpl.sConfig.isUseUserGroupsCache()) {
            results = DGroupMembersCache.get().getGroupMembers(pGroupId);
            if (results != null) {
                return results;
            }
        }
	    
        Vector<String> sourceNames = new Vector<>();
		sourceNames.add(pGroupId);
		results = getUsersInGroup(sourceNames, pMaxDepth, 0, null);
        if (RootModelImpl.sConfig.isUseUserGroupsCache()) {
            DGroupMembersCache.get().addGroupMembers(pGroupId, results);
        }
		return results;
	}
	
	// Returns the members that the Group has as direct members and rescursive
	private static Vector<String> getUsersInGroup(Vector<String> pStartList, int pMaxDepth, int pCurrentDepth, Directory dir) {

		Vector<String> newEntries = new Vector<>();
		Vector<String> results = new Vector<>();

		pCurrentDepth++;
		
		try {
			Session session = NSFUtils.getSession(true);
			if (dir == null) {
				dir = session.getDirectory(session.getServerName());
				dir.setSearchAllDirectories(true);
				dir.setGroupAuthorizationOnly(true);
				dir.setLimitMatches(true);
			} else if (pCurrentDepth == 1) {
				// If we have called back in here on the bottom
				// need to reset this or else the lookup below
				// will be truncated!
				pCurrentDepth++;
				pMaxDepth++;
			}
			
			Vector<String> returnStrings = new Vector<>();
			returnStrings.add("Members");
			DirectoryNavigator dNav = dir.lookupNames("Groups", pStartList, returnStrings, true);			

			long namesLoop;
			
			dNav.findFirstName();
			for (namesLoop = 1; (namesLoop <= pStartList.size()); namesLoop++) {
				if (dNav.isNameLocated()) {
					dNav.findFirstMatch();
					while (dNav.isMatchLocated()) {
						String foundName = "";
						Vector v = dNav.getFirstItemValue();
						if ((v != null) && (!v.isEmpty())) {
							Iterator i = v.iterator();
							while (i.hasNext()) {
								foundName = i.next().toString();
								if (!StringUtils.isBlank(foundName) && !newEntries.contains(foundName) && !pStartList.contains(foundName)) {
									newEntries.add(foundName);
								}
							}
						}
						dNav.findNextMatch();
					}
				}
				dNav.findNextName();
			}
			
			// The same depth-limited walk as getGroups, but downward through the "Members" field
			// of Groups. Membership cycles are cut by dropping the names already found or already
			// in the start list.
			while ((newEntries.size() > 0) && (pCurrentDepth < pMaxDepth)) {
				Iterator i = newEntries.iterator();
				while (i.hasNext()) {
					String s = i.next().toString();
					if (!results.contains(s)) {
						results.add(s);
					}
				}
				newEntries = getUsersInGroup(newEntries, pMaxDepth, pCurrentDepth, dir);
				newEntries.removeAll(results);
				newEntries.removeAll(pStartList);
			}

			NSFUtils.safeRecycle(dNav);
			
		} catch (NotesException e) {
			// Forces the finally decrement below zero, so the shared directory is not recycled
			// while an exception unwinds nested frames.
			pCurrentDepth = 0;
			throw new ServicesPlatformException(e);
		}
		finally {
			// Recycled only by the outermost frame, as in getGroups. Inner frames share the
			// directory.
			if ((--pCurrentDepth) == 0) {
				NSFUtils.safeRecycle(dir);
			}
		}
		
		return results;
	}
	
	/**
	 * Takes in a notes hierarchic name entry and returns a vector of variants as defined in the
	 * $ServerAccess field.
	 * 
	 * @param name A notes hierarchic name (for a non-hierarchical name only the common name is returned)
	 */
	public static Vector<String> getNotesNameGroupEntryVariants(String name) {
		
		Vector<String> results = new Vector<>();
		
		Name nName = null;
		
		try {
			
			if (!StringUtils.isBlank(name)) {
				
				String org1, org2, org3, org4, org5, ctry;
				String ending;
				
				Session session = NSFUtils.getSession(true);
				nName = session.createName(name.trim());
				
				if (nName.isHierarchical()) {
				
					org1 = nName.getOrgUnit1();
					org2 = nName.getOrgUnit2();
					org3 = nName.getOrgUnit3();
					org4 = nName.getOrgUnit4();
					org5 = nName.getOrganization();
					ctry = nName.getCountry();
	
					ending = "";
					if (!ctry.isEmpty()) {
						results.add("*/c="+ctry);
						ending = "/c="+ctry;
					}
					
					if (!org5.isEmpty()) {
						ending = "/o="+org5+ending;
						if (ctry.isEmpty()) {
							//case #1: */o=Org
							results.add("*/o="+org5);
						} else {
							//case #2: */o=Org/c=Ctry
							results.add("*/o="+org5+"/c="+ctry);
						}
					}
					
					if (!org4.isEmpty()) {
						//case #3: */ou=Org4/ou=Org3/ou=Org2/ou=Org1/o=xxxx
						results.add("*/ou="+org4+"/ou="+org3+"/ou="+org2+"/ou="+org1+ending);
						
						//case #4: */ou=Org3/ou=Org2/ou=Org1/o=xxxx
						results.add("*/ou="+org3+"/ou="+org2+"/ou="+org1+ending);
						
						//case #5: */ou=Org2/ou=Org1/o=xxxx
						results.add("*/ou="+org2+"/ou="+org1+ending);
						
						//case #6: */ou=Org1/o=xxxx
						results.add("*/ou="+org1+ending);
					} else if (!org3.isEmpty()) {
						//case #4: */ou=Org3/ou=Org2/ou=Org1/o=xxxx
						results.add("*/ou="+org3+"/ou="+org2+"/ou="+org1+ending);
						
						//case #5: */ou=Org2/ou=Org1/o=xxxx
						results.add("*/ou="+org2+"/ou="+org1+ending);
						
						//case #6: */ou=Org1/o=xxxx
						results.add("*/ou="+org1+ending);
					} else if (!org2.isEmpty()) {
						//case #5: */ou=Org2/ou=Org1/o=xxxx
						results.add("*/ou="+org2+"/ou="+org1+ending);
						
						//case #6: */ou=Org1/o=xxxx
						results.add("*/ou="+org1+ending);
					} else if (!org1.isEmpty()) {
						//case #6: */ou=Org1/o=xxxx
						results.add("*/ou="+org1+ending);
					}
				} else { // Non-hierarchical: use the common name
					results.add(nName.getCommon());
				}
			}
			
		} catch (NotesException e) {
			// Notes errors give the variants collected so far instead of throwing.
			return results;
		} finally {
			NSFUtils.safeRecycle(nName);
		}
		
		return results;
	}

	public static String getCannonicalVersionOfName(String pName) {
		String cName = null;
		try {
			Session session = NSFUtils.getSession(true);
			// Throws NullPointerException for null. Blank input returns null, and non-hierarchical
			// names come back trimmed but otherwise unchanged.
			pName = pName.trim();
			if (!StringUtils.isBlank(pName)) {
				Name nName = session.createName(pName);
				if (nName != null) {
					if (nName.isHierarchical()) {
						cName = nName.getCanonical();
					} else {
						cName = pName;
					}
				}
			}
			return cName;
		} catch (NotesException e) {
			throw new ServicesPlatformException(e);
		}
	}
	
	private static List<String> getCurrentUserGroupsForTest(String pLeapUserUId) {

		Map<String, List<String>> testGroups = new HashMap<>();
		testGroups.put("TestUser1", new ArrayList<String>());
		testGroups.get("TestUser1").add("TestGroupA");

		testGroups.put("TestUser2", new ArrayList<String>());
		testGroups.get("TestUser2").add("TestGroupA");
		testGroups.get("TestUser2").add("TestGroupB");

		testGroups.put("TestUser3", new ArrayList<String>());
		testGroups.get("TestUser3").add("TestGroupB");
		
		return (testGroups.containsKey(pLeapUserUId)? testGroups.get(pLeapUserUId) : new ArrayList<String>());
	}
	
	// returns the current navigator item as a member manager object
	// (pMemberManager is passed in purely as a parameter to the return value 
	// as it is required by the DMember constructor - don't really care what
	// value is passed in).
	// (Note pNumberOfReturnProperties = the number of fields that are
	// to be returned in the navigator lookup - number needs to be manually
	// set by the caller before calling this method.)

	private static DMember getExternalMemberFromCurrentMatchingNavigatorName (DirectoryNavigator pNavigator, HashMap<String, String> pFieldsToPropIds, IMemberManager pMemberManager, int pNumberOfReturnProperties) {

		DMember dMember = null;
		
		Session session = NSFUtils.getSession(true);

		Vector returnedItemValue = null;
		String returnedItemPropertyId = null;
		String returnedItemFieldName = null;
    	ArrayList<Object> returnedItemPropertyValues = null;
		Map<String, Object> objectProperties = null;
		String userFullName = null;
		String listName = null;
		String userEmail = null;

		String typeFieldValue = null;
		IExternalMemberType memType = IExternalMemberType.USER;

		try {
			
		  	// Only able to handle this navigator position if it is a match and the member object hasn't already been created
		  	if ((pNavigator != null) && pNavigator.isMatchLocated() && (dMember == null)) {
				
				objectProperties = new HashMap<>();
				
		        returnedItemValue = pNavigator.getFirstItemValue();
				
				// This for loop iterates through the returned values from the navigator item
				// (Returned value is a vector with 1 or more entries)
		        // All item values will be returned back through this loop as arraylists so that
				// multi-value fields can be dealt with in a standard way.  Single value fields
				// can just refer to the first entry in the array list.
				
				for (int propLoop=1; propLoop <= pNumberOfReturnProperties; propLoop++) {
                    
                    if ((returnedItemValue != null) && (returnedItemValue.size() > 0)) {
                        
                    	returnedItemFieldName = pNavigator.getCurrentItem();
                    	// If a field has no mapping, the property id is null. Such entries are
                    	// later skipped by the null-key check below.
                    	returnedItemPropertyId = pFieldsToPropIds.get(returnedItemFieldName.toLowerCase());
                    	
                    	returnedItemPropertyValues = new ArrayList<Object>(returnedItemValue);
                        objectProperties.put(returnedItemPropertyId, returnedItemPropertyValues);
                        switch(returnedItemFieldName.toLowerCase()) {
                        	case "type" : typeFieldValue = returnedItemValue.elementAt(0).toString();
                        					if (typeFieldValue.equalsIgnoreCase("Group")) {
                        						memType = IExternalMemberType.GROUP;
                        					}
                        					break;
                        	case "fullname" : userFullName = returnedItemValue.elementAt(0).toString();
                        					break;
                        	case "internetaddress" : userEmail = returnedItemValue.elementAt(0).toString();
                        					break;
                        	case "listname" : listName = returnedItemValue.elementAt(0).toString();
                        					break;
                        }
                    }
                    
                    // Get the next item for the loop.
					returnedItemValue = pNavigator.getNextItemValue();
				}
				
				// Having got the return values, can now construct the DMember object
				switch (memType) {
					case USER : if (!StringUtils.isBlank(userFullName)) {
	                				// The email found in this match is passed on, so
	                				// deriveEmailAddress skips its own directory lookup and only
	                				// applies the blank-address rule and the cache.
	                				Name nName = session.createName(userFullName);
	                				String canonical = nName.getCanonical();
	                				String common = nName.getCommon();
	                				userEmail = deriveEmailAddress(nName, userEmail);
	                				dMember = new DMemberUser(canonical, pMemberManager, common, userEmail);
		                			NSFUtils.safeRecycle(nName);
		                		}
				                break;
					case GROUP : if (!StringUtils.isBlank(listName)) {
					           	    dMember = new DMemberGroup(listName, pMemberManager, listName);
				               }
								 break;
				}
				
				// Now set the rest of the properties in the new object
				if (dMember != null) {
					Iterator i = objectProperties.keySet().iterator();
					while (i.hasNext()) {
						Object nodeKey = i.next();
						if (nodeKey != null) {
							String thisPropName = nodeKey.toString();
							Object thisPropVal = objectProperties.get(thisPropName);

							// Now need to check the properties set to see 
							// if one is to pick up - given we may be doing
							// an getExternalMemberFromDominoDirectory call
							// on the first call, can't filter earlier than this
							// sadly.
							
							if (!StringUtils.isEmpty(thisPropName) && StringUtils.isEmpty(dMember.getPropertyById(thisPropName))) {
								dMember.addProperty(thisPropName, thisPropVal);
							}
							
						}
					}
				}
				
			}

		} catch (NotesException e) {
			throw new ServicesPlatformException(e);
		}
		
		return dMember;
	}
	
	private static boolean isFilteredMember(DMember pMember, IExternalMemberType pType) {
		if (pMember == null) {
			return true;
		} else if (pType != null) {
			if (pType == IExternalMemberType.USER) {
				if (!(pMember instanceof DMemberUser)) {
					return true;
				}
			} else if (pType == IExternalMemberType.GROUP) {
				if (!(pMember instanceof DMemberGroup)) {
					return true;
				}
			}
		}
		String type = pMember.getPropertyById("type");
		String groupType = pMember.getPropertyById("dominoGroupType");

		if (StringUtils.isEmpty(type)) {
			return true;
		} else if (type.equalsIgnoreCase("Database") || type.equalsIgnoreCase("Certifier")) {
			return true;
		} else if (type.equalsIgnoreCase("Group") && (!StringUtils.isEmpty(groupType))) {
			// Groups whose dominoGroupType is "3" or "4" are excluded, as are entries of type
			// Database or Certifier and any entry with no type.
			if (groupType.equals("4") || groupType.equals("3")) {
				return true;
			}
		}
		
		return false;
	}
	
	public static List<IExternalMember> getExternalMembersByName (IExternalMemberType pType, Vector<String> pNamesList, IMemberManager pMemberManager, Set<String> pRequestedProperties, int pMaxResults) {

		List<IExternalMember> foundResults = new Vector<IExternalMember>();

		Directory dir = null;
		
		try  {
			Session session = NSFUtils.getSession(true);

			Vector<String> returnStrings = new Vector<String>();
			
			dir = session.getDirectory(null);
			dir.setSearchAllDirectories(true);
			DirectoryNavigator dNav = null;
			
			// This map will be used to map field names from the navigator object back to property ID's
			HashMap<String, String> fieldsToPropIds = new HashMap<String, String>();
			
			// Loop through the full list of names to check and ensure there are no duplicates
			String keyPropID = null;
			HashSet<String> foundKeys = new HashSet<String>();
			Vector<String> checkedSearchStrings = new Vector<String>();
			
			if (pNamesList != null) {
				Iterator i = pNamesList.iterator();
				while (i.hasNext()) {
					String searchString = i.next().toString();
					if (!StringUtils.isBlank(searchString)) {
						if (!checkedSearchStrings.contains(searchString)) {
							checkedSearchStrings.add(searchString);
						}
					}
				}
			}
			
			// With no non-blank names, no directory lookup is made and an empty list is returned.
			if (checkedSearchStrings.isEmpty()) {
				return foundResults;
			}
			
			returnStrings.add("fullname");
			fieldsToPropIds.put("fullname", IExternalMemberProperty.aliases.toString());

			returnStrings.add("InternetAddress");
			fieldsToPropIds.put("internetaddress", "email");

			returnStrings.add("listname");
			fieldsToPropIds.put("listname", "listName");
			
			returnStrings.add("type");
			returnStrings.add("groupType");
			fieldsToPropIds.put("type", "type");
			fieldsToPropIds.put("grouptype", "dominoGroupType");

			if (pRequestedProperties != null) {
				pRequestedProperties.forEach(propertyId-> {
					
					// pMemberManager must be a DMemberManager here, or the cast throws
					// ClassCastException. Field names are stored lower-cased because the helper
					// looks them up by the navigator's item name in lower case.
					String fieldName = ((DMemberManager) pMemberManager).getPropMappedFieldName(pType, propertyId);
					if (!StringUtils.isBlank(fieldName) && (!returnStrings.contains(fieldName))) {
						returnStrings.add(fieldName);
						fieldsToPropIds.put(fieldName.toLowerCase(), propertyId);
					}
				});
			}
			
			// A lookup is limited to the first match only when exactly one result is wanted. 0 or
			// any other value asks for all matches.
			boolean allNames = (pMaxResults != 1);
			dNav = dir.lookupNames("($Users)", checkedSearchStrings, returnStrings, allNames);			

			long namesLoop;
			boolean matchFound;
			boolean foundEnough = false;

			DMember dMember = null;
			
			if (dNav != null) {
				dNav.findFirstName();
				for (namesLoop = 1; (namesLoop <= checkedSearchStrings.size()); namesLoop++) {
					if (dNav.isNameLocated()) {
						matchFound = dNav.findFirstMatch();
						while (matchFound) {
							if (dNav.isMatchLocated()) {
								
								// The count passed must equal the number of fields requested in
								// returnStrings, since the helper reads exactly that many item
								// values per match.
								dMember = getExternalMemberFromCurrentMatchingNavigatorName (dNav, fieldsToPropIds, pMemberManager, returnStrings.size());
								
								if (dMember != null) {
									
									if (isFilteredMember(dMember, pType)) {
										dMember = null;
									} else {
										
										if (dMember instanceof DMemberUser) {
											keyPropID = "loginName";
										} else {
											keyPropID = "displayName";
										}
										
										// Users are de-duplicated by loginName and groups by
										// displayName. A member whose key is blank is dropped, not
										// returned.
										String keyVal = dMember.getPropertyById(keyPropID);
										if (!StringUtils.isBlank(keyVal)) {
											if (!foundKeys.contains(keyVal)) {
												foundResults.add(dMember);
												foundKeys.add(keyVal);
											}
										}
										
										// pMaxResults of 0 or below means no limit. Otherwise both
										// loops stop once enough distinct members are kept.
										if ((foundResults.size() >= pMaxResults) && (pMaxResults > 0)) {
											foundEnough = true;
										}
									}
								}								
							}

							if (foundEnough) {
								break;
							}
							matchFound = dNav.findNextMatch();
						}
					}	
					if (foundEnough) {
						break;
					}
					dNav.findNextName();
				}
			}
			NSFUtils.safeRecycle(dNav);
			NSFUtils.safeRecycle(dir);
		} catch (NotesException e) {
			throw new ServicesPlatformException(e);
		}
		finally {
			NSFUtils.safeRecycle(dir);
		}
		
		return foundResults;
	}
	
	public static IMember getMemberByExternalId (String pExternalId, boolean pAllowCommonName, boolean pAllowShortName, boolean pAllowEmail) {
		
		IMember member = null;

		// This passes pRequireFullNameMatch true, so user candidates must really match by name,
		// short name, email or alias before one is returned.
		IExternalMember extMember = getExternalMemberFromDominoDirectory(null, pExternalId, (DMemberManager)Activator.sRootModel.getMemberManager(), new HashSet(), true, pAllowCommonName, pAllowShortName, pAllowEmail);
		if (extMember == null) {
			return null;
		} else {
			Object o;
			if (extMember instanceof DMemberUser) {
				// A user is rebuilt from its ID, and a group's ID is used as its name. The result
				// is null when the directory finds nothing.
				o = createUserFromLoginId(extMember.getID());
			} else {
				o = createGroupFromDominoName(extMember.getID());
			}
			return (IMember) o;
		}
	}
	 
	public static IExternalMember getExternalMemberFromDominoDirectory(IExternalMemberType pType, String pID, DMemberManager pMemberManager, Set<String> pRequestedProperties, boolean pRequireFullNameMatch, boolean pAllowMatchOnCommonNames, boolean pAllowMatchOnShortName, boolean pAllowMatchOnEmail) {
		
		Vector<String> searchStrings = new Vector<String>();
		searchStrings.add(pID);
		
		// pMaxResults 0 asks getExternalMembersByName for all matches, so every candidate is
		// checked here.
		List<IExternalMember> foundResults = DUserUtils.getExternalMembersByName(pType, searchStrings, pMemberManager, pRequestedProperties, 0);
		
		Iterator i = foundResults.iterator();
		while (i.hasNext()) {
			DMember member = (DMember) i.next();
			// Groups are returned on the first hit without any name check. For users the checks
			// run in order: full or common name, short name, email, then aliases.
			if (member instanceof DMemberGroup) {
				return member;
			} else if (!pRequireFullNameMatch) {
				return member;
			} else if (matchingNotesNames(pID, member.getID(), pAllowMatchOnCommonNames)) {
				return member;
			} else {
				String shortName = member.getProperty(IExternalMemberProperty.shortName);
				if (pAllowMatchOnShortName && pID.equalsIgnoreCase(shortName)) {
					return member;
				} else {
					String email = member.getProperty(IExternalMemberProperty.email);
					if (pAllowMatchOnEmail && pID.equalsIgnoreCase(email)) {
						return member;
					} else {
						List aliases = member.getPropertyValuesList(IExternalMemberProperty.aliases);
						Iterator j = aliases.iterator();
						while (j.hasNext()) {
							Object o = j.next();
							if (o != null) {
								String alias = o.toString();
								if (alias.equalsIgnoreCase(pID)) {
									return member;
								}
							}
						}
					}
				}
			}
		}
		
		return null;
	}
	 
	public static IExternalMember getExternalMemberFromDominoDirectory(IExternalMemberType pType, String pID, DMemberManager pMemberManager, Set<String> pRequestedProperties) {
		return getExternalMemberFromDominoDirectory(pType, pID, pMemberManager, pRequestedProperties, false, true, true, true);
	}
	
	private static boolean isValidUserIndexSearchString(String pCheck) {
		if (StringUtils.isBlank(pCheck)) {
			return false;
		} else {
			if (pCheck.equals("CN") || pCheck.startsWith("OU=") || pCheck.startsWith("CN=") || pCheck.equals("OU") || pCheck.startsWith("O=") || pCheck.startsWith("C=")) {
				return false;
			} else {
				return true;
			}
		}
	}
	
	// Returns the mapped field value in a set
	public static List<Object> getCustomMemberField(IExternalMemberType pType, String pId, String pFieldName) {

		List<Object> returnSet = new ArrayList<Object>();

		Directory dir = null;
		
		try  {
			Session session = NSFUtils.getSession(true);

			Vector<String> returnStrings = new Vector<String>();
			Vector<String> searchStrings = new Vector<String>();
			
			dir = session.getDirectory(null);
			dir.setSearchAllDirectories(true);
			DirectoryNavigator dNav = null;
			String dirSearchIndexView = null;

			if (StringUtils.isEmpty(pFieldName)) {
				return returnSet;
			}

			searchStrings.add(pId);
			returnStrings.add(pFieldName);

			switch (pType) {
			case GROUP : dirSearchIndexView = "Groups";
				     break;
			case USER : dirSearchIndexView = "($Users)";
					break;
			}
				
			// The last argument false returns only the first match. A pType other than USER or
			// GROUP leaves the view name null.
			dNav = dir.lookupNames(dirSearchIndexView, searchStrings, returnStrings, false);
			dNav.findFirstMatch();
			if (dNav.isMatchLocated()) {
				Vector v = dNav.getFirstItemValue();
				if (v != null) {
					returnSet.addAll(v);
				}
			}
			
			return returnSet;
			
		} catch (NotesException e) {
			throw new ServicesPlatformException(e);
		}

	}

	public static ExternalResultSet<IExternalMember> searchDominoDirectory(IExternalMemberType pType, Map<String, String> pCriteria, Set<String> pResultProperties, List<String> pSortByProperties, Locale pSortLocale, int pMaxResults, String pNextToken, DMemberManager memberManager) {
	    
	    // Currently nextToken is ignored.
	    // TODO: Fix pagination (nextToken).
	    List<IExternalMember> pResults = new Vector<IExternalMember>();
	    SortedSet<IExternalMember> sortedResults = new TreeSet<IExternalMember>();
	    Vector<String> searchStrings = new Vector<String>();
        HashSet<String> hs = new HashSet<String>();

        if (pCriteria != null) {
            
    	    Iterator i = pCriteria.keySet().iterator();
    	    while (i.hasNext()) {
    	        String pKey = i.next().toString();
    	        String pValue = pCriteria.get(pKey);
    	        // Only properties the manager reports as indexed, with values that are not bare
    	        // CN/OU or attribute prefixes, become search keys. Duplicate values are sent once.
    	        if (memberManager.isIndexedProperty(pType, pKey) && isValidUserIndexSearchString(pValue)) {
    	            if (!hs.contains(pValue)) {
    	                hs.add(pValue);
    	                searchStrings.add(pValue);
    	            }
    	        }
    	    }
    
	    }
	    
	    if (searchStrings.size() > 0) {
	    	pResults = getExternalMembersByName(pType, searchStrings, memberManager, pResultProperties, pMaxResults);
		        if (pResults != null && pResults.size() > 0) {
		            Iterator resultIterator = pResults.iterator();
		            // The condition is checked before each add, so the set can end with
		            // pMaxResults + 1 entries. With pMaxResults 0 it holds one. A TreeSet also
		            // drops members that compare equal, and it needs IExternalMember elements to
		            // be Comparable.
		            while(resultIterator.hasNext() && (sortedResults.size() <= pMaxResults)) {
		                IExternalMember exMember = (IExternalMember)resultIterator.next();
		                sortedResults.add(exMember);
		            }
		        
	        }
	    }
	    
	    // The returned token is a fixed string and pNextToken is never read, so every call returns
	    // the first page only.
	    return new ExternalResultSet<IExternalMember>(sortedResults, "dummyNextToken");

	}
	
	public static boolean wildCardNameMatch(String nameString1, String nameString2) {
		
		Name nName1 = null;
		Name nName2 = null;
		boolean namesMatch = false;
		Session session = NSFUtils.getSession(true);
		
		if (!StringUtils.isEmpty(nameString1) && !StringUtils.isEmpty(nameString2)) {    
		    try {
		
		      nName1 = session.createName(nameString1);
		      nName2 = session.createName(nameString2);
		      
		      // Only a "*" common name acts as a wildcard, and either argument may carry it. The
		      // country is not compared.
		      if (nName1.getCommon().equals("*")) {
		      
		    	  if (nName1.getOrganization().equalsIgnoreCase(nName2.getOrganization()) &&
		    	      nName1.getOrgUnit1().equalsIgnoreCase(nName2.getOrgUnit1()) &&
		    	      nName1.getOrgUnit2().equalsIgnoreCase(nName2.getOrgUnit2()) &&
		    	      nName1.getOrgUnit3().equalsIgnoreCase(nName2.getOrgUnit3()) &&
		    	      nName1.getOrgUnit4().equalsIgnoreCase(nName2.getOrgUnit4())) {
		    		 
		    	      namesMatch = true;
		    	  }
		      } else if (nName2.getCommon().equals("*")) {
		    	  
		    	  if (nName2.getOrganization().equalsIgnoreCase(nName1.getOrganization()) &&
		    	      nName2.getOrgUnit1().equalsIgnoreCase(nName1.getOrgUnit1()) &&
		    	      nName2.getOrgUnit2().equalsIgnoreCase(nName1.getOrgUnit2()) &&
		    	      nName2.getOrgUnit3().equalsIgnoreCase(nName1.getOrgUnit3()) &&
		    	      nName2.getOrgUnit4().equalsIgnoreCase(nName1.getOrgUnit4())) {
		    		  namesMatch = true;
		    	  }
		      }	            
		
		    } catch (NotesException e) {
		      throw new ServicesPlatformException(e);
		    } finally {
		      NSFUtils.safeRecycle(nName1);
		      NSFUtils.safeRecycle(nName2);
		    }
	    } else {
	    	namesMatch = false;
	    }

	    return namesMatch;
	}	
	
	public static boolean matchingNotesNames(String nameString1, String nameString2, boolean allowCommonNameMatch) {
	    Name nName1 = null;
	    Name nName2 = null;
	    boolean namesMatch = false;
	    Session session = NSFUtils.getSession(true);
	    if (!StringUtils.isEmpty(nameString1) && !StringUtils.isEmpty(nameString2)) {    
	    try {
	
	      nName1 = session.createName(nameString1);
	      nName2 = session.createName(nameString2);
	      // The canonical form is compared first. The common-name comparison, when allowed, can
	      // match users in different organizations.
	      namesMatch |= nName1.getCanonical().equalsIgnoreCase(nName2.getCanonical());
			if (allowCommonNameMatch) {
				namesMatch |= nName1.getCommon().equalsIgnoreCase(nName2.getCommon());
			}
	
	    } catch (NotesException e) {
	      throw new ServicesPlatformException(e);
	    } finally {
	      NSFUtils.safeRecycle(nName1);
	      NSFUtils.safeRecycle(nName2);
	    }
	    } else {
	    	namesMatch = false;
	    }

	    return namesMatch;
	}	

	public static IGroup createGroupFromDominoName(String pDominoGroupName) {
		IGroup group = new DGroup();
		group.setExtGroupId(pDominoGroupName);
		group.setGroupId(pDominoGroupName);
		group.setGroupName(pDominoGroupName);
		group.setGroupType(0); // standard group
		// The org id reuses the anonymous uid value "1".
		group.setOrgId(ANONYMOUS_USER_UID); // TODO this is actually the org marker 
		return group;
	}
	
	public static IGroup createPredefinedGroup(String pGroupId, String pGroupName, int pGroupType) {
		IGroup group = new DGroup();
		group.setExtGroupId(pGroupId);
		group.setGroupId(pGroupId);
		group.setGroupName(pGroupName);
		group.setGroupType(pGroupType);
		group.setOrgId(ANONYMOUS_USER_UID); // TODO this is actually the org marker 
		return group;
	}
	
	/** Abbreviate Full user name to short name for internal DB storage. */
	public static String abbreviateName(Session pSession, String pCanonicalName) {
		String result = pCanonicalName;
		Name name = null;
		try {
			if (pSession == null) {
				pSession = NSFUtils.getSession(true);
			}
			name = pSession.createName(pCanonicalName);
			result = name.getAbbreviated();
		} 
		catch (NotesException e) {
			// Ignore this exception
			return result;
		}
		finally {
			NSFUtils.safeRecycle(name);
		}
		return result;
	}

	public static boolean isUserMemberOfGroup(String pUserId, String pGroupId) {
		IExternalMember user = Activator.sRootModel.getMemberManager().getUserByIdentifier(pUserId, new HashSet<>());
		// getUserByIdentifier is assumed to find the user; if it returns null, this throws
		// NullPointerException.
		return user.isMemberOfGroup(pGroupId);
	}

}
