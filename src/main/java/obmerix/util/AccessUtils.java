/*
 * Static helpers for Domino database ACLs and application roles. One group keeps the ACL manager
 * entries in step with an application's administrators, or adds the current user, and tags each
 * such entry with the [DesignRefresh] role, creating that role in the ACL first. A second group
 * reads application security sections to find, build or fetch roles. A third handles dynamic-role
 * members, stored as strings prefixed "u:" for users and "g:" for groups, whether they come from
 * thread-local data or from a record document's item. Notes objects are recycled in finally
 * blocks, and NotesException is rethrown as ServicesPlatformException.
 */
package obmerix.util;

import com.ibm.commons.util.StringUtil;
import com.ibm.form.nitro.datastore.model.IRole;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.nitro.source.application.ApplicationType;
import com.ibm.form.nitro.source.application.InternalGroupType;
import com.ibm.form.nitro.source.application.RoleType;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.framework.util.ThreadLocalStorage;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.Activator;
import obmerix.impl.datastore.DAppUtils;
import obmerix.impl.datastore.DRecordGroupRoleData;
import obmerix.impl.datastore.DRecordUserRoleData;
import obmerix.impl.datastore.DRole;
import obmerix.impl.datastore.DRoleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import lotus.domino.ACL;
import lotus.domino.ACLEntry;
import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.Session;

import org.apache.commons.lang.StringUtils;

public final class AccessUtils implements DominoConstants {
  
  private static Log sLog = LogFactory.getLog(AccessUtils.class);
  
  /**
   * Aligns the manager entries of the DB ACL with the administrators of the
   * new application source, removing those that are no longer administrators.
   * @param db
   * @param pOldSource the previous source, may be null
   * @param pNewSource
   */
  public static void alignDBACL(Database db, ApplicationSource pOldSource, ApplicationSource pNewSource) {
    ACL dbACL = null;
    sLog.debug("Enter alignDBACL");     
    // A null database fails at once, before any source is read.
    if (db == null) {
      throw new ServicesPlatformException();
    }

    Vector<String> oldAdminPeople = null;
    Vector<String> oldAdminGroups = null;
    // With no old source both old lists stay null, so nothing is removed and every latest
    // administrator counts as new.
    if (pOldSource != null) {
      oldAdminPeople = DAppUtils.getAdminstratorsFromAppSource(pOldSource, false);
      oldAdminGroups = DAppUtils.getAdminstratorsFromAppSource(pOldSource, true);                   
    }
    Vector<String> latestAdminPeople = DAppUtils.getAdminstratorsFromAppSource(pNewSource, false);
    Vector<String> latestAdminGroups = DAppUtils.getAdminstratorsFromAppSource(pNewSource, true);
    Vector<String> doomedPeople = new Vector<String>();
    Vector<String> doomedGroups = new Vector<String>();
    Vector<String> newPeople = new Vector<String>();
    Vector<String> newGroups = new Vector<String>();
    
    // Delete any entries that were once administrators but are no longer
    if (oldAdminPeople != null) {
      for (String adminPeep : oldAdminPeople) {
        if (!latestAdminPeople.contains(adminPeep)) {
          doomedPeople.add(adminPeep);
        }
      }
    }
    if (oldAdminGroups != null) {
      for (String adminGroup : oldAdminGroups) {
        if (!latestAdminGroups.contains(adminGroup)) {
          doomedGroups.add(adminGroup);
        }
      }
    }

    // Grant new administrator access to the new people/groups
    for (String newAdminPeep : latestAdminPeople) {
      if (oldAdminPeople != null && oldAdminPeople.contains(newAdminPeep)) {
        continue;
      } else {
        newPeople.add(newAdminPeep);
      }
    }
    for (String newAdminGroup : latestAdminGroups) {
      if (oldAdminGroups != null && oldAdminGroups.contains(newAdminGroup)) {
        continue;
      } else {
        newGroups.add(newAdminGroup);
      }
    }
    
    try {
      ACLEntry newEntry = null;
      // The manager list is read once, before any change, and every check below tests against this
      // snapshot rather than the ACL being edited.
      Vector<String> dbManagers = db.getManagers();
      dbACL = db.getACL();
      boolean bNeedToSave = false;
      
      // A doomed name is removed only if it currently has a manager entry; names absent from the
      // manager list are skipped.
      for (String doomedPerson : doomedPeople) {
        if (dbManagers.contains(doomedPerson)) {
          dbACL.removeACLEntry(doomedPerson);
          bNeedToSave = true;
        }
      }
      for (String doomedGroup : doomedGroups) {
        if (dbManagers.contains(doomedGroup)) {
          dbACL.removeACLEntry(doomedGroup);
          bNeedToSave = true;
        }
      }
      
      //Give new people and groups Manager access with the
      //design refresh role
      for (String newAdmin : newPeople) {
        // Existing managers are skipped. Otherwise an existing entry, matched by name ignoring
        // case, is raised to manager, and a new entry is created only when none exists.
        if (!dbManagers.contains(newAdmin)) {
          newEntry = findNameInACL(dbACL, newAdmin);
          if (newEntry == null) {
            newEntry = dbACL.createACLEntry(newAdmin, ACL.LEVEL_MANAGER);
          } else {
            newEntry.setLevel(ACL.LEVEL_MANAGER);
          }
          newEntry.setUserType(ACLEntry.TYPE_PERSON);
          // The role has to be in the ACL before it can be enabled on an entry; after the first
          // pass this call only checks.
          AccessUtils.addACLRoleIfNeeded(dbACL, "[DesignRefresh]");
          newEntry.enableRole("[DesignRefresh]");
          bNeedToSave = true;
          // The entry is recycled inside the loop, and the variable is then reused for the next
          // name.
          NSFUtils.safeRecycle(newEntry);
        }
      }
      
      for (String newGroup : newGroups) {
        if (!dbManagers.contains(newGroup)) {
          newEntry = findNameInACL(dbACL, newGroup);
          if (newEntry == null) {
            newEntry = dbACL.createACLEntry(newGroup, ACL.LEVEL_MANAGER);
          } else {
            newEntry.setLevel(ACL.LEVEL_MANAGER);
          }
          newEntry.setUserType(3);
          AccessUtils.addACLRoleIfNeeded(dbACL, "[DesignRefresh]");
          newEntry.enableRole("[DesignRefresh]");
          bNeedToSave = true;
          NSFUtils.safeRecycle(newEntry);
        }
      }

      // The ACL is saved, and its internet level raised to manager, only when at least one entry
      // was removed, created or changed; otherwise the ACL is left untouched.
      if (bNeedToSave) {
        dbACL.setInternetLevel(ACL.LEVEL_MANAGER);
        dbACL.save();
      }
      
    } catch (NotesException ex) {
      throw new ServicesPlatformException(ex);
    } finally {
      // Runs on success and on failure, so the ACL handle is recycled even when a NotesException
      // is rethrown.
      NSFUtils.safeRecycle(dbACL);
      sLog.debug("Exit alignDBACL");
    }
  }

