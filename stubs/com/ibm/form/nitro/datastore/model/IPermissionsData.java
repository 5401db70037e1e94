// Stand-in for the forms platform (not its real code): data-store model interface IPermissionsData.
package com.ibm.form.nitro.datastore.model;

public interface IPermissionsData {
	Boolean isCreateable(String pOrgId, String pAppId, String pFormId, String pStageId, String pUserId, boolean pInstanceCreatorValid, boolean pInviteUserValid, String pRecordId, boolean pAllowForcedStageCreate);
	Boolean isAppOwnerUpdateable(String pOrgId, String pAppId, String pFormId, String pStageId, String pUserId);
	Boolean isAppOwnerDeleteable(String pOrgId, String pAppId, String pFormId, String pStageId, String pUserId);
	Boolean isAnyStageAppOwnerDeleteable(String pOrgId, String pAppId, String pFormId, String pUserId);
	Boolean isAnyStageAppOwnerUpdateable(String pOrgId, String pAppId, String pFormId, String pUserId);
	Boolean isAnyStageReadable(String pOrgId, String pAppId, String pFormId, String pUserId, boolean pInstanceCreatorValid, boolean pInviteUserValid, String pRecordId);
	Boolean isAnyStageDeleteable(String pOrgId, String pAppId, String pFormId, String pUserId, boolean pInstanceCreatorValid, boolean pInviteUserValid, String pRecordId);
	Boolean isAnyStageUpdateable(String pOrgId, String pAppId, String pFormId, String pUserId, boolean pInstanceCreatorValid, boolean pInviteUserValid, String pRecordId);
	Boolean isAnyStageCreateable(String pOrgId, String pAppId, String pFormId, String pUserId, boolean pInstanceCreatorValid, boolean pInviteUserValid, String pRecordId);
	Boolean isInvitedUserReadable(String pOrgId, String pAppId, String pFormId, String pStageId, String pRecordUID);
	Boolean isInviteSupportedOnStage(String pOrgId, String pAppId, String pFormId, String pStageId, String pInvitedUsersGroupId);
	Boolean isMoreThanGuestCreateAuthorized(String pOrgId, String pAppId, String pFormId, String pStageId, String pRecordId);
	Boolean isMoreThanGuestReadAuthorized(String pOrgId, String pAppId, String pFormId, String pStageId, String pRecordId);
	Boolean isMoreThanGuestUpdateAuthorized(String pOrgId, String pAppId, String pFormId, String pStageId, String pRecordId);
	Boolean isMoreThanGuestDeleteAuthorized(String pOrgId, String pAppId, String pFormId, String pStageId, String pRecordId);
	Boolean isReadable(String pOrgId, String pAppId, String pFormId, String pStageId, String pUserId, boolean pInstanceCreatorValid, boolean pInviteUserValid, String pRecordUID);
	Boolean isUpdateable(String pOrgId, String pAppId, String pFormId, String pStageId, String pUserId, boolean pInstanceCreatorValid, boolean pInviteUserValid, String pRecordId);
	Boolean isDeleteable(String pOrgId, String pAppId, String pFormId, String pStageId, String pUserId, boolean pInstanceCreatorValid, boolean pInviteUserValid, String pRecordId);
	Boolean isAnonymousUserReadable(String pOrgId, String pAppId, String pFormId, String pStageId, String pRecordUID);
	Boolean isAnonymousUserCreatable(String pOrgId, String pAppId, String pFormId, String pStageId, String pRecordUID);
	Boolean isAppPageAnonymousViewable(String pOrgId, String pAppId, String pAppPageId);
	Boolean isAppPageMoreThanGuestViewable(String pOrgId, String pAppId, String pAppPageId);
	Boolean isAppPageViewable(String pOrgId, String pUserId, String pAppId, String pAppPageId);
}
