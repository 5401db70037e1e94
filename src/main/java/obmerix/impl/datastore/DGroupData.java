/*
 * Serves group lookups for the datastore by building groups on demand, either from Domino names or
 * from an application's deployed role definitions. Most other write and lookup methods throw
 * NotImplementedException, while a few return empty results or do nothing. getGroupsByRoleId
 * carries the main path: it finds the deployed source, then the role, then walks the role's
 * external and internal member lists, turning each entry into an IGroup in list order. Dynamic
 * groups are handed to DRecordGroupRoleData.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IGroup;
import com.ibm.form.nitro.datastore.model.IGroupData;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.nitro.source.application.InternalGroupType;
import com.ibm.form.nitro.source.application.RoleType;

import obmerix.Activator;
import obmerix.util.DAppAccessUtils;
import obmerix.util.DUserUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;

public class DGroupData implements IGroupData {

 public DGroupData() {
  // does nothing
 }

 public List<IGroup> getDesignGroupsByAppID(String pOrgId, String pAppId) {
  return new ArrayList<IGroup>();
 }

 /**
  * Treats the plain group id as an external Domino name; the org id plays no part in either
  * lookup.
  */
 public IGroup getGroupById(String pOrgId, String pGroupId) {
  return getGroupByExternalId(pOrgId, pGroupId);
 }

 public IGroup getGroupByExternalId(String pOrgId, String pExternalGroupId) {
  return DUserUtils.createGroupFromDominoName(pExternalGroupId);
 }

 // this returns the groups of a role given an appID and Role ID.
 public Iterator<IGroup> getGroupsByRoleId(String pOrgId, String pAppId, String pRoleId) {
  ArrayList<IGroup> iGroupList = new ArrayList<IGroup>();

  // A missing deployed source or an unknown role id gives an empty iterator rather than an
  // exception, so callers cannot tell either case from a role that has no groups.
  ApplicationSource deployedSource = Activator.getApplicationSourceService().getDeployedSource(pOrgId, pAppId);
  if (deployedSource == null) {
   return iGroupList.iterator();
  }

  RoleType role = DAppAccessUtils.getRoleById(deployedSource, pRoleId);
  if (role == null) {
   return iGroupList.iterator();
  }

  // get the group names configured in Form builder.
  if (role.getExternal() != null) {
   // External members mix users and groups. Only Group entries with non-blank names are kept, so a
   // role that lists only users yields nothing from this block.
   List<Object> roleMembers = role.getExternal().getUserOrGroup();
   for (Object roleMember : roleMembers) {
    if (roleMember instanceof RoleType.External.Group) {
     String entryName = ((RoleType.External.Group) roleMember).getValue();
     if (!StringUtils.isBlank(entryName)) {
      IGroup group = DUserUtils.createGroupFromDominoName(entryName);
      iGroupList.add(group);
     }
    }
   }
  }

  // get the group IDs configured in Form Builer
  if (role.getInternal() != null) {
   List<InternalGroupType> roleGroupMembers = role.getInternal().getGroup();
   for (InternalGroupType roleMember : roleGroupMembers) {
    String groupId = null;
    String groupName = null;
    int groupType = 0;
    // Each predefined internal group gets a fixed id, display name and type code; the id literals
    // carry trailing spaces, which are kept exactly as written.
    switch (roleMember) {
    case INSTANCE_CREATOR:
     groupId = "GROUP-INSTANCE-CREATOR              ";
     groupName = "Instance Creator";
     groupType = 3;
     break;
    case ALL_AUTHENTICATED_USERS:
     groupId = "GROUP-ALL-AUTHENTICATED-USERS       ";
     groupName = "All Authenticated Users";
     groupType = 1;
     break;
    case ANONYMOUS_USERS:
     groupId = "GROUP-ANONYMOUS-USERS               ";
     groupName = "Anonymous Users";
     groupType = 2;
     break;
    case INVITED_USERS:
     groupId = "GROUP-INVITED-USERS                 ";
     groupName = "Invited Users";
     groupType = 4;
     break;
    // This case leaves groupId null and takes the name from the enum's own value, so the group is
    // created without an id.
    case ALL_USERS_IN_MY_COMPANY:
     groupName = roleMember.value();
     groupType = 5;
     break;
    default:
     break;
    }
    // Members that match no case keep a null name and are skipped. Groups from both blocks can
    // appear in the result, with external ones first.
    if (!StringUtils.isEmpty(groupName)) {
     IGroup group = DUserUtils.createPredefinedGroup(groupId, groupName, groupType);
     iGroupList.add(group);
    }
   }
  }

  return iGroupList.iterator();

 }

 public IGroup getGroupByName(String pOrgId, String pRealmGroupName) {
  throw new NotImplementedException();
 }

 public int updateGroup(IGroup pExistingRealmGroup) {
  throw new NotImplementedException();
 }

 public Iterator<IGroup> getReducedGroupsByUserId(String pSelfOrgId, String pLoginId) {
  throw new NotImplementedException();
 }

 public IGroup getGroupByExternalIdAndType(String pOrgId, String pExtGroupId, int pGroupType) {
  throw new NotImplementedException();
 }

 public IGroup getGroupByOnlyExternalId(String pExtGroupId) {
  throw new NotImplementedException();
 }

 public int createGroup(IGroup pExistingGroup) {
  throw new NotImplementedException();
 }

 /**
  * Returns a fresh empty iterator on every call rather than throwing like the methods around it.
  */
 public Iterator<IGroup> getAllGroups() {
  ArrayList<IGroup> groups = new ArrayList<IGroup>();
  return groups.iterator();
 }

 public IGroup getGroupByExternalIdExclusive(String pOrgId, String pGroupId) {
  throw new NotImplementedException();
 }

 public void addGroupToRole(String pOrgId, String pGroupId, String pAppId, String pId) {
  // not used
 }

 public void removeGroupFromRole(String pOrgId, String pGroupId, String pAppId, String pId) {
  // not used
 }

 /**
  * A new DRecordGroupRoleData is made on each call, and the result is whatever its
  * getGroupsinRecordDynRole returns for that record.
  */
 public Iterator<IGroup> getDynamicGroups(String pOrgId, String pAppId, String pFormId, String pId, String pRecordId) {
  DRecordGroupRoleData recordGroupRoleData = new DRecordGroupRoleData();
  return recordGroupRoleData.getGroupsinRecordDynRole(pAppId, pFormId, pId, pRecordId);
 }

}