  /**
   * Adds current user to the DB ACL with the specified level.
   * @param db
   * @param level the level (ACL code) at which to add the current user
   */
  public static void addCurrentUserToACL(Database db, int level) {
    sLog.debug("Enter addCurrentUserToACL");   
    String userName = null;
    ACL dbACL = null;
    ACLEntry creator = null;
    try {
      Session session = NSFUtils.getSession(true);
      userName = session.getEffectiveUserName();
      // The database is opened on demand, because its ACL is read right after this.
      if (!db.isOpen()) {
        sLog.debug("Notes DB '" + db.getFileName() + "' is not open, opening...");
        db.open();
      }
      dbACL = db.getACL();
      // An existing entry for the effective user name, matched ignoring case, is reused and its
      // level overwritten, so calling again with a lower level lowers it.
      creator = AccessUtils.findNameInACL(dbACL, userName);
      if (creator == null) {
        sLog.debug("Creator is null, creating a new ACL entry for '" + userName + "' (" + level + ")");
        creator = dbACL.createACLEntry(userName, level);
        
      } else {
        sLog.debug("Setting level to '" + level + "' on existing ACL entry");
        creator.setLevel(level);
      }
      creator.setUserType(1);
      AccessUtils.addACLRoleIfNeeded(dbACL, "[DesignRefresh]");
      creator.enableRole("[DesignRefresh]");
      // Unlike alignDBACL, the save here is unconditional.
      dbACL.setInternetLevel(ACL.LEVEL_MANAGER);
      dbACL.save();
    } catch (NotesException ex) {
      throw new ServicesPlatformException(ex);
    } finally {
      NSFUtils.safeRecycle(creator);
      NSFUtils.safeRecycle(dbACL);
      sLog.debug("Exit addCurrentUserToACL");
    }
  }

