/*
 * Central factory that hands out the data-access objects and model instances used by the datastore
 * layer. Six data-access objects are created once per factory in fields, and the same instance is
 * returned on every call; getters not backed by fields either construct a new object per call or
 * throw NotImplementedException. The create methods build model objects from their arguments
 * without storing them. No connection or transaction is managed: commit, rollback and
 * closeConnection throw, while getConnection and getData return null, so callers must only use the
 * members that return objects.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.Data;
import com.ibm.form.nitro.datastore.model.IActiveNotify;
import com.ibm.form.nitro.datastore.model.IActiveNotifyData;
import com.ibm.form.nitro.datastore.model.IApp;
import com.ibm.form.nitro.datastore.model.IAppDependency;
import com.ibm.form.nitro.datastore.model.IAppDependencyData;
import com.ibm.form.nitro.datastore.model.IAppDeployer;
import com.ibm.form.nitro.datastore.model.IAppDeployerData;
import com.ibm.form.nitro.datastore.model.IAppPage;
import com.ibm.form.nitro.datastore.model.IAppPageData;
import com.ibm.form.nitro.datastore.model.IAppPageRole;
import com.ibm.form.nitro.datastore.model.IAppPageRoleData;
import com.ibm.form.nitro.datastore.model.IAppStatsData;
import com.ibm.form.nitro.datastore.model.IAppUpgrade;
import com.ibm.form.nitro.datastore.model.IAppUpgradeData;
import com.ibm.form.nitro.datastore.model.IApplicationAccess;
import com.ibm.form.nitro.datastore.model.IApplicationAccessData;
import com.ibm.form.nitro.datastore.model.IApplicationData;
import com.ibm.form.nitro.datastore.model.IApplicationSearchData;
import com.ibm.form.nitro.datastore.model.IApplicationTag;
import com.ibm.form.nitro.datastore.model.IApplicationTagData;
import com.ibm.form.nitro.datastore.model.IAttachment;
import com.ibm.form.nitro.datastore.model.IAttachmentData;
import com.ibm.form.nitro.datastore.model.IClusterNodeData;
import com.ibm.form.nitro.datastore.model.IContentMap;
import com.ibm.form.nitro.datastore.model.IContentMapData;
import com.ibm.form.nitro.datastore.model.IDataStoreFactory;
import com.ibm.form.nitro.datastore.model.IForm;
import com.ibm.form.nitro.datastore.model.IFormData;
import com.ibm.form.nitro.datastore.model.IFriendlyNameData;
import com.ibm.form.nitro.datastore.model.IGroup;
import com.ibm.form.nitro.datastore.model.IGroupData;
import com.ibm.form.nitro.datastore.model.IInternalCacheData;
import com.ibm.form.nitro.datastore.model.ILocalStorage;
import com.ibm.form.nitro.datastore.model.ILocalStorageData;
import com.ibm.form.nitro.datastore.model.IOrg;
import com.ibm.form.nitro.datastore.model.IOrgData;
import com.ibm.form.nitro.datastore.model.IPerformanceData;
import com.ibm.form.nitro.datastore.model.IPerformanceDataData;
import com.ibm.form.nitro.datastore.model.IPerformanceSlot;
import com.ibm.form.nitro.datastore.model.IPerformanceSlotData;
import com.ibm.form.nitro.datastore.model.IPermissionsData;
import com.ibm.form.nitro.datastore.model.IRecordGroupRole;
import com.ibm.form.nitro.datastore.model.IRecordGroupRoleData;
import com.ibm.form.nitro.datastore.model.IRecordUserRole;
import com.ibm.form.nitro.datastore.model.IRecordUserRoleData;
import com.ibm.form.nitro.datastore.model.IReminderRefData;
import com.ibm.form.nitro.datastore.model.IRole;
import com.ibm.form.nitro.datastore.model.IRoleData;
import com.ibm.form.nitro.datastore.model.IRunningApp;
import com.ibm.form.nitro.datastore.model.IRunningAppData;
import com.ibm.form.nitro.datastore.model.ISamplingData;
import com.ibm.form.nitro.datastore.model.IStage;
import com.ibm.form.nitro.datastore.model.IStageData;
import com.ibm.form.nitro.datastore.model.IStageRole;
import com.ibm.form.nitro.datastore.model.IStageRoleData;
import com.ibm.form.nitro.datastore.model.IStoredPropertyData;
import com.ibm.form.nitro.datastore.model.ITag;
import com.ibm.form.nitro.datastore.model.ITagData;
import com.ibm.form.nitro.datastore.model.IUser;
import com.ibm.form.nitro.datastore.model.IUserData;
import com.ibm.form.nitro.datastore.model.IUserGroup;
import com.ibm.form.nitro.datastore.model.IUserGroupData;
import com.ibm.form.nitro.datastore.model.IVisitorData;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.framework.util.OutOfScopeListener;

import obmerix.impl.data.DPagingResultHandler;
import obmerix.impl.nl.Messages;

import java.sql.Timestamp;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;

public class DDataStoreFactory implements IDataStoreFactory
{
	/**
	 * Shared instance: every getAppDeployerData call returns this same object, so any state it
	 * holds is visible to all users of this factory.
	 */
	private IAppDeployerData  mAppDeployerData  = new DAppDeployerData();
	/**
	 * Shared the same way; DContentMapData keeps no fields of its own and derives each record from
	 * storage on demand.
	 */
	private IContentMapData   mContentMapData   = new DContentMapData();
	private IAppDependencyData   mAppDependencyData   = new DAppDependencyData();

    /**
     * The attachment, stored-property and app-stats objects below are likewise created once and
     * returned by their getters unchanged.
     */
    private IAttachmentData   mAttachmentData  = new DAttachmentData();
	private IStoredPropertyData   mStoredPropertyData  = new DStoredPropertyData();
	private IAppStatsData     mAppStatsData = new DAppStatsData();

	@Override
	public int getDbType()
	{
		// Returns the same constant on every call; nothing about the factory's state is consulted.
		return 4;
	}

	@Override
	public void commit()
	{
		// There is no transaction to commit: this throws on every call, as rollback and
		// closeConnection do, so callers must not route work through them.
		throw new NotImplementedException();
	}

	@Override
	public void rollback()
	{
		throw new NotImplementedException();
	}

	@Override
	public void closeConnection( boolean pIsSuccessful )
	{
		throw new NotImplementedException();
	}

	@Override
	public IApplicationTagData getApplicationTagData()
	{
		// Tag links are not served here and this getter throws, while getTagData below returns a
		// DTagData.
		throw new NotImplementedException();
	}

	@Override
	public IApplicationAccessData getApplicationAccessData()
	{
		// Non-field getters such as this one build a new object per call, so nothing set on one is
		// seen through the next call.
		return new DApplicationAccessData();
	}

	@Override
	public IApplicationSearchData getApplicationSearchData()
	{
		return new DApplicationSearchData();
	}

	@Override
	public IApplicationData getApplicationData()
	{
		return new DApplicationData();
	}

	@Override
	public ITagData getTagData()
	{
		return new DTagData();
	}

	@Override
	public IUserData getUserData()
	{
		return new DUserData();
	}

	@Override
	public IFormData getFormData()
	{
		return new DFormData();
	}

	@Override
	public IAppPageData getAppPageData ()
	{
		return new DAppPageData();
	}

	@Override
	public IPermissionsData getPermissionsData()
	{
		return new DPermissionsData();
	}

	@Override
	public ISamplingData getSamplingData()
	{
		throw new NotImplementedException();
	}

	@Override
	public IRunningAppData getRunningAppData()
	{
		return ( new DRunningAppData());
	}


	@Override
	public IActiveNotifyData getActiveNotifyData()
	{
		return new DActiveNotifyData();
	}

	@Override
	public IGroupData getGroupData()
	{
		return new DGroupData();
	}

	@Override
	public ILocalStorageData getLocalStorage()
	{
		return new DLocalStorageData();
	}

	@Override
	public IInternalCacheData getInternalCacheData()
	{
		throw new NotImplementedException();
	}

	@Override
	public IRecordGroupRoleData getRecordGroupRoleData()
	{
		return new DRecordGroupRoleData();
	}

	@Override
	public IRecordUserRoleData getRecordUserRoleData()
	{
		return new DRecordUserRoleData();
	}

	@Override
	public IRoleData getRoleData()
	{
		return new DRoleData();
	}

	@Override
	public IStageData getStageData()
	{
		return new DStageData();
	}

	@Override
	public IStageRoleData getStageRoleData()
	{
		return new DStageRoleData();
	}

	@Override
	public IUserGroupData getUserGroupData()
	{
		throw new NotImplementedException();
	}

	@Override
	public IClusterNodeData getClusterNodeData()
	{
		throw new NotImplementedException();
	}

	@Override
	public IPerformanceDataData getPerformanceDataData()
	{
		throw new NotImplementedException();
	}

	@Override
	public IPerformanceSlotData getPerformanceSlotData()
	{
		throw new NotImplementedException();
	}

	@Override
	public IAppDependencyData getAppDependencyData()
	{
		// Returns the field created with the factory, not a new object, so repeated calls share
		// one instance.
		return mAppDependencyData;
	}

	@Override
	public IAppDeployerData getAppDeployerData()
	{
		// The shared deployer data object; deployer models themselves come from createAppDeployer.
		return mAppDeployerData;
	}

	@Override
	public IOrgData getOrgData()
	{
		return new DOrgData();
	}

	@Override
	public IAppUpgradeData getAppUpgradeData()
	{
		throw new NotImplementedException();
	}

	@Override
	public IContentMapData getContentMapData()
	{
		// Same DContentMapData instance for every caller.
		return mContentMapData;
	}

	@Override
	public IFriendlyNameData getFriendlyNameData()
	{
		throw new NotImplementedException();
	}

	@Override
	public IAttachmentData getAttachmentData()
	{
		// Attachments built by createAttachment are separate objects; this getter returns the
		// shared data-access instance.
		return mAttachmentData;
	}

	@Override
	public IVisitorData getVisitorData()
	{
		return new DVisitorData();
	}

	@Override
	public IAppStatsData getAppStatsData()
	{
		return mAppStatsData;
	}

	@Override
	public Object createApplicationBaseResultSetHandler()
	{
		// Only the WithNextResultSetCheck page variant below returns a handler; this one and the
		// other result-set handler creators throw.
		throw new NotImplementedException();
	}

	@Override
	public Object createUsableApplicationBaseResultSetHandler()
	{
		throw new NotImplementedException();
	}

	@Override
	public Object createUsableApplicationPageResultSetHandlerWithNextResultSetCheck(
			int pPageNumber, int pPageSize )
	{
		throw new NotImplementedException();
	}

	@Override
	public Object createUsableApplicationPageResultSetHandler( int pPageNumber, int pPageSize )
	{
		throw new NotImplementedException();
	}

	@Override
	public Object createApplicationPageResultSetHandler(
			int pPageNumber, int pPageSize )
	{
		throw new NotImplementedException();
	}

	@Override
	public Object createApplicationPageResultSetHandlerWithNextResultSetCheck(
			int pPageNumber, int pPageSize )
	{
		// The page number and size are handed to DPagingResultHandler unchanged.
		DPagingResultHandler resultHandler = new DPagingResultHandler( pPageNumber, pPageSize );

		return resultHandler;
	}

	@Override
	public Data getData()
	{
		// Always null, so callers must handle a missing Data object.
		return null;
	}

	/**
	 * The listener is neither stored nor called, so no cleanup is chained.
	 */
	@Override
	public void chainConnectionCleanup( OutOfScopeListener pListener )
	{
	}

	@Override
	public Object getConnection()
	{
		// Null on every call; this factory hands out no connection object.
		return null;
	}

	@Override
	public ILocalStorage createLocalStorage()
	{
		// Returns a bare DLocalStorage; the eight-argument overload below fills in its fields.
		DLocalStorage localStorage = new DLocalStorage();
        return localStorage;
	}

	@Override
	public IRecordGroupRole createRecordGroupRole( String pAppId, String pFormId, String pRecordId, String pGroupId, String pRoleId, String pOrgId )
	{
		// Arguments go straight to the DRecordGroupRole constructor in the same order.
		return new DRecordGroupRole( pAppId, pFormId, pRecordId, pGroupId, pRoleId, pOrgId );
	}

	@Override
	public IRecordUserRole createRecordUserRole( String pAppId,
			String pFormId, String pRecordId, String pUserId, String pRoleId,
			String pOrgId ) {
		return new DRecordUserRole( pAppId, pFormId, pRecordId, pUserId, pRoleId, pOrgId );
	}

	@Override
	public IAttachment createAttachment( byte[] pContent, String pFileName, String pContentType, String pAppId, String pUid )
	{
		// StringUtils.isBlank treats null, empty and whitespace-only ids alike, e.g. " " is
		// rejected with a ServicesPlatformException before any attachment is built.
		if ( StringUtils.isBlank(pAppId))
		{
			throw new ServicesPlatformException( Messages.DDataStoreFactory_NON_CLF_CannotCreateAttachment );
		}
		// Content, file name, type and uid go to the constructor; the application id is set
		// afterwards because the constructor takes none.
		IAttachment attachment = new DAttachment( pContent, pFileName, pContentType, pUid );
		attachment.setApplicationId(pAppId);
		return attachment;
	}

	@Override
	public IAttachment createAttachment()
	{
		// This overload skips the blank application-id check of the five-argument form.
		return new DAttachment();
	}

	@Override
	public IAppDeployer createAppDeployer ( String pAppId, String pOperation ) throws IllegalArgumentException
	{
		// Same blank check as createAttachment: null, empty or whitespace-only ids fail with
		// ServicesPlatformException.
		if ( StringUtils.isBlank(pAppId))
		{
			throw new ServicesPlatformException( Messages.DDataStoreFactory_NON_CLF_CannotCreateDeployer );
		}
		return new DAppDeployer( pAppId, pOperation );
	}

	@Override
	public ILocalStorage createLocalStorage( long pId, Timestamp pCreationTime,
			String pAuthorName, String pApplicationId, byte[] pContent,
			String pFileName, String pContentType, String pFileId ) {

		// Each argument is copied into the matching setter; the object is only built and returned,
		// not persisted.
		DLocalStorage localStorage = new DLocalStorage();
		localStorage.setApplicationId( pApplicationId );
		localStorage.setAuthorName( pAuthorName );
		localStorage.setContent( pContent );
		localStorage.setContentType( pContentType );
		localStorage.setCreationTime( pCreationTime );
		localStorage.setFileId( pFileId );
		localStorage.setFileName( pFileName );
		localStorage.setId( pId );

		return localStorage;
	}

	public IForm createForm() {
		// Only the seven-argument overload builds a form; this one throws NotImplementedException.
		throw new NotImplementedException();
	}

	public IForm createForm( String pOrgId, String pAppId,
			String pFormId, String pAlias, String pLabel, boolean pIsDefault, int pFormOrder )
	{

		// Every attribute is taken from the arguments, overriding DForm's defaults of order -1,
		// not default, and org "1".
		IForm form = new DForm();

		form.setAlias( pAlias );
		form.setLabel( pLabel );
		form.setIsDefault( pIsDefault );
		form.setFormOrder( pFormOrder );
		form.setOrgId( pOrgId );
		form.setAppId( pAppId );
		form.setFormId( pFormId );

		return form;
	}

	public IAppUpgrade createAppUpgrade()
	{
		throw new NotImplementedException();
	}

	public IRole createRole()
	{
		// A new DRole per call, for the caller to fill in.
		return new DRole();
	}

	public IStage createStage (String pOrgId, String pAppId, String pFormId,
								String pStageId, boolean pStart, boolean pRO, String pStageName)
	{
		// the org, start and read-only flags are not stored
		DStage stage = new DStage();
		stage.setAppId( pAppId );
		stage.setFormId( pFormId );
		stage.setStageId( pStageId );
		stage.setStageName( pStageName );
		return stage;
	}

	@Override
	public IApplicationAccess createApplicationAccess()
	{
		throw new NotImplementedException();
	}

	@Override
	public ITag createTag( String pTagId, String pOrganizationId, String pTag, int pUsageCount )
	{
		throw new NotImplementedException();
	}

	@Override
	public IApplicationTag createApplicationTag( String pApplicationId, String pTagId )
	{
		throw new NotImplementedException();
	}

	@Override
	public IOrg createOrg()
	{
		throw new NotImplementedException();
	}

	@Override
	public IStageRole createStageRole( String pAppId, String pFormId,
			String pStageId, String pRoleId, String pOrgId, boolean pCreatePerm, boolean pReadPerm,
			boolean pUpdatePerm, boolean pDeletePerm, boolean pLimitedRead )
	{
		return new DStageRole();
	}

	@Override
	public IApp createApplication ()
	{
		// The no-argument creators from here to createRunningApp return a new instance per call
		// with nothing from the factory applied.
		return new DApp();
	}
	@Override
    public IContentMap createContentMap()
	{
		// A new DContentMap with no path set by the factory, unlike the maps DContentMapData
		// derives from storage files.
		return new DContentMap();
	}

	@Override
	public IAppDependency createAppDependency()
	{
		return new DAppDependency();
    }

	@Override
	public IActiveNotify createActiveNotify()
	{
		return new DActiveNotify();
	}

	@Override
	public IRunningApp createRunningApp() {
		// New DRunningApp per call; getRunningAppData likewise returns a new DRunningAppData each
		// time.
		return ( new DRunningApp());
	}



	@Override
	public IUser createUser() {
		// User, group and performance models are not created here; each of these creators throws
		// NotImplementedException.
		throw new NotImplementedException();
	}

	@Override
	public IGroup createGroup( String pGroupId,
			String pOrgId, String pExtGroupId, String pGroupName, Timestamp pLastUpdate,
			int pGroupType, String pExternalProp ) {
		throw new NotImplementedException();
	}

	@Override
	public IUserGroup createUserGroup( String pUserId, String pGroupId,
			String pOrgId, int pType ) {
		throw new NotImplementedException();
	}

	@Override
	public IGroup createGroup() {
		throw new NotImplementedException();
	}

	@Override
	public IPerformanceSlot createPeformanceSlot( int pSlotId, String pProcessId,
			String pDefaultName, String pDefaultYAxis, int pResolutionPolicy, Timestamp pExpireOn ) {
		throw new NotImplementedException();
	}

	@Override
	public IPerformanceData createPeformanceData( int pNodeId, int pSlotId, int pResolutionId, int pTimeId,
			Timestamp pRecordTimestamp, long pRecordCount, double pRecordTime ) {
		throw new NotImplementedException();
	}

	@Override
	public IReminderRefData getReminderRefData()
	{
		// A new DReminderDataHandler each call, like the other getters not backed by fields.
		return new DReminderDataHandler();
	}

	@Override
	public IAppPage createAppPage (String pOrgId, String pAppUid, String pAppPageUid, String pAlias, String pLabel, int pOrder)
	{
		// Copies the six arguments into a new DAppPage; nothing is stored.
		DAppPage appPage = new DAppPage();
		appPage.setAppPageId(pAppPageUid);
		appPage.setOrgId(pOrgId);
		appPage.setAppId(pAppUid);
		appPage.setAlias(pAlias);
		appPage.setLabel(pLabel);
		appPage.setOrder(pOrder);

		return appPage;
	}

	@Override
	public IAppPageRoleData getAppPageRoleData() {
		return new DAppPageRoleData();
	}



    @Override
    public IAppPageRole createAppPageRole(String pOrgUid, String pAppUid,String pAppPageUid,String pRoleUid, Boolean pAllowDisplay) {

    	return new DAppPageRole();
    }

	@Override
	public IStoredPropertyData getStoredPropertyData()
	{
		// Returns the shared field instance, like getAppDependencyData.
		return mStoredPropertyData;
	}

}
