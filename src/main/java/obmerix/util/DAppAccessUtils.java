package obmerix.util;

import com.ibm.form.nitro.datastore.model.IRole;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.nitro.source.application.ApplicationType.Security.StateSecurity;
import com.ibm.form.nitro.source.application.ApplicationType.Security.StateSecurity.Permission;
import com.ibm.form.nitro.source.application.InternalGroupType;
import com.ibm.form.nitro.source.application.RoleType;
import com.ibm.form.nitro.source.application.ServiceFinalType;
import com.ibm.form.nitro.source.application.ServiceStateType;
import com.ibm.form.nitro.source.application.ServiceType;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.Activator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import lotus.domino.ACL;
import lotus.domino.ACLEntry;
import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.NotesException;

import org.apache.commons.lang.StringUtils;

/**
 * Writes the access items of application records ($VoltReaders, $VoltAuthors, $VoltFormFlowHash,
 * $VoltFormType, $VoltDynRoles and one item per dynamic role) from the roles and state security
 * of the application source, and keeps the ACL of the deployed database in line with those roles.
 * Reader and author items hold the names of the role members; [Authenticated] and [Anonymous]
 * stand for the built-in groups and are ACL roles of the deployed database.
 */
public final class DAppAccessUtils implements DominoConstants {

	private static Log sLog = LogFactory.getLog(DAppAccessUtils.class);

	/**
	 * Stands for the record author when roles are evaluated without a record.
	 */
	private static final String AUTHOR_PLACEHOLDER = "--AUTHOR--";

	private DAppAccessUtils() {
	}

	/**
	 * Callers treat a null result as no such role; the permission loop in
	 * updateMainDocumentControls skips those permissions.
	 */
	public static RoleType getRoleById(ApplicationSource pSource, String pRoleId) {
		return AccessUtils.findRoleById(pSource.getSecurity().getRoles(), pRoleId);
	}

	/**
	 * Users (canonical) and groups of the role, pAuthorName for the instance creator, and the
	 * [Authenticated] and [Anonymous] roles for the built-in groups. Each name is listed once.
	 */
	public static Vector<String> getAllNamesFromRole(RoleType pRole, String pAuthorName) {
		Vector<String> names = new Vector<String>();
		if (pRole.getExternal() != null) {
			for (Object member : pRole.getExternal().getUserOrGroup()) {
				// Stays null for any other kind of member, and addName drops null and blank names,
				// so such members add nothing.
				String name = null;
				if (member instanceof RoleType.External.User) {
					String value = ((RoleType.External.User) member).getValue();
					if (!StringUtils.isBlank(value)) {
						name = DUserUtils.getCannonicalVersionOfName(value);
					}
				} else if (member instanceof RoleType.External.Group) {
					name = ((RoleType.External.Group) member).getValue();
				}
				addName(names, name);
			}
		}
		if (pRole.getInternal() != null) {
			for (InternalGroupType group : pRole.getInternal().getGroup()) {
				// A blank pAuthorName adds nothing, so a record with an empty created-by item
				// gives the instance creator no access.
				if (group == InternalGroupType.INSTANCE_CREATOR) {
					addName(names, pAuthorName);
				} else if (group == InternalGroupType.ALL_AUTHENTICATED_USERS) {
					addName(names, RECORD_ALL_AUTHENTICATED_ROLE);
				} else if (group == InternalGroupType.ANONYMOUS_USERS) {
					addName(names, RECORD_ANONYMOUS_ROLE);
				}
			}
		}
		return names;
	}