  /**
   * Ensures that the given role exists in the ACL.
   * @param pDbACL
   * @param pRoleName
   * @return true if the role had to be added
   */
  public static boolean addACLRoleIfNeeded(ACL pDbACL, String pRoleName) {
    boolean result = false;
    // Null ACL or blank name, such as "" or "  ", throws before the ACL is touched.
    if (pDbACL == null || StringUtils.isBlank(pRoleName)) {
      throw new IllegalStateException("Database ACL or Role Name not set.");
    }
    try {
      Vector<?> roles = pDbACL.getRoles();
      // Uses Vector.contains, so the match is exact and case-sensitive; callers pass names with
      // brackets, as in "[DesignRefresh]".
      if (!roles.contains(pRoleName)) {
        pDbACL.addRole(pRoleName);
        sLog.trace("Adding role '" + pRoleName + "' to the ACL.");
        result = true;
      }
    } catch (Exception e) {
      // Any failure, not only NotesException, is wrapped.
      throw new ServicesPlatformException(e);
    }
    return result;
  }

  /**
   * Walks the entries from first to next and returns the first one whose name equals the given
   * name ignoring case; when the walk runs off the end, entry is null and null is returned.
   * Callers in this class recycle the returned entry.
   */
  public static ACLEntry findNameInACL(ACL dbACL, String name) {
    ACLEntry entry = null;
    try {
      entry = dbACL.getFirstEntry();
      while (entry != null) {
        if (StringUtil.equalsIgnoreCase(entry.getName(), name)) {
          sLog.debug("Found entry '" + name + "' in the DB ACL");
          return entry;
        }
        entry = dbACL.getNextEntry();
      }
    } catch (NotesException ex) {
      throw new ServicesPlatformException(ex);
    }
    return entry;
  }


  public static final String roleIDToItemID(String pRoleID) {
    // Removes every hyphen, so role id "ab-12-cd" becomes item name "ab12cd"; a single "-" is a
    // literal match even though replaceAll takes a regex.
    return pRoleID.replaceAll("-", "");
  }

  /*===========================================================================
   * roleMembersFromTempList()
   *
   * Scan pMemberList and pull out either the users or groups into a list.
   */
  public static final ArrayList<String> roleMembersFromTempList(ArrayList<String> pMemberList, boolean pbGroup) {
    // A null input list yields an empty list, not null.
    ArrayList<String> memberList = new ArrayList<String>();
    if (pMemberList != null) {
      Iterator<String> memberIt = pMemberList.iterator();
      String roleMember = null;
      String testPrefix = (pbGroup) ? "g:": "u:";
      int testPrefixLen = testPrefix.length();

      while (memberIt.hasNext()) {
        roleMember = memberIt.next();
        // Only entries with the chosen prefix are kept, with the prefix stripped: ["u:alice",
        // "g:staff"] gives ["alice"] for users and ["staff"] for groups.
        if (roleMember.startsWith(testPrefix)) {
          memberList.add(roleMember.substring(testPrefixLen));
        }
      }
    }
    return memberList;
  }

  /*===========================================================================
   * getDocDynRoleMembersFromTempDoc()
   *
   * Given a record for which there may be dynamic roles, return the list of
   * users or groups in the given role from temporary storage.
   */
  public final static ArrayList<String> getDocDynRoleMembersFromTempDoc(
      String pAppID, Database pDB, String pRecId, String pRoleId, boolean pbGroups) {
    ArrayList<String> memberList = null;

    // The flag selects both the storage to read and the prefix to filter by, so users and groups
    // never mix in one result.
    if (pbGroups) {
      memberList = DRecordGroupRoleData.getDynRoleRecordGroupData(pAppID, pRecId, pRoleId);
    return  roleMembersFromTempList(memberList, true);
    } else {
      memberList = DRecordUserRoleData.getDynRoleRecordUserData(pAppID, pRecId, pRoleId);
      return roleMembersFromTempList(memberList, false);
    }
  }

  public static final ArrayList<IRole> getDynRolesFromTempStorage(String pAppId, Database pDB, Document pDoc,
      String pRecId) {
    ArrayList<IRole> roleList = new ArrayList<IRole>();
    HashSet<String> idList = new HashSet<String>();
    DRoleData dRoleData = new DRoleData();

    // The user and group data for a record sit under two thread-local keys that differ only in a
    // trailing "g", each mapping role ids to member lists.
    String userRecKey = "DynRole" + pAppId + pRecId;
    HashMap<String, ArrayList<String>> tempRoleData = 
        (HashMap<String, ArrayList<String>>) ThreadLocalStorage.getThreadLocal(userRecKey, HashMap.class);
    // The key sets are merged so a role id present in both maps is looked up once.
    Set<String> userRoleKeys = new HashSet<String>();
    if (tempRoleData != null) {
      userRoleKeys.addAll(tempRoleData.keySet());
    }

    String groupRecKey = "DynRole" + pAppId + pRecId + "g";
    HashMap<String, ArrayList<String>> tempGroupRoleData = 
        (HashMap<String, ArrayList<String>>) ThreadLocalStorage.getThreadLocal(groupRecKey, HashMap.class);
    if (tempGroupRoleData != null) {
      userRoleKeys.addAll(tempGroupRoleData.keySet());
    }
    
    // Blank ids are skipped, and each remaining id is fetched with the fixed first argument "1".
    // The result order follows HashSet iteration, so it is not defined.
    for (String roleID : userRoleKeys) {
      if (StringUtils.isNotBlank(roleID) && !idList.contains(roleID)) {
        IRole role = dRoleData.getRoleById("1", pAppId, roleID);
        idList.add(roleID);
        roleList.add(role);
      }
    }
    
    return roleList;
  }
  /*===========================================================================
   * appHasDynamicRoles()
   * 
   * If the app has one or more dynamic role's return true.
   */

