/*
 * Answers role queries for an application by reading the role definitions from its deployed
 * application source, which is always fetched with org "1", and converting each RoleType into a
 * DRole through AccessUtils. The per-app listings share rolesForApp, so an app with no deployed
 * source gives empty results. Static membership compares the user's id, its Domino name form and
 * its groups against each role's member names. Dynamic membership loads the record's Notes
 * document and compares the same kinds of names against the names stored on it for each open role.
 * Both checks use isMemberOfListIgnoreCase.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IRole;
import com.ibm.form.nitro.datastore.model.IRoleData;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.nitro.source.application.ApplicationType;
import com.ibm.form.nitro.source.application.InternalGroupType;
import com.ibm.form.nitro.source.application.RoleType;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;

import obmerix.Activator;
import obmerix.util.AccessUtils;
import obmerix.util.DAppAccessUtils;
import obmerix.util.DCRUDUtils;
import obmerix.util.DUserUtils;
import obmerix.util.NSFUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import lotus.domino.Document;
import lotus.domino.NotesException;

import org.apache.commons.lang.StringUtils;

public class DRoleData implements IRoleData {
	
	/**
	 * Returns an empty iterator for every app.
	 */
	public Iterator<IRole> getDesignRolesByApp(String pOrgId, String pUuid) {
		List<IRole> roles = new ArrayList<IRole>();
		return roles.iterator();
	}

	public void deleteRoleByApplicationId(String pOrgId, String pApplicationId) {
	}

	public void createRole(IRole pRole) {
	}

	public void updateRole(IRole pDbRole) {
	}

	/**
	 * Scans the roles in order, compares uids without regard to case, and returns the first match;
	 * it returns null when no uid matches or when the app has no deployed source.
	 */
	public IRole getRoleById(String pOrgId, String pAppId, String pRoleId) {
		List<RoleType> roleList = rolesForApp(pAppId);
		Iterator<RoleType> rtIt = roleList.iterator();
		DRole foundRole = null;
		while (rtIt.hasNext()) {
			RoleType rt = rtIt.next();
			if (rt.getUid().equalsIgnoreCase(pRoleId)) {
				foundRole = AccessUtils.roleFromRoleType(pAppId, pOrgId, rt);
				break;
			}
			
		}
		return foundRole;
	}

	public void deleteRoleById(String pOrgId, String pAppId, String pRoleId) {
	}

	/**
	 * Checks every role in the deployed source, open or not. The user's direct names are tried
	 * first and its groups second, and the else-if means a role matching both is added only once.
	 */
	public Iterator<IRole> getUserStaticRolesByApp(String pOrgId, String pAppId, String pUserId) {
		ArrayList<IRole> resultList = new ArrayList<IRole>();
		Vector<String> userNamesList = new Vector<String>(); 
		userNamesList.add(pUserId);
		userNamesList.add(DUserUtils.convertLeapUserUidToDominoName(pUserId));
		
		// The group lookup runs before the deployed-source check, so it happens even for an app
		// that will give an empty result.
		Vector<String>userGroupNameList = DUserUtils.getGroups(pUserId, 7, true);
		// First, get the appdef and roles
		ApplicationSource appSource = Activator.getApplicationSourceService().getDeployedSource("1", pAppId);
		// Like rolesForApp, an undeployed app id gives an empty result.
		if (appSource == null)	return resultList.iterator();
		List <RoleType> roles = appSource.getSecurity().getRoles().getRole();
		// Roles are added in the order the source lists them, so the returned iterator follows
		// that order.
		for (RoleType rt : roles) {
			Vector<String>roleMembers = DAppAccessUtils.getAllNamesFromRole(rt, "--AUTHOR--");
			if (isMemberOfListIgnoreCase(userNamesList, roleMembers, false)) {
				resultList.add(AccessUtils.roleFromRoleType(pAppId, pOrgId, rt));
			}
			else if (isMemberOfListIgnoreCase(userGroupNameList, roleMembers, false)) {
				resultList.add(AccessUtils.roleFromRoleType(pAppId, pOrgId, rt));
			}
		}
		return resultList.iterator();
	}

	/**
	 * Checks if any of the names in v match any of the names in l.
	 */
	private static boolean isMemberOfListIgnoreCase(Vector<String> v, Vector<String> l, boolean pAllowWildcards) {
		// Stops at the first pair of names that match case-insensitively or through
		// matchingNotesNames. For example, with v holding "jdoe" and l holding "JDOE", the first
		// comparison returns true. An empty v or l returns false at once, and the cost grows with
		// the size of v times the size of l.
		for (String s1 : v) {
			for (String s2 : l) {
				if (s1.equalsIgnoreCase(s2))	return true;
				
				if (DUserUtils.matchingNotesNames(s2, s1, false))	return true;
				
				if (pAllowWildcards)
					if (DUserUtils.wildCardNameMatch(s2, s1))	return true;
			}
		}
		return false;
	}

	/**
	 * Returns an empty iterator when the app has no dynamic roles or when no document exists for
	 * the record id; otherwise it checks every open role against the names stored on that
	 * document.
	 */
	public Iterator<IRole> getUserDynamicRolesByRecord(String pOrgId, String pAppId, String pFormId, String pUserId, String pRecordId) {
		ArrayList<IRole> resultList = new ArrayList<IRole>();
		ApplicationSource appSource = Activator.getApplicationSourceService().getDeployedSource("1", pAppId);
		if (!AccessUtils.appHasDynamicRoles(appSource))	return resultList.iterator();
		
		try {
			Document doc = DCRUDUtils.getDocumentByRecordUid(pAppId, pFormId, pRecordId);
			if (doc == null)	return resultList.iterator();
			
			Vector<String> userNamesList = new Vector<String>(); 
			userNamesList.add(pUserId);
			String dominoUserId = DUserUtils.convertLeapUserUidToDominoName(pUserId);
			userNamesList.add(dominoUserId);

			Vector<String>userGroupNameList = DUserUtils.getGroups(pUserId, 7, false);

			Vector<String> authorNameAsVector = new Vector<String>();
			authorNameAsVector.add(NSFUtils.getDocItemString(doc, "createdBy"));
			// Passes org "1" instead of pOrgId, in line with how the deployed source is fetched
			// everywhere else in this class.
			Iterator<IRole> i = getOpenRolesByApp("1", pAppId);
			while (i.hasNext()) {
				IRole role = i.next();
				String roleId = role.getRoleId();
				// The document's dynamic names are looked up by role id, so a role with an empty
				// id is skipped and can never match.
				if (StringUtils.isNotEmpty(roleId)) {

					Vector<String> dynNamesInRole = DAppAccessUtils.getDocDynRoleNames(doc, roleId);
					if (isMemberOfListIgnoreCase(userNamesList, dynNamesInRole, false)) {
						resultList.add(role);
					} else if (isMemberOfListIgnoreCase(userGroupNameList, dynNamesInRole, false)) {
						resultList.add(role);
					}
				}
			}
		} catch (NotesException e) {
			// Wraps the NotesException thrown by any of the document reads above, so callers see a
			// ServicesPlatformException and not the Domino exception type.
			throw new ServicesPlatformException(e);
		}		
		return resultList.iterator();
	}

	/**
	 * This method and the two after it share one pattern: they fetch the deployed source and let
	 * AccessUtils pick the roles marked with a single internal group type (instance creator, all
	 * authenticated users, or anonymous users).
	 */
	public Iterator<IRole> getInstanceCreatorRolesByApp(String pOrgId, String pAppId) {
		ApplicationSource appSource = Activator.getApplicationSourceService().getDeployedSource("1", pAppId);
		ArrayList<IRole> icRoles = AccessUtils.getRolesWithInternalGroupType(appSource, InternalGroupType.INSTANCE_CREATOR);
		return icRoles.iterator();
	}

	public Iterator<IRole> getAllAuthenticateRolesByApp(String pOrgId, String pAppId) {
		ApplicationSource appSource = Activator.getApplicationSourceService().getDeployedSource("1", pAppId);
		ArrayList<IRole> icRoles = AccessUtils.getRolesWithInternalGroupType(appSource, InternalGroupType.ALL_AUTHENTICATED_USERS);
		return icRoles.iterator();
	}

	public Iterator<IRole> getAnonymousRolesByApp(String pOrgId, String pAppId) {
		ApplicationSource appSource = Activator.getApplicationSourceService().getDeployedSource("1", pAppId);
		ArrayList<IRole> icRoles = AccessUtils.getRolesWithInternalGroupType(appSource, InternalGroupType.ANONYMOUS_USERS);
		return icRoles.iterator();
		
	}

	/**
	 * Converts every role in the source, so its result is the union of what getStaticRolesByApp
	 * and getOpenRolesByApp return.
	 */
	public Iterator<IRole> getRolesByApp(String pOrgId, String pAppId) {
		
		List<RoleType> roleList = rolesForApp(pAppId);
		Iterator<RoleType> rtIt = roleList.iterator();
		ArrayList<IRole> dRoleList = new ArrayList<IRole>();
		DRole oneRole = null;
		while (rtIt.hasNext()) {
			RoleType rt = rtIt.next();
			oneRole = AccessUtils.roleFromRoleType(pAppId, pOrgId, rt);
			dRoleList.add(oneRole);
		}
		return dRoleList.iterator();
	}

	/**
	 * Keeps only roles that are not open, which are the complement of getOpenRolesByApp.
	 */
	public Iterator<IRole> getStaticRolesByApp(String pOrgId, String pAppId) {
		List<RoleType> roleList = rolesForApp(pAppId);
		Iterator<RoleType> rtIt = roleList.iterator();
		ArrayList<IRole> dRoleList = new ArrayList<IRole>();
		DRole oneRole = null;
		while (rtIt.hasNext()) {
			RoleType rt = rtIt.next();
			if (!rt.isOpen()) {
				oneRole = AccessUtils.roleFromRoleType(pAppId, pOrgId, rt);
				dRoleList.add(oneRole);
			}
		}
		return dRoleList.iterator();
	}

	/**
	 * getUserDynamicRolesByRecord relies on this list as its set of candidate dynamic roles.
	 */
	public Iterator<IRole> getOpenRolesByApp(String pOrgId, String pAppId) {
		List<RoleType> roleList = rolesForApp(pAppId);
		Iterator<RoleType> rtIt = roleList.iterator();
		ArrayList<IRole> dRoleList = new ArrayList<IRole>();
		DRole oneRole = null;
		while (rtIt.hasNext()) {
			RoleType rt = rtIt.next();
			if (rt.isOpen()) {
				oneRole = AccessUtils.roleFromRoleType(pAppId, pOrgId, rt);
				dRoleList.add(oneRole);
			}
		}
		return dRoleList.iterator();
	}
	
	/**
	 * Returns the list held by the deployed source's security section when the app is deployed,
	 * and a new empty list otherwise, so callers never need a null check.
	 */
	private List<RoleType> rolesForApp(String pAppId) {
		ApplicationSource deployedSource = Activator.getApplicationSourceService().getDeployedSource("1", pAppId);
		if (deployedSource != null) {
			ApplicationType.Security securitySection = deployedSource.getSecurity();
			ApplicationType.Security.Roles roles = securitySection.getRoles();
			return roles.getRole();
		}
		// if not found, return an empty list...
		return new ArrayList<RoleType>();
	}

}