	/**
	 * The users and groups (without their "u:"/"g:" prefixes) that the record's item for this
	 * dynamic role holds.
	 */
	public static Vector<String> getDocDynRoleNames(Document pDoc, String pRoleId) {
		try {
			Vector<String> members = pDoc.getItemValue(AccessUtils.roleIDToItemID(pRoleId));
			// Users come before groups. Order matters because setAccessItem compares values in
			// order, and a reordered list rewrites the item.
			Vector<String> names = new Vector<String>(AccessUtils.getDynRoleUsersInList(members));
			names.addAll(AccessUtils.getDynRoleGroupsInList(members));
			return names;
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
	}

	/**
	 * Moves the dynamic role members assigned during this request to the record: one item per role
	 * (named after the role ID without hyphens) holding "u:" users and "g:" groups, and the role ID
	 * in $VoltDynRoles. Roles with no assignment in this request keep what the record holds.
	 */
	public static void updateForDynRoles(String pAppUid, Document pDoc) {
		try {
			String recordUid = pDoc.getItemValueString(RECORD_UID_FIELDNAME);
			Database db = pDoc.getParentDatabase();
			// This is a copy, so new role IDs can be appended. IDs already on the record are
			// always kept, even for roles with no assignment in this request.
			Vector<String> dynRoles = new Vector<String>(pDoc.getItemValue(VOLT_DYNROLES_ITEM));
			boolean rolesChanged = false;
			for (IRole role : AccessUtils.getDynRolesFromTempStorage(pAppUid, db, pDoc, recordUid)) {
				String roleId = role.getRoleId();
				Vector<String> members = new Vector<String>();
				for (String user : AccessUtils.getDocDynRoleMembersFromTempDoc(pAppUid, db, recordUid, roleId, false)) {
					members.add(DYNROLES_USERPREFIX + user);
				}
				for (String group : AccessUtils.getDocDynRoleMembersFromTempDoc(pAppUid, db, recordUid, roleId, true)) {
					members.add(DYNROLES_GROUPPREFIX + group);
				}
				// The item is replaced as a whole. An assignment with no users and no groups
				// leaves an empty item, which clears the role's members on the record.
				pDoc.replaceItemValue(AccessUtils.roleIDToItemID(roleId), members);
				// Vector.contains is case-sensitive, so an ID differing only in case is added a
				// second time.
				if (!dynRoles.contains(roleId)) {
					dynRoles.add(roleId);
					rolesChanged = true;
				}
			}
			// $VoltDynRoles is rewritten only when an ID was added, so a record whose roles are
			// all listed already is not modified there.
			if (rolesChanged) {
				pDoc.replaceItemValue(VOLT_DYNROLES_ITEM, dynRoles);
			}
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
	}

	public static boolean updateMainDocumentControls(String pAppUid, Document pDoc) {
		return updateMainDocumentControls(Activator.getApplicationSourceService().getDeployedSource("1", pAppUid), pDoc);
	}

	/**
	 * Sets the access items of a main record from the state security of its form and stage: the
	 * members of every role allowed to read, update or delete become readers, those allowed to
	 * update or delete become authors (open roles with the record's own members, the instance
	 * creator being the record's author), plus [DesignRefresh] and [VoltAppsManager] in both.
	 * Returns true if any of the items changed.
	 */
	public static boolean updateMainDocumentControls(ApplicationSource pSource, Document pDoc) {
		try {
			String formUid = pDoc.getItemValueString(RECORD_FORM_FIELDNAME);
			// Null when the stage name matches no state of the form. getStatePermissions then
			// matches no state security, so both items end up holding only the two roles added
			// below.
			String stateUid = getStateUid(pSource, formUid, pDoc.getItemValueString(RECORD_STAGE_FIELDNAME));
			String author = pDoc.getItemValueString(RECORD_CREATED_BY_FIELDNAME);

			Vector<String> readers = new Vector<String>();
			Vector<String> authors = new Vector<String>();
			// There is one permission per role here: the map is keyed by lower-cased role UID, and
			// a later permission for the same role replaces an earlier one.
			for (Permission permission : getStatePermissions(pSource, stateUid).values()) {
				RoleType role = getRoleById(pSource, permission.getRole());
				if (role == null) {
					continue;
				}
				Vector<String> names = getAllNamesFromRole(role, author);
				// Open roles also get the members that updateForDynRoles stored on the record.
				if (role.isOpen()) {
					names.addAll(getDocDynRoleNames(pDoc, role.getUid()));
				}
				for (String name : names) {
					if (permission.isAllowRead() || permission.isAllowUpdate() || permission.isAllowDelete()) {
						addName(readers, name);
					}
					if (permission.isAllowUpdate() || permission.isAllowDelete()) {
						addName(authors, name);
					}
				}
			}
			// These are added after the loop, whatever the stage security allows. Example: a stage
			// granting nothing gives readers and authors of exactly these two roles.
			for (String role : new String[] { RECORD_REFRESH_DESIGN_ROLE, BUILDER_APP_READERS_ADMINROLE }) {
				addName(readers, role);
				addName(authors, role);
			}

			// The compound form is |= rather than ||, so all four items are checked and written
			// even after the first one reports a change.
			boolean changed = setAccessItem(pDoc, RECORD_READERS_FIELDNAME, readers, true);
			changed |= setAccessItem(pDoc, RECORD_AUTHORS_FIELDNAME, authors, false);
			changed |= setTextItem(pDoc, RECORD_FORMFLOWHASH_FIELDNAME, AccessUtils.generateFormFlowHashValue(pDoc));
			changed |= setTextItem(pDoc, RECORD_FORMTYPE_FIELDNAME, RECORD_FORMTYPE_MAIN);
			return changed;
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
	}

	/**
	 * Gives a child record (table row or attachment) the readers, authors and form-flow hash of its
	 * main record. Returns true if any of the items changed.
	 */
	public static boolean copyAccessControlsFromMainToChildRecord(Document pChild, Document pMain) {
		try {
			// Both items are recycled once their values have been copied into the overload below.
			Item authors = pMain.getFirstItem(RECORD_AUTHORS_FIELDNAME);
			Item readers = pMain.getFirstItem(RECORD_READERS_FIELDNAME);
			boolean changed = copyAccessControlsFromMainToChildRecord(pChild,
					NSFUtils.getDocItemString(pMain, RECORD_FORMFLOWHASH_FIELDNAME),
					NSFUtils.safeGetValues(authors), NSFUtils.safeGetValues(readers));
			NSFUtils.safeRecycle(authors);
			NSFUtils.safeRecycle(readers);
			return changed;
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
	}

	public static boolean copyAccessControlsFromMainToChildRecord(Document pChild, String pFormFlowHash,
			Vector<?> pAuthors, Vector<?> pReaders) {
		try {
			boolean changed = setAccessItem(pChild, RECORD_READERS_FIELDNAME, pReaders, true);
			changed |= setAccessItem(pChild, RECORD_AUTHORS_FIELDNAME, pAuthors, false);
			changed |= setTextItem(pChild, RECORD_FORMFLOWHASH_FIELDNAME, pFormFlowHash);
			changed |= setTextItem(pChild, RECORD_FORMTYPE_FIELDNAME, RECORD_FORMTYPE_CHILD);
			return changed;
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
	}

	/**
	 * The form-flow hashes (form UID and stage name, as on the records) of the latest source's
	 * stages whose security differs from the deployed source: a role's permission added, removed
	 * or changed, or the members or openness of a permitted role changed.
	 */
	public static Vector<String> getChangedFormFlowHashValues(ApplicationSource pDeployed, ApplicationSource pLatest) {
		// Only forms and stages present in pLatest are visited, so a form or stage removed since
		// the deployment adds no hash.
		Vector<String> hashes = new Vector<String>();
		for (ServiceType service : pLatest.getServices().getService()) {
			Map<String, String> stages = getStages(service);
			for (Map.Entry<String, String> stage : stages.entrySet()) {
				if (stateSecurityChanged(pDeployed, pLatest, stage.getKey())) {
					String hash = AccessUtils.generateFormFlowHashValue(service.getUid(), stage.getValue());
					sLog.debug("Security of stage " + stage.getValue() + " of form " + service.getUid() + " changed");
					// Two states of a form with the same stage name give the same hash, and that
					// hash is listed once.
					if (!hashes.contains(hash)) {
						hashes.add(hash);
					}
				}
			}
		}
		return hashes;
	}

	/**
	 * Brings the ACL of the deployed database from pOldSource's roles (null on a first deploy) to
	 * pNewSource's: the designers through AccessUtils.alignDBACL, every other named member at
	 * Author level with create and delete rights as its roles allow, -Default- at Author level for
	 * roles with built-in groups or dynamic members, Anonymous at Author level only for roles with
	 * anonymous users (no access otherwise), and [Authenticated]/[Anonymous] enabled on these
	 * entries while a role uses those groups. Entries only the old source needed are removed
	 * (-Default- and Anonymous are set to no access); entries above Author level are left alone.
	 * A null pNewSource takes away what pOldSource's roles gave, designers excepted.
	 */
	public static void alignDeployedDBACLtoAppSource(Database pDb, ApplicationSource pOldSource, ApplicationSource pNewSource) {
		// The new source is null when a failed first deploy is undone.
		if (pNewSource != null) {
			// Designers are aligned first. The loops below leave alone entries above Author level,
			// which covers designers kept at a higher level.
			AccessUtils.alignDBACL(pDb, pOldSource, pNewSource);
		}

		// This map is empty for a first deploy, so nothing is removed.
		Map<String, DAclEntryRequirement> oldEntries = getAclEntryRequirements(pOldSource);
		// This map is empty when pNewSource is null, so every entry the old roles needed is taken
		// away.
		Map<String, DAclEntryRequirement> newEntries = getAclEntryRequirements(pNewSource);
		boolean usesAuthenticated = usesInternalGroup(pNewSource, InternalGroupType.ALL_AUTHENTICATED_USERS);
		boolean usesAnonymous = usesInternalGroup(pNewSource, InternalGroupType.ANONYMOUS_USERS);
		ACL acl = null;
		try {
			acl = pDb.getACL();
			// The two roles must exist in the ACL before they can be enabled or disabled on
			// entries below.
			AccessUtils.addACLRoleIfNeeded(acl, RECORD_ALL_AUTHENTICATED_ROLE);
			AccessUtils.addACLRoleIfNeeded(acl, RECORD_ANONYMOUS_ROLE);

			for (Map.Entry<String, DAclEntryRequirement> old : oldEntries.entrySet()) {
				// Keys are lower-cased, so a name whose case changed between sources is updated
				// rather than removed and recreated.
				if (newEntries.containsKey(old.getKey())) {
					continue;
				}
				String name = old.getValue().getEntryName();
				ACLEntry entry = AccessUtils.findNameInACL(acl, name);
				// This relies on ACL levels rising from no access to manager. Entries above
				// Author, and names not in the ACL, are left as they are.
				if (entry != null && entry.getLevel() <= ACL.LEVEL_AUTHOR) {
					// -Default- and Anonymous are kept and set to no access instead of being
					// removed.
					if (old.getValue().isInternalRole()) {
						entry.setLevel(ACL.LEVEL_NOACCESS);
						entry.setCanCreateDocuments(false);
						entry.setCanDeleteDocuments(false);
						entry.disableRole(RECORD_ALL_AUTHENTICATED_ROLE);
						entry.disableRole(RECORD_ANONYMOUS_ROLE);
					} else {
						acl.removeACLEntry(name);
					}
					sLog.debug("Removed access of '" + name + "' from the ACL");
				}
				NSFUtils.safeRecycle(entry);
			}

			for (DAclEntryRequirement req : newEntries.values()) {
				String name = req.getEntryName();
				ACLEntry entry = AccessUtils.findNameInACL(acl, name);
				if (entry == null) {
					entry = acl.createACLEntry(name, req.getEntryLevel());
				}
				// -Default- and Anonymous always take the level the roles give them.
				if (req.isInternalRole() || entry.getLevel() <= req.getEntryLevel()) {
					entry.setLevel(req.getEntryLevel());
					entry.setCanCreateDocuments(req.isCanCreate());
					entry.setCanDeleteDocuments(req.isCanDelete());
					// The user type is set only for a name that is purely a person or purely a
					// group. A name listed both ways keeps its current type.
					if (req.isPerson() && !req.isGroup()) {
						entry.setUserType(ACLEntry.TYPE_PERSON);
					} else if (req.isGroup() && !req.isPerson()) {
						entry.setUserType(3);
					}
				}
				// The Anonymous entry never gets [Authenticated], even when a role uses
				// authenticated users.
				if (usesAuthenticated && !DB_ACL_ANON_NAME.equalsIgnoreCase(name)) {
					entry.enableRole(RECORD_ALL_AUTHENTICATED_ROLE);
				} else {
					entry.disableRole(RECORD_ALL_AUTHENTICATED_ROLE);
				}
				if (usesAnonymous) {
					entry.enableRole(RECORD_ANONYMOUS_ROLE);
				} else {
					entry.disableRole(RECORD_ANONYMOUS_ROLE);
				}
				NSFUtils.safeRecycle(entry);
			}
			// Changes made through this ACL object are written only here. An exception before this
			// point skips the save, and the ACL is still recycled in finally.
			acl.save();
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} finally {
			NSFUtils.safeRecycle(acl);
		}
	}

	/**
	 * The ACL entries the roles of a source need, keyed by lower-cased name. Empty for null.
	 */
	private static Map<String, DAclEntryRequirement> getAclEntryRequirements(ApplicationSource pSource) {
		// Insertion order follows the roles, so entries are created in a fixed order.
		Map<String, DAclEntryRequirement> entries = new LinkedHashMap<String, DAclEntryRequirement>();
		if (pSource == null) {
			return entries;
		}
		for (RoleType role : pSource.getSecurity().getRoles().getRole()) {
			boolean canCreate = false;
			boolean canDelete = false;
			// Rights are summed over the permissions of every state. Example: create allowed only
			// in Start and delete only in Review gives one Author entry with both rights.
			for (StateSecurity stateSecurity : pSource.getSecurity().getStateSecurity()) {
				for (Permission permission : stateSecurity.getPermission()) {
					if (role.getUid().equalsIgnoreCase(permission.getRole())) {
						canCreate |= permission.isAllowCreate();
						canDelete |= permission.isAllowDelete();
					}
				}
			}
			if (role.getExternal() != null) {
				for (Object member : role.getExternal().getUserOrGroup()) {
					if (member instanceof RoleType.External.User) {
						String value = ((RoleType.External.User) member).getValue();
						if (!StringUtils.isBlank(value)) {
							// Every external member gets Author level. No role gives a named
							// member more.
							addRequirement(entries, DUserUtils.getCannonicalVersionOfName(value), ACL.LEVEL_AUTHOR,
									canCreate, canDelete, false).setPerson(true);
						}
					} else if (member instanceof RoleType.External.Group) {
						String value = ((RoleType.External.Group) member).getValue();
						if (!StringUtils.isBlank(value)) {
							addRequirement(entries, value, ACL.LEVEL_AUTHOR, canCreate, canDelete, false).setGroup(true);
						}
					}
				}
			}
			boolean anonymous = false;
			// An open role counts as everyone. Its dynamic members are not listed in the ACL by
			// name, so -Default- must carry their access.
			boolean everyone = role.isOpen();
			if (role.getInternal() != null) {
				for (InternalGroupType group : role.getInternal().getGroup()) {
					anonymous |= (group == InternalGroupType.ANONYMOUS_USERS);
					everyone |= (group == InternalGroupType.ANONYMOUS_USERS || group == InternalGroupType.ALL_AUTHENTICATED_USERS);
				}
			}
			if (everyone) {
				addRequirement(entries, DB_ACL_DEFAULT_NAME, ACL.LEVEL_AUTHOR, canCreate, canDelete, true);
				// Anonymous gets create or delete only together with Author level. Another role's
				// no-access requirement cannot lower it, because addRequirement keeps the highest
				// level.
				addRequirement(entries, DB_ACL_ANON_NAME, anonymous ? ACL.LEVEL_AUTHOR : ACL.LEVEL_NOACCESS,
						anonymous && canCreate, anonymous && canDelete, true);
			}
		}
		return entries;
	}

	/**
	 * Adds the entry or widens the one already there (highest level, either role's rights).
	 */
	private static DAclEntryRequirement addRequirement(Map<String, DAclEntryRequirement> pEntries, String pName,
			int pLevel, boolean pCanCreate, boolean pCanDelete, boolean pInternal) {
		// The name as first added is kept as the entry name, and so is its internal flag; later
		// spellings differing only in case only merge rights.
		DAclEntryRequirement req = pEntries.get(pName.toLowerCase());
		if (req == null) {
			req = new DAclEntryRequirement();
			req.setEntryName(pName);
			req.setInternalRole(pInternal);
			pEntries.put(pName.toLowerCase(), req);
		}
		// Requirements only widen. A later role never lowers the level or takes back create or
		// delete.
		req.setEntryLevel(Math.max(req.getEntryLevel(), pLevel));
		req.setCanCreate(req.isCanCreate() || pCanCreate);
		req.setCanDelete(req.isCanDelete() || pCanDelete);
		return req;
	}

	private static boolean usesInternalGroup(ApplicationSource pSource, InternalGroupType pGroup) {
		if (pSource == null) {
			return false;
		}
		for (RoleType role : pSource.getSecurity().getRoles().getRole()) {
			if (role.getInternal() != null && role.getInternal().getGroup().contains(pGroup)) {
				return true;
			}
		}
		return false;
	}

	private static boolean stateSecurityChanged(ApplicationSource pDeployed, ApplicationSource pLatest, String pStateUid) {
		Map<String, Permission> oldPermissions = getStatePermissions(pDeployed, pStateUid);
		Map<String, Permission> newPermissions = getStatePermissions(pLatest, pStateUid);
		// A role's permission added or removed in this state is a change.
		if (!oldPermissions.keySet().equals(newPermissions.keySet())) {
			return true;
		}
		for (String roleUid : newPermissions.keySet()) {
			if (AccessUtils.permissionsChanged(oldPermissions.get(roleUid), newPermissions.get(roleUid))) {
				return true;
			}
			RoleType oldRole = getRoleById(pDeployed, roleUid);
			RoleType newRole = getRoleById(pLatest, roleUid);
			// A role missing from one source only is a change. A role missing from both compares
			// equal.
			if (oldRole == null || newRole == null) {
				if (oldRole != newRole) {
					return true;
				}
			} else if (oldRole.isOpen() != newRole.isOpen()
					|| !getAllNamesFromRole(oldRole, AUTHOR_PLACEHOLDER).equals(getAllNamesFromRole(newRole, AUTHOR_PLACEHOLDER))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The permissions that the state security of a state grants, keyed by lower-cased role UID.
	 */
	private static Map<String, Permission> getStatePermissions(ApplicationSource pSource, String pStateUid) {
		Map<String, Permission> permissions = new HashMap<String, Permission>();
		for (StateSecurity stateSecurity : pSource.getSecurity().getStateSecurity()) {
			// State security with no state is skipped, and a null pStateUid matches nothing, which
			// gives an empty map.
			if (stateSecurity.getState() != null && stateSecurity.getState().equals(pStateUid)) {
				for (Permission permission : stateSecurity.getPermission()) {
					// Keys are lower-cased so role references differing only in case match. A
					// second permission for the same role replaces the first.
					permissions.put(permission.getRole().toLowerCase(), permission);
				}
			}
		}
		return permissions;
	}

	/**
	 * State UID to stage name (the value of the records' stage item) for a form's states and its
	 * final state.
	 */
	private static Map<String, String> getStages(ServiceType pService) {
		Map<String, String> stages = new LinkedHashMap<String, String>();
		for (ServiceStateType state : pService.getStates().getState()) {
			// A repeated state UID keeps the later stage name. The final state is put last, so it
			// wins over a state with the same UID.
			stages.put(state.getUid(), state.getId());
		}
		ServiceFinalType finalState = pService.getStates().getFinal();
		if (finalState != null) {
			stages.put(finalState.getUid(), finalState.getId());
		}
		return stages;
	}

	/**
	 * The UID of the form's state whose name is pStage, or null.
	 */
	private static String getStateUid(ApplicationSource pSource, String pFormUid, String pStage) {
		for (ServiceType service : pSource.getServices().getService()) {
			// Form UIDs and stage names are matched case-sensitively. The first state whose name
			// matches is returned, with the final state checked last.
			if (service.getUid().equals(pFormUid)) {
				for (Map.Entry<String, String> stage : getStages(service).entrySet()) {
					if (stage.getValue().equals(pStage)) {
						return stage.getKey();
					}
				}
			}
		}
		return null;
	}

	private static void addName(Vector<String> pNames, String pName) {
		// Null and blank names are dropped. Duplicates are detected by exact, case-sensitive
		// match.
		if (!StringUtils.isBlank(pName) && !pNames.contains(pName)) {
			pNames.add(pName);
		}
	}

	/**
	 * Writes a names item flagged as readers or authors when its values differ.
	 */
	private static boolean setAccessItem(Document pDoc, String pItemName, Vector<?> pValues, boolean pReaders)
			throws NotesException {
		Item item = pDoc.getFirstItem(pItemName);
		// The item counts as unchanged only if its values are equal in the same order and it
		// carries the names flag and the right readers or authors flag.
		boolean same = item != null && pValues.equals(NSFUtils.safeGetValues(item))
				&& item.isNames() && (pReaders ? item.isReaders() : item.isAuthors());
		NSFUtils.safeRecycle(item);
		if (same) {
			return false;
		}
		item = pDoc.replaceItemValue(pItemName, pValues);
		item.setNames(true);
		if (pReaders) {
			item.setReaders(true);
		} else {
			item.setAuthors(true);
		}
		item.setSummary(true);
		NSFUtils.safeRecycle(item);
		return true;
	}

	private static boolean setTextItem(Document pDoc, String pItemName, String pValue) throws NotesException {
		// A missing item is always written, even for an empty value.
		if (pDoc.hasItem(pItemName) && pDoc.getItemValueString(pItemName).equals(pValue)) {
			return false;
		}
		Item item = pDoc.replaceItemValue(pItemName, pValue);
		item.setSummary(true);
		NSFUtils.safeRecycle(item);
		return true;
	}
}