  public static boolean appHasDynamicRoles(String pAppID) {
    // Reads the deployed source with the fixed first argument "1" and hands it to the overload
    // below.
    ApplicationSource deployedSource = Activator.getApplicationSourceService().getDeployedSource("1", pAppID);
    return appHasDynamicRoles(deployedSource);
  }

  public static boolean appHasDynamicRoles(ApplicationSource pSource) {
    ApplicationType.Security securitySection = pSource.getSecurity();      
    ApplicationType.Security.Roles roles = securitySection.getRoles();
    boolean bHasDynamicRoles = false;
    // Stops at the first role marked open; an empty role list gives false.
    for (RoleType rt : roles.getRole()) {
     if (rt.isOpen()) {
       bHasDynamicRoles = true;
       break;
     }
    }
    return bHasDynamicRoles;
  }
  

  /*===========================================================================
   * roleFromRoleType()
   *
   * Given a RoleType and some bootstrapping data, return a DRole object from
   * known data.
   */
  public static DRole roleFromRoleType(String pAppId, String pOrgId, RoleType rt) {
    // Copies fields only; nothing is looked up or stored, so the role reflects just the given
    // RoleType and the two ids.
    DRole oneRole = new DRole();
    oneRole.setAppId(pAppId);
    oneRole.setOrgId(pOrgId);
    oneRole.setRoleId(rt.getUid());
    oneRole.setRoleOpen(rt.isOpen());
    oneRole.setRoleName(rt.getName());
    oneRole.setExposeRead(rt.isExposeServiceRead());
    oneRole.setExposeWrite(rt.isExposeServiceWrite());
    oneRole.setDesignPerm(rt.isDesigner());
    return oneRole;
  }

  public static ArrayList<IRole> getRolesWithInternalGroupType(ApplicationSource pSource, 
               Enum<InternalGroupType> pInternalGroupType) {
    ArrayList<IRole> rolesWithThisGroupType = new ArrayList<IRole>();
    ApplicationType.Security securitySection = pSource.getSecurity();      
    ApplicationType.Security.Roles roles = securitySection.getRoles();

    DRoleData dRoleData = new DRoleData();
    
    for (RoleType rt : roles.getRole()) {
      // Roles without an internal section are skipped; the break after a match stops one role from
      // being added twice when its group list repeats the type.
      if (rt.getInternal() != null) {
        List<InternalGroupType> roleGroupMembers = rt.getInternal().getGroup();
        for (InternalGroupType roleMember : roleGroupMembers) {
          if (roleMember == pInternalGroupType) {
            // The returned role comes from the data layer by role uid, not from the RoleType
            // itself.
            IRole role = dRoleData.getRoleById("1",  pSource.getUid(), rt.getUid());           
            rolesWithThisGroupType.add(role);
            break;
          }
        }
      }
    }
    
    return rolesWithThisGroupType;
  }
  
  public static RoleType findRoleById(ApplicationType.Security.Roles roles, String id) {
    Iterator<RoleType> roleIt = roles.getRole().iterator();
    RoleType rt = null;
    RoleType foundRole = null;
    while (roleIt.hasNext()) {
      rt = roleIt.next();
      // The uid match ignores case and the first match wins; null is returned when nothing
      // matches.
      if (rt.getUid().equalsIgnoreCase(id)) {
        foundRole = rt;
        break;
      }
    }
    return foundRole;
  }
  
