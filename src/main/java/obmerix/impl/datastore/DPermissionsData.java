/*
 * Answers create, read, update, delete and page-display permission questions by reading the
 * deployed application source for an org and app through the Activator's application source
 * service. Each record-level public method forwards to isAllowedOperationForRecord with a fixed
 * operation and flags; that method collects the roles granted the operation on the form's stages,
 * then tests the user against them with isRoleMatchingUser, then, for reads, against designer
 * roles' external members, then against open roles per record through AccessUtils. Page checks
 * take a separate path through isAppPageViewableImpl, which matches the roles named by the page's
 * display permissions. Group lists come from DUserUtils and are resolved only for the current
 * user, for the "1" user id, or when the static test flag is set. Unknown form or stage ids raise
 * IllegalStateException.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IPermissionsData;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.nitro.source.application.ApplicationType.Security;
import com.ibm.form.nitro.source.application.ApplicationType.Security.AppPageSecurity.PagePermission;
import com.ibm.form.nitro.source.application.ApplicationType.Security.StateSecurity;
import com.ibm.form.nitro.source.application.ApplicationType.Security.StateSecurity.Permission;
import com.ibm.form.nitro.source.application.InternalGroupType;
import com.ibm.form.nitro.source.application.RoleType;
import com.ibm.form.nitro.source.application.RoleType.External;
import com.ibm.form.nitro.source.application.ServiceFinalType;
import com.ibm.form.nitro.source.application.ServiceStateType;
import com.ibm.form.nitro.source.application.ServiceType;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.Activator;
import obmerix.util.AccessUtils;
import obmerix.util.DUserUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;

public class DPermissionsData implements IPermissionsData {
	
	/**
	 * When set, group membership is resolved for any user, not only the current one.
	 */
	public static boolean sIsTestMode = false;

	/**
	 * Used only for debug output when an open-role check has no user to test.
	 */
	private static final Log sLog = LogFactory.getLog(DPermissionsData.class);
	
	/**
	 * The four operations; isMatchingPermissionType maps each one to the matching allow flag on a
	 * stage permission.
	 */
	private enum PermissionType { CREATE, READ, UPDATE, DELETE };

	private static final boolean APP_OWNER_ALWAYS_ALLOWED_READ = true;

	/*
	 * (non-Javadoc)
	 * @see com.ibm.form.nitro.datastore.model.IPermissionsData#isCreateable(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean, boolean, java.lang.String, boolean)
	 */
	@Override
	public Boolean isCreateable(String pOrgId, String pAppId, String pFormId, String pStageId,
							    String pUserId, boolean pInstanceCreatorValid, boolean pInviteUserValid, 
							    String pRecordId, boolean pAllowForcedStageCreate) {
		// Only the create checks forward pAllowForcedStageCreate; when it is true, every
		// permission entry of the stage counts for create and all designer roles are taken as in
		// scope.
		return isAllowedOperationForRecord(pOrgId, pAppId, pFormId, pStageId,
									 pUserId, pInstanceCreatorValid, pInviteUserValid, 
									 pRecordId, PermissionType.CREATE, null, pAllowForcedStageCreate);
	}
	
	/** See com.ibm.form.nitro.datastore.model.IPermissionsData */
	@Override
	public Boolean isAppOwnerUpdateable(String pOrgId, String pAppId, String pFormId,
												   String pStageId, String pUserId) {
		throw new NotImplementedException();
	}

	/** See com.ibm.form.nitro.datastore.model.IPermissionsData */
	@Override
	public Boolean isAppOwnerDeleteable(String pOrgId, String pAppId, String pFormId,
										   String pStageId, String pUserId) {
		throw new NotImplementedException();
	}
	
	/** See com.ibm.form.nitro.datastore.model.IPermissionsData */
	@Override
	public Boolean isAnyStageAppOwnerDeleteable(String pOrgId, String pAppId, String pFormId,
										   String pUserId) {
		throw new NotImplementedException();
	}
	
	/** See com.ibm.form.nitro.datastore.model.IPermissionsData */
	@Override
	public Boolean isAnyStageAppOwnerUpdateable(String pOrgId, String pAppId, String pFormId,
			   									   String pUserId) {
		throw new NotImplementedException();
	}
	
	/** See com.ibm.form.nitro.datastore.model.IPermissionsData */
	@Override
	public Boolean isAnyStageReadable(String pOrgId, String pAppId,
									  String pFormId, String pUserId, 
									  boolean pInstanceCreatorValid, boolean pInviteUserValid, 
									  String pRecordId) {
		// A null stage makes isAllowedOperationForRecord take every state security of the form
		// rather than stopping at one stage, so a read grant on any stage of the form is enough.
		return isAllowedOperationForRecord(pOrgId, pAppId, pFormId, null,
										   pUserId, pInstanceCreatorValid, 
										   pInviteUserValid, pRecordId, 
										   PermissionType.READ, null, false);	
	}
	
	/** See com.ibm.form.nitro.datastore.model.IPermissionsData */
	@Override
	public Boolean isAnyStageDeleteable(String pOrgId, String pAppId,
								   String pFormId, String pUserId, boolean pInstanceCreatorValid, 
								   boolean pInviteUserValid, String pRecordId) {
		return isAllowedOperationForRecord(pOrgId, pAppId, pFormId, null,
										   pUserId, pInstanceCreatorValid, 
									       pInviteUserValid, pRecordId, 
									       PermissionType.DELETE, null, false);
	}

	/** See com.ibm.form.nitro.datastore.model.IPermissionsData */
	@Override
	public Boolean isAnyStageUpdateable(String pOrgId, String pAppId,
								   String pFormId, String pUserId, boolean pInstanceCreatorValid, 
								   boolean pInviteUserValid, String pRecordId) {
		return isAllowedOperationForRecord(pOrgId, pAppId, pFormId, null,
										   pUserId, pInstanceCreatorValid, 
									       pInviteUserValid, pRecordId, 
									       PermissionType.UPDATE, null, false);
	}

	/** See com.ibm.form.nitro.datastore.model.IPermissionsData */
	@Override
	public Boolean isAnyStageCreateable(String pOrgId, String pAppId,
									String pFormId, String pUserId,
									boolean pInstanceCreatorValid, boolean pInviteUserValid,
									String pRecordId) {
		// Unlike the other any-stage checks, the instance-creator flag and the record id are
		// passed as null, so INSTANCE_CREATOR groups never grant here; the open-role step is
		// skipped for creates anyway.
		return isAllowedOperationForRecord(pOrgId, pAppId, pFormId, null,
										   pUserId, null, 
										   pInviteUserValid, null, 
									       PermissionType.CREATE, null, false);
	}

	@Override
	public Boolean isInvitedUserReadable(String pOrgId, String pAppId,
					   					 String pFormId, String pStageId,
					   					 String pRecordUID) {
		// Invited-user access is never granted here: both invite checks return false whatever the
		// arguments.
		return false;
	}

	@Override
	public Boolean isInviteSupportedOnStage(String pOrgId, String pAppId,
					   						String pFormId, String pStageId,
					   						String pInvitedUsersGroupId) {
		return false;
	}

	/** See com.ibm.form.nitro.datastore.model.IPermissionsData */
	@Override
	public Boolean isMoreThanGuestCreateAuthorized(String pOrgId, String pAppId,
											String pFormId, String pStageId, String pRecordId) {
		// The "more than guest" checks pass a null user and accept-any-authenticated set to true,
		// so a role grants if it holds the ALL_AUTHENTICATED_USERS internal group or lists any
		// external member at all; the designer-external read step is skipped, and open roles only
		// log a debug message.
		return isAllowedOperationForRecord(pOrgId, pAppId, pFormId, pStageId,
										   null, null, 
										   null, pRecordId, 
									       PermissionType.CREATE, true, false);
	}

	/** See com.ibm.form.nitro.datastore.model.IPermissionsData */
	@Override
	public Boolean isMoreThanGuestReadAuthorized(String pOrgId, String pAppId,
										  String pFormId, String pStageId, String pRecordId) {
		return isAllowedOperationForRecord(pOrgId, pAppId, pFormId, pStageId,
										   null, null, 
										   null, pRecordId, 
										   PermissionType.READ, true, false);
	}

	/** See com.ibm.form.nitro.datastore.model.IPermissionsData */
	@Override
	public Boolean isMoreThanGuestUpdateAuthorized(String pOrgId, String pAppId,
											String pFormId, String pStageId, String pRecordId) {
		return isAllowedOperationForRecord(pOrgId, pAppId, pFormId, pStageId,
										   null, null, 
										   null, pRecordId, 
										   PermissionType.UPDATE, true, false);
	}

	/** See com.ibm.form.nitro.datastore.model.IPermissionsData */
	@Override
	public Boolean isMoreThanGuestDeleteAuthorized(String pOrgId, String pAppId,
											String pFormId, String pStageId, String pRecordId) {
		return isAllowedOperationForRecord(pOrgId, pAppId, pFormId, pStageId,
										   null, null, 
										   null, pRecordId, 
										   PermissionType.DELETE, true, false);
	}
	
	/** See com.ibm.form.nitro.datastore.model.IPermissionsData */
	@Override
	public Boolean isReadable(String pOrgId, String pAppId,
							  String pFormId, String pStageId, String pUserId, 
							  boolean pInstanceCreatorValid, boolean pInviteUserValid, 
							  String pRecordUID) {
		return isAllowedOperationForRecord(pOrgId, pAppId, pFormId, pStageId,
				   						   pUserId, pInstanceCreatorValid, 
				   						   pInviteUserValid, pRecordUID, 
				   						   PermissionType.READ, null, false);
	}

	/** See com.ibm.form.nitro.datastore.model.IPermissionsData */
	@Override
	public Boolean isUpdateable(String pOrgId, String pAppId,
								String pFormId, String pStageId, String pUserId, 
								boolean pInstanceCreatorValid, 
								boolean pInviteUserValid, String pRecordId) {
		return isAllowedOperationForRecord(pOrgId, pAppId, pFormId, pStageId,
										   pUserId, pInstanceCreatorValid, 
									       pInviteUserValid, pRecordId, 
									       PermissionType.UPDATE, null, false);
	}

	/** See com.ibm.form.nitro.datastore.model.IPermissionsData */
	@Override
	public Boolean isDeleteable(String pOrgId, String pAppId,
								String pFormId, String pStageId, String pUserId, 
								boolean pInstanceCreatorValid, boolean pInviteUserValid, 
								String pRecordId) {
		return isAllowedOperationForRecord(pOrgId, pAppId, pFormId, pStageId,
										   pUserId, pInstanceCreatorValid, 
									       pInviteUserValid, pRecordId, 
									       PermissionType.DELETE, null, false);
	}
	
	/** See com.ibm.form.nitro.datastore.model.IPermissionsData */
	@Override
	public Boolean isAnonymousUserReadable(String pOrgId, String pAppId,
										   String pFormId, String pStageId, String pRecordUID) {
		// "1" is the user id the code treats as anonymous: ANONYMOUS_USERS groups match it,
		// ALL_AUTHENTICATED_USERS groups do not, and open roles are never consulted for it.
		return isAllowedOperationForRecord(pOrgId, pAppId, pFormId, pStageId,
										   "1", false, null, pRecordUID, PermissionType.READ, null, false);
	}

	/** See com.ibm.form.nitro.datastore.model.IPermissionsData */
	@Override
	public Boolean isAnonymousUserCreatable(String pOrgId, String pAppId,
											String pFormId, String pStageId, String pRecordUID) {
		return isAllowedOperationForRecord(pOrgId, pAppId, pFormId, pStageId,
										   "1", null, null, pRecordUID, PermissionType.CREATE, null, false);
	}
	
	/**
	 * Determine if an operation is allowed for the given user. Additional
	 * allowances beyond the default rules can be requested with the flags.
	 * 
	 * @param pOrgId
	 * @param pAppId
	 * @param pFormId
	 * @param pStageId
	 * @param pUserId
	 * @param pInstanceCreatorValid
	 * @param pInviteUserValid
	 * @param pRecordId
	 * @param pRequiredPermission
	 * @param pAcceptAnyAuthUser
	 * @param pAllowForcedStageCreate
	 * @return if the operation is allowed
	 */
	private Boolean isAllowedOperationForRecord(String pOrgId, String pAppId,
			   							String pFormId, String pStageId,
			   							String pUserId, Boolean pInstanceCreatorValid, Boolean pInviteUserValid, 
			   							String pRecordId, PermissionType pRequiredPermission,
			   							Boolean pAcceptAnyAuthUser, Boolean pAllowForcedStageCreate) {
	
		// Groups are resolved once, before any role is checked; getCurrentUserGroups throws for a
		// user who is neither the current user nor "1" unless test mode is on, so such a call
		// fails here.
		List<String> currentUserGroups = pUserId == null ? null : getCurrentUserGroups(pUserId);
		boolean isAnonUser = "1".equals(pUserId);
		
		// The deployed source is fetched on every call; nothing in this class keeps it between
		// calls.
		ApplicationSource appSource = Activator.getApplicationSourceService().getDeployedSource(pOrgId, pAppId);
		List<RoleType> allRoles = appSource.getSecurity().getRoles().getRole();
		
		// Determine the roles that are in-scope based on the passed-in stage id
		boolean stageIdFound = false;
		// This throws if no service has the given form id, so a bad form id fails before the stage
		// id is ever checked.
		List<Security.StateSecurity> inScopeStateSecurities = getStateSecuritiesForForm(pFormId, appSource);
		List<RoleType> inScopeRoles = new ArrayList<RoleType>();
		for (StateSecurity stateSecurity : inScopeStateSecurities) {
			
			// With a null stage every state security of the form stays in scope; with a stage id,
			// only entries whose state equals it.
			if (pStageId == null || pStageId.equals(stateSecurity.getState())) {
				stageIdFound = true;
			} else {
				continue;
			}
			
			List<Permission> permissions = stateSecurity.getPermission();
			for (Permission permission : permissions) {
				// Permissions that do not grant the requested operation add no roles; with the
				// forced-create flag every permission passes for CREATE.
				if (!isMatchingPermissionType(permission, pRequiredPermission, pAllowForcedStageCreate)) {
					continue;
				}
				
				// Save the role definitions for this UID that have the necessary permission 
				// to perform the needed operation
				String roleUid = permission.getRole();
				for (RoleType role : allRoles) {
					// With forced create, every designer role is added for each permission entry,
					// whatever role the entry names, so a designer can create on a stage that
					// grants it nothing, provided the stage has at least one permission entry. A
					// role named by several entries is added more than once; duplicates only
					// repeat the same test.
					if (!(roleUid.equals(role.getUid()) || (pAllowForcedStageCreate && role.isDesigner()))) {
						continue;
					}
					
					// This role applies to the given UID
					inScopeRoles.add(role);
				}
			}
			
			// When a stage id is given, only the first state security for that stage is used;
			// later entries for the same state are ignored.
			if (pStageId != null) {	
				break;
			}
		}
		
		// Determine if the proposed UID directly matches any of the inScopeRoles
		for (RoleType role : inScopeRoles) { 
			// Any single matching role is enough, so the order of inScopeRoles does not change the
			// result.
			boolean isRoleMatch = isRoleMatchingUser(
					pUserId, 
					pInstanceCreatorValid, 
					pAcceptAnyAuthUser, 
					currentUserGroups, 
					isAnonUser, 
					role);
			if (isRoleMatch) {
				return true;
			}
		}

		// Are there any external members in a DESIGNER role?
		// If so, they can READ everything
		if (pUserId != null && PermissionType.READ.equals(pRequiredPermission)) {
			for (RoleType role : allRoles) {
				if (role.isDesigner() && role.getExternal() != null) {
					List externalMembers = role.getExternal().getUserOrGroup();
					for (Object externalMember : externalMembers) {
						if (externalMember instanceof External.User) {
							if (isMatchingUser(pUserId, (External.User) externalMember)) {
								return true;
							}
						} else if (externalMember instanceof External.Group) {
							if (isGroupMember(currentUserGroups, (External.Group) externalMember)) {
								return true;
							}
						}
					}
				}
			}
		}
		
		// We may have to consider the dynamic permission access if we get this far
		// If this runtime record has dynamic permission for this operation then return true
		if (PermissionType.CREATE != pRequiredPermission && !isAnonUser) {
			for (RoleType role : inScopeRoles) {
				// is this role even dynamic?
				if (role.isOpen() && pRecordId != null) {
					// Without a user id nothing can be decided, so this role grants nothing and
					// the loop goes on to the next one.
					if (pUserId == null) {
						if (sLog.isDebugEnabled()) { sLog.debug(MessageFormat.format(
								"No user information. Inconclusive determination of dynamic role permissions " +
								"for app {0}, form {1}, role {2}, record {3}, permission {4}",
								pAppId, pFormId, role.getUid(), pRecordId, pRequiredPermission)); }
					} else {
						// is this user a member of this dynamic role in this instance?
						if (AccessUtils.dynRoleUserCanAccess(pAppId, pFormId, role.getUid(), pRecordId, pUserId)) {
							return true;
						}
					}
				}
			}
		}

		// The supplied stageId (if any) is not known by the application source
		if (!stageIdFound) {
			throw new IllegalStateException("bad stage id: " + pStageId);
		}

		// Compiled a set of roles and proposed UID is not allowed any of the desired operations
		return false;
	}

	/**
	 * Internal groups are tried before external members. Worked cases for ALL_AUTHENTICATED_USERS:
	 * user "1" without the accept flag fails, user "u7" passes, and a null user passes either way
	 * because a null id is not the anonymous id.
	 */
	private boolean isRoleMatchingUser(String pUserId,
									   Boolean pInstanceCreatorValid,
									   Boolean pAcceptAnyAuthUser,
			                           List<String> currentUserGroups, boolean pIsAnonUser,
			                           RoleType pRole) {
		if (pRole.getInternal() != null) {
			List<InternalGroupType> internalGroups = pRole.getInternal().getGroup();
			for (InternalGroupType internalGroup : internalGroups) {
				if (pIsAnonUser && internalGroup.equals(InternalGroupType.ANONYMOUS_USERS)) {
					return true;
				}

				// The null check keeps a null Boolean from being unboxed; page checks and
				// isAnyStageCreateable pass null, so INSTANCE_CREATOR never grants there.
				if (pInstanceCreatorValid!=null && pInstanceCreatorValid && internalGroup.equals(InternalGroupType.INSTANCE_CREATOR)) {
					return true;
				}

				if (internalGroup.equals(InternalGroupType.ALL_AUTHENTICATED_USERS)) {
					// Allow access if the caller indicated acceptance of any authenticated user,
					// or if the proposed UID is not the anonymous user
					if (pAcceptAnyAuthUser!=null && pAcceptAnyAuthUser) {
						return true;
					} else /* UID is not anonymous user */if (!pIsAnonUser) {
						return true;
					}
				}
			}
		}
		if (pRole.getExternal() != null) {
			List externalMembers = pRole.getExternal().getUserOrGroup();
			for (Object externalMember : externalMembers) {

				// Any external member is enough if the caller accepts any authenticated user
				if (pAcceptAnyAuthUser!=null && pAcceptAnyAuthUser) {
					return true;
				}

				if (externalMember instanceof External.User) {
					if (isMatchingUser(pUserId, (External.User) externalMember)) {
						return true;
					}
				} else if (externalMember instanceof External.Group) {
					if (isGroupMember(currentUserGroups, (External.Group) externalMember)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean isMatchingUser(String pUserId, External.User pRoleUser) {
		// The role's user value is compared, ignoring case, with the name
		// DUserUtils.convertLeapUserUidToDominoName returns for the user id; a null user id never
		// matches.
		return pUserId != null && pRoleUser.getValue().equalsIgnoreCase(DUserUtils.convertLeapUserUidToDominoName(pUserId));
	}

	private boolean isGroupMember(List<String> currentUserGroups,
			External.Group pRoleGroup) {
		// A null group list, as for a null user or for "1" when it is not the current user,
		// matches no group.
		if (currentUserGroups != null) {
			String groupId = pRoleGroup.getValue();
			for (String currentGroupId : currentUserGroups) {
				if (currentGroupId.equalsIgnoreCase(groupId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Finds the service whose uid equals the form id, gathers its state uids plus the final state
	 * uid when present, and returns every state security whose state is one of them, in state
	 * order. If no service matches, IllegalStateException is thrown.
	 */
	private List<StateSecurity> getStateSecuritiesForForm(
			String pFormId, ApplicationSource appSource) {
		
		List<Security.StateSecurity> inScopeStateSecurities = new ArrayList<Security.StateSecurity>();

		boolean formIdFound = false;
		List<ServiceType> services = appSource.getServices().getService();
		for (ServiceType serviceType : services) {
			if (serviceType.getUid().equals(pFormId)) {
				formIdFound = true;
			} else {
				continue;
			}

			List<String> stateIdsInForm = new ArrayList<String>();
			List<ServiceStateType> serviceStates = serviceType.getStates().getState();
			serviceStates.forEach(s -> stateIdsInForm.add(s.getUid()));
			ServiceFinalType finalState = serviceType.getStates().getFinal();
			if (finalState != null) {
				stateIdsInForm.add(finalState.getUid());
			}

			for (String stateId : stateIdsInForm) {
				List<Security.StateSecurity> allStateSecurities = appSource.getSecurity().getStateSecurity();
				for (Security.StateSecurity stateSecurity : allStateSecurities) {
					if (stateId.equals(stateSecurity.getState())) {
						inScopeStateSecurities.add(stateSecurity);
					}
				}
			}

			// Found the interesting form so avoid additional looping now
			break;
		}

		if (!formIdFound) {
			throw new IllegalStateException("bad form id: " + pFormId);
		}
		
		return inScopeStateSecurities;
	}

	private List<String> getCurrentUserGroups(String pUserId) {
		List<String> currentUserGroups = null;
		// In test mode, groups are fetched for any user id, not only the current one.
		if (sIsTestMode || DUserUtils.isCurrentUser(pUserId)) {
			currentUserGroups = DUserUtils.getCurrentUserGroups(pUserId);
		} else {
			// The "1" id gets a null group list rather than an exception, so its checks rely on
			// internal groups and user matches only.
			if (!"1".equals(pUserId)) {
				throw new IllegalStateException("Cannot determine group membership for user: " + pUserId);
			}
		}
		return currentUserGroups;
	}

	private boolean isMatchingPermissionType(Security.StateSecurity.Permission permission,
									   	 PermissionType pRequiredPermission,
									   	 boolean pAllowForcedStageCreate) {
		// The forced flag only widens CREATE; for example a permission with only allowRead, a
		// CREATE request and the forced flag set gives true, while the same permission with a
		// DELETE request gives false.
		return (((permission.isAllowCreate() || pAllowForcedStageCreate) && pRequiredPermission.equals(PermissionType.CREATE)) ||
				 (permission.isAllowRead()   && pRequiredPermission.equals(PermissionType.READ)) ||
				 (permission.isAllowUpdate() && pRequiredPermission.equals(PermissionType.UPDATE)) ||
				 (permission.isAllowDelete() && pRequiredPermission.equals(PermissionType.DELETE)));
	}

	@Override
	public Boolean isAppPageAnonymousViewable(String pOrgId, String pAppId, String pAppPageId) {
		// Page viewing for the "1" id: ANONYMOUS_USERS groups and external entries can match,
		// ALL_AUTHENTICATED_USERS cannot.
		return isAppPageViewableImpl(pOrgId, "1", pAppId, pAppPageId, null);
	}

	@Override
	public Boolean isAppPageMoreThanGuestViewable(String pOrgId, String pAppId, String pAppPageId) {
		// A null user with the accept flag lets any displayable role that holds
		// ALL_AUTHENTICATED_USERS or lists any external member grant the page.
		return isAppPageViewableImpl(pOrgId, null, pAppId, pAppPageId, Boolean.TRUE);
	}

	@Override
	public Boolean isAppPageViewable(String pOrgId, String pUserId, String pAppId, String pAppPageId) {
		return isAppPageViewableImpl(pOrgId, pUserId, pAppId, pAppPageId, null);
	}
	
	/**
	 * Builds a uid-to-role map so each page permission finds its role directly; if two roles share
	 * a uid, the later one wins. Permissions naming an unknown role are skipped, and a page with
	 * no security entry gives false rather than an exception, unlike unknown forms and stages.
	 * Every security entry for the page is scanned, and only permissions with allowDisplay set are
	 * tested.
	 */
	private Boolean isAppPageViewableImpl(String pOrgId, String pUserId, String pAppId, String pAppPageId, Boolean pAcceptAnyAuthUser) {
		List<String> currentUserGroups = pUserId == null ? null : getCurrentUserGroups(pUserId);
		boolean isAnonUser = "1".equals(pUserId);
		
		ApplicationSource appSource = Activator.getApplicationSourceService().getDeployedSource(pOrgId, pAppId);
		List<RoleType> roles = appSource.getSecurity().getRoles().getRole();
		Map<String,RoleType> roleMap=new HashMap<String,RoleType>();
		for (RoleType r:roles) {
			roleMap.put(r.getUid(), r);
		}
		
		List<Security.AppPageSecurity> appSecurities = appSource.getSecurity().getAppPageSecurity();
		for(Security.AppPageSecurity appPageSec:appSecurities) {
			if (appPageSec.getAppPageUid().equals(pAppPageId)) {
				List<PagePermission> appPagePermission = appPageSec.getPagePermission();
				for(PagePermission pagePerm: appPagePermission) {
					
					if (pagePerm.isAllowDisplay()) {
						String pageRole = pagePerm.getRole();
						RoleType role = roleMap.get(pageRole);
						if (role!=null) {
							boolean isRoleMatch = isRoleMatchingUser(
									pUserId, 
									null, 
									pAcceptAnyAuthUser, 
									currentUserGroups, 
									isAnonUser, 
									role);
							if (isRoleMatch) {
								return true;
							} 
						}
					}
				}					
			}
		}
		return false;
	}
}