  public static String generateFormFlowHashValue(String pFormUid, String pFormState) {
    Session session = NSFUtils.getSession(true);
    String hashResult = null;
    String sourceString = pFormUid + pFormState;
    // Double quotes are removed so the value cannot end the string literal of the formula built
    // next.
    sourceString = sourceString.replaceAll("\"", "");
    String formula = "@Password(\"" + sourceString + "\");";
    try {
      // The @Password formula is evaluated in the session; the first result element is returned as
      // text, or null when the result is empty.
      Vector<?> result = session.evaluate(formula);
      if (!result.isEmpty()) {
        hashResult = result.firstElement().toString();
      }
    } catch (NotesException e) {
      throw new ServicesPlatformException(e);
    }
    return hashResult;
  }
  public static String generateFormFlowHashValue(Document pDocument) {
    // The hash input is the document's "Form" item followed by its "stage" item.
    String formUid = NSFUtils.getDocItemString(pDocument, "Form");
    String formState = NSFUtils.getDocItemString(pDocument, "stage");
    return generateFormFlowHashValue(formUid, formState);
  }

  /**
   * <p>
   * Checks to see if two sets of <code>Permission</code> are different.
   * </p>
   * @param oldPermission
   * @param newPermission
   * @return
   */
  public static boolean permissionsChanged(ApplicationType.Security.StateSecurity.Permission oldPermission,
      ApplicationType.Security.StateSecurity.Permission newPermission) {
    // Only the create, delete, read and update flags are compared; a single difference gives true.
    return oldPermission.isAllowCreate() != newPermission.isAllowCreate() ||
        oldPermission.isAllowDelete() != newPermission.isAllowDelete() ||
        oldPermission.isAllowRead() != newPermission.isAllowRead() ||
        oldPermission.isAllowUpdate() != newPermission.isAllowUpdate();
  }

  /**
   * <p>
   * Read the record item for a "Dynamic" role and see if the user, or one of
   * the user's groups, is a member of that role. Returns false if the record
   * cannot be read.
   * </p>
   * @param pAppId
   * @param pFormId
   * @param pRoleId
   * @param pRecordId
   * @param pUserId
   * @return
   */
  public static boolean dynRoleUserCanAccess(String pAppId, String pFormId,
      String pRoleId, String pRecordId, String pUserId) {
    boolean bCanAccess = false;

    Document doc = null;
    try {
      // A record that cannot be found leaves access false without reading any item.
      doc = DCRUDUtils.getDocumentByRecordUid(pAppId,  pFormId, pRecordId);
      if (doc != null) {
        // The member list sits in an item named after the role id with its hyphens removed.
        String itemName = roleIDToItemID(pRoleId);
        String userName = DUserUtils.convertLeapUserUidToDominoName(pUserId);
        Vector v = doc.getItemValue(itemName);
        List<String> roleUsers = AccessUtils.getDynRoleUsersInList(v);
        // A direct user match is checked first; the group lists are fetched only when that fails.
        if (!roleUsers.contains(userName)) {
          // The user is not contained in the list, see if the user belongs to the group
          List<String> roleGroups = AccessUtils.getDynRoleGroupsInList(v);
          List<String> usersGroups = DUserUtils.getCurrentUserGroups(pUserId);
          Iterator<String> groupIt = roleGroups.iterator();
          String group = null;
          // Access is granted on the first of the role's groups that the user belongs to; with no
          // shared group it stays false.
          while (groupIt.hasNext()) {
            group = groupIt.next();
            if (usersGroups.contains(group)) {
              bCanAccess = true;
              break;
            }
          }
        } else {
          bCanAccess = true;
        } 
      }
    } catch (NotesException e) {
      // access is denied when the record cannot be read
    } finally {
      // Recycled whether the check succeeded, failed or threw.
      NSFUtils.safeRecycle(doc);
    }
        
    return bCanAccess;
  }

  public static List<String> getDynRoleUsersInList(Vector<String> roleMembers) {
    ArrayList<String> userList = new ArrayList<String>();
    int prefixLen = "u:".length();
    String user = null;
    // Same prefix filtering as roleMembersFromTempList: ["u:bob", "g:ops"] gives ["bob"].
    for (int i = 0; i < roleMembers.size(); i++) {
      user = roleMembers.get(i);
      if (user.startsWith("u:")) {
        user = user.substring(prefixLen);
        userList.add(user);
      }
    }
    return userList;
  }
  public static List<String> getDynRoleGroupsInList(Vector<String> roleMembers) {
    ArrayList<String> groupList = new ArrayList<String>();
    int prefixLen = "g:".length();
    String group = null;
    // ["u:bob", "g:ops"] gives ["ops"]; an empty vector gives an empty list.
    for (int i = 0; i < roleMembers.size(); i++) {
      group = roleMembers.get(i);
      if (group.startsWith("g:")) {
        group = group.substring(prefixLen);
        groupList.add(group);
      }
    }
    return groupList;
  }
}
