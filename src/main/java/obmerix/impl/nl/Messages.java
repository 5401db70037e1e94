/*
 * Holds the localized message texts for this package as public static LocalizedString fields,
 * grouped by a shared name prefix. The class never assigns these fields itself. Loading the class
 * runs one static block that passes the bundle base name and Messages.class to
 * LocalizedStringUtils.initialize. The block then scans the same bundle for supported locales and
 * keeps them as a set of java.util.Locale. Callers read the fields directly and use the two static
 * getters for the bundle name and the locale set, and their first use of any of these triggers
 * that block.
 */
package obmerix.impl.nl;

import com.ibm.form.nitro.service.common.AvailableLocales;
import com.ibm.form.platform.service.framework.i18n.LocalizedString;
import com.ibm.form.platform.service.framework.i18n.LocalizedStringUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.stream.Collectors;

import org.eclipse.osgi.util.NLS;

/**
 * Every member is static and the constructor is private, so the class is never instantiated. No
 * LocalizedString field is final or has an initializer, and the class leaves setting them to the
 * call in the static block. The javadoc warning suppression covers the many public fields that
 * carry no doc comment.
 */
@SuppressWarnings("javadoc")
public class Messages extends NLS {

	/**
	 * Base name of the resource bundle, written as the dotted package path followed by the bundle
	 * name. The same constant goes to both LocalizedStringUtils.initialize and the locale scan, so
	 * changing it moves both to another bundle together. The trailing $NON-NLS-1$ marker tells
	 * Eclipse's string externalization check that the first literal on this line is not text to
	 * translate.
	 */
	private static final String BUNDLE_NAME = "obmerix.impl.nl.messages"; //$NON-NLS-1$

	/**
	 * Like every LocalizedString field here, this holds Java's default null until class
	 * initialization reaches the static block, and this class gives it no value of its own.
	 */
	public static LocalizedString Activator_NON_CLF_BundleStart;

	public static LocalizedString DConfigManager_NON_CLF_StopError;

	/**
	 * Fields whose names contain NON_CLF carry no numeric message code, unlike the CLFNI fields
	 * near the end of the class. Fields sharing a prefix are kept together, so a new message
	 * belongs beside the others with the same prefix.
	 */
	public static LocalizedString DCRUDService_NON_CLF_UnexpectedStartIndex;
	public static LocalizedString DCRUDService_NON_CLF_UndefinedFormAlias;
	public static LocalizedString DCRUDService_NON_CLF_UpdateRecordNotFound;
	public static LocalizedString DCRUDService_NON_CLF_DeleteRecordNotFound;
	public static LocalizedString DCRUDService_NON_CLF_DeleteRecordFailure;

	public static LocalizedString DAppUtils_NON_CLF_CannotOpenVoltBuilder;
	public static LocalizedString DAppUtils_NON_CLF_BlankApplicationId;
	public static LocalizedString DAppUtils_NON_CLF_BlankItemName;
	public static LocalizedString DAppUtils_NON_CLF_ApplicationNotFound;
	public static LocalizedString DAppUtils_NON_CLF_CannotOpenView;
	public static LocalizedString DAppUtils_NON_CLF_InvalidApplicationDoc;

	public static LocalizedString DAttachmentData_NON_CLF_BlankApplicationId;
	public static LocalizedString DAttachmentData_NON_CLF_MissingView;
	public static LocalizedString DAttachmentData_NON_CLF_MissingAttachment;

	public static LocalizedString DDataStoreFactory_NON_CLF_CannotCreateAttachment;
	public static LocalizedString DDataStoreFactory_NON_CLF_CannotCreateDeployer;

	public static LocalizedString DMemberManager_NON_CLF_UnknownMemberType;

	public static LocalizedString DUserUtils_NON_CLF_NoDeletePrivilege;

	/**
	 * Search-related texts for the same prefix sit together here; the contains-operator error with
	 * the same prefix has a numeric code and is declared much further down among the CLFNI fields.
	 */
	public static LocalizedString DCRUDUtils_NON_CLF_UnexpectedConstraints;
	public static LocalizedString DCRUDUtils_NON_CLF_UnexpectedBetweenValue;
	public static LocalizedString DCRUDUtils_NON_CLF_UnexpectedSearchOperator;
	public static LocalizedString DCRUDUtils_NON_CLF_UnexpectedValueType;

	public static LocalizedString DDesignDBManager_NON_CLF_NoElevatedSession;
	public static LocalizedString DDesignDBManager_NON_CLF_CannotGenerateForm;
	public static LocalizedString DDesignDBManager_NON_CLF_CannotGenerateForms;
	public static LocalizedString DDesignDBManager_NON_CLF_CannotGenerateView;
	public static LocalizedString DDesignDBManager_NON_CLF_CannotGenerateViews;
	public static LocalizedString DDesignDBManager_NON_CLF_CannotGenerateFormFields;
	public static LocalizedString DDesignDBManager_NON_CLF_CannotCreateForm;
	public static LocalizedString DDesignDBManager_NON_CLF_CannotCreateView;

	/**
	 * These deploy failures have no code, while other texts with the same prefix have CLFNI codes
	 * further down, so search by the full prefix to find all of them.
	 */
	public static LocalizedString DApplicationDeployerService_NON_CLF_AppDeployFailed;
	public static LocalizedString DApplicationDeployerService_NON_CLF_AppDeployFieldUpdateFailed;
	public static LocalizedString DApplicationDeployerService_NON_CLF_AppDeployStageUpdateFailed;
	public static LocalizedString DApplicationDeployerService_NON_CLF_AppDeployStageDeleteFailed;
	public static LocalizedString DApplicationDeployerService_NON_CLF_AppDeployResetSubmissionFailed;

	/** the format constants of the service config */
	public static LocalizedString DominoData_ServiceConfig_NON_CLF_OUT_Created_Name;
	public static LocalizedString DominoData_ServiceConfig_NON_CLF_OUT_Created_Description;
	/**
	 * Each parameter here has a _Name field followed by its _Description field; add or rename both
	 * halves together so the pairing stays visible.
	 */
	public static LocalizedString DominoData_ServiceConfig_NON_CLF_OUT_Size_Name;
	public static LocalizedString DominoData_ServiceConfig_NON_CLF_OUT_Size_Description;
	public static LocalizedString DominoData_ServiceConfig_NON_CLF_OUT_LastUpdated_Name;
	public static LocalizedString DominoData_ServiceConfig_NON_CLF_OUT_LastUpdated_Description;
	public static LocalizedString DominoData_ServiceConfig_NON_CLF_OUT_NotesUrl_Name;
	public static LocalizedString DominoData_ServiceConfig_NON_CLF_OUT_NotesUrl_Description;

	/**
	 * the format constants shared by the services
	 */
	/** input */
	public static LocalizedString DominoData_Shared_Service_NON_CLF_IN_Database_Name;
	/**
	 * The IN_ and OUT_ markers in a name, not the surrounding heading comment, tell which side a
	 * parameter belongs to; the CategoryList pair at the end of this input group carries OUT_.
	 */
	public static LocalizedString DominoData_Shared_Service_NON_CLF_IN_Database_Description;
	public static LocalizedString DominoData_Shared_Service_NON_CLF_IN_Form_Name;
	public static LocalizedString DominoData_Shared_Service_NON_CLF_IN_Form_Description;
	public static LocalizedString DominoData_Shared_Service_NON_CLF_IN_View_Name;
	public static LocalizedString DominoData_Shared_Service_NON_CLF_IN_View_Description;
	public static LocalizedString DominoData_Shared_Service_NON_CLF_IN_CategoryName_Name;
	public static LocalizedString DominoData_Shared_Service_NON_CLF_IN_CategoryName_Description;
	public static LocalizedString DominoData_Shared_Service_NON_CLF_IN_Page_Name;
	public static LocalizedString DominoData_Shared_Service_NON_CLF_IN_Page_Description;
	public static LocalizedString DominoData_Shared_Service_NON_CLF_IN_PageSize_Name;
	public static LocalizedString DominoData_Shared_Service_NON_CLF_IN_PageSize_Description;
	public static LocalizedString DominoData_Shared_Service_NON_CLF_OUT_CategoryList_Name;
	public static LocalizedString DominoData_Shared_Service_NON_CLF_OUT_CategoryList_Description;

	/** output */
	public static LocalizedString DominoData_Shared_Service_NON_CLF_OUT_Result_Name;
	public static LocalizedString DominoData_Shared_Service_NON_CLF_OUT_Result_Description;
	public static LocalizedString DominoData_Shared_Service_NON_CLF_OUT_Message_Name;
	public static LocalizedString DominoData_Shared_Service_NON_CLF_OUT_Message_Description;
	public static LocalizedString DominoData_Shared_Service_NON_CLF_OUT_EntryCount_Name;
	public static LocalizedString DominoData_Shared_Service_NON_CLF_OUT_EntryCount_Description;

	/**
	 * the format constants of the GetDatabases service
	 */
	/** display name */
	public static LocalizedString DominoData_GetDatabases_Service_NON_CLF_Display_Name;

	/** service: */
	public static LocalizedString DominoData_GetDatabases_Service_NON_CLF_Service_Name;
	/**
	 * Service-level texts come as a Service_Name and Service_Description pair per service, while
	 * the display name above is a single field with no description partner.
	 */
	public static LocalizedString DominoData_GetDatabases_Service_NON_CLF_Service_Description;

	/** input: */
	public static LocalizedString DominoData_GetDatabases_Service_NON_CLF_IN_DatabaseName_Name;
	public static LocalizedString DominoData_GetDatabases_Service_NON_CLF_IN_DatabaseName_Description;

	/** output: */
	public static LocalizedString DominoData_GetDatabases_Service_NON_CLF_OUT_DBList_Name;
	public static LocalizedString DominoData_GetDatabases_Service_NON_CLF_OUT_DBList_Description;
	public static LocalizedString DominoData_GetDatabases_Service_NON_CLF_OUT_DBListName_Name;
	public static LocalizedString DominoData_GetDatabases_Service_NON_CLF_OUT_DBListName_Description;
	public static LocalizedString DominoData_GetDatabases_Service_NON_CLF_OUT_DBListTitle_Name;
	public static LocalizedString DominoData_GetDatabases_Service_NON_CLF_OUT_DBListTitle_Description;
	public static LocalizedString DominoData_GetDatabases_Service_NON_CLF_OUT_DBListDisplay_Name;
	public static LocalizedString DominoData_GetDatabases_Service_NON_CLF_OUT_DBListDisplay_Description;
	public static LocalizedString DominoData_GetDatabases_Service_NON_CLF_OUT_DBListLastIndexed_Name;
	/**
	 * Referenced by its name exactly as declared; its _Name partner above uses a different
	 * spelling of the middle part.
	 */
	public static LocalizedString DominoData_GetDatabases_Service_NON_CLF_OUT_BListLastIndexed_Description;

	/** IncludeVoltApps */
	public static LocalizedString DominoData_GetDatabases_Service_NON_CLF_IN_IncludeVoltApps_Name;
	public static LocalizedString DominoData_GetDatabases_Service_NON_CLF_IN_IncludeVoltApps_Description;

	/**
	 * the format constants of the GetForms ServiceTransport
	 */
	/** service: */
	public static LocalizedString DominoData_GetForms_Service_NON_CLF_Service_Name;
	public static LocalizedString DominoData_GetForms_Service_NON_CLF_Service_Description;

	/** output: */
	public static LocalizedString DominoData_GetForms_Service_NON_CLF_OUT_FormName_Name;
	public static LocalizedString DominoData_GetForms_Service_NON_CLF_OUT_FormName_Description;
	public static LocalizedString DominoData_GetForms_Service_NON_CLF_OUT_FormListAlias_Name;
	public static LocalizedString DominoData_GetForms_Service_NON_CLF_OUT_FormListAlias_Description;
	public static LocalizedString DominoData_GetForms_Service_NON_CLF_OUT_FormListAliases_Name;
	public static LocalizedString DominoData_GetForms_Service_NON_CLF_OUT_FormListAliases_Description;
	public static LocalizedString DominoData_GetForms_Service_NON_CLF_OUT_FormList_Name;
	public static LocalizedString DominoData_GetForms_Service_NON_CLF_OUT_FormList_Description;

	/**
	 * the format constants of the DynamicGetDocByUNID ServiceTransport
	 */
	/** service: */
	public static LocalizedString DominoData_Dynamic_GetDocByUNID_Service_NON_CLF_Service_Name;
	public static LocalizedString DominoData_Dynamic_GetDocByUNID_Service_NON_CLF_Service_Description;

	/** output */
	public static LocalizedString DominoData_Dynamic_GetDocByUNID_Service_NON_CLF_OUT_UniversalID_Name;
	public static LocalizedString DominoData_Dynamic_GetDocByUNID_Service_NON_CLF_OUT_UniversalID_Description;

	/**
	 * the format constants of the GetDocument ServiceTransport
	 */
	/** input: */
	public static LocalizedString DominoData_GetDocumentService_Service_NON_CLF_ByUniversalID_Name;
	public static LocalizedString DominoData_GetDocumentService_Service_NON_CLF_ByUniversalID_Description;
	public static LocalizedString DominoData_GetDocumentService_Service_NON_CLF_RTasPlainText_Name;
	public static LocalizedString DominoData_GetDocumentService_Service_NON_CLF_RTasPlainText_Description;
	public static LocalizedString DominoData_GetDocumentService_Service_NON_CLF_RTasHTML_Name;
	public static LocalizedString DominoData_GetDocumentService_Service_NON_CLF_RTasHTML_Description;
	public static LocalizedString DominoData_GetDocumentService_Service_NON_CLF_RTasDomRT_Name;
	public static LocalizedString DominoData_GetDocumentService_Service_NON_CLF_RTasDomRT_Description;

	/**
	 * the format constants of the GetDocumentFields ServiceTransport
	 */
	/** service: */
	public static LocalizedString DominoData_GetDocumentFields_Service_NON_CLF_Service_Name;
	public static LocalizedString DominoData_GetDocumentFields_Service_NON_CLF_Service_Description;

	/**
	 * the format constants of the DynamicFindView ServiceTransport
	 */
	/** service: */
	public static LocalizedString DominoData_Dynamic_FindView_Service_NON_CLF_Service_Name;
	public static LocalizedString DominoData_Dynamic_FindView_Service_NON_CLF_Service_Description;

	/**
	 * the format constants of the GetViews service
	 */
	/** service: */
	public static LocalizedString DominoData_GetViews_Service_NON_CLF_Service_Name;
	public static LocalizedString DominoData_GetViews_Service_NON_CLF_Service_Description;

	/** input */
	public static LocalizedString DominoData_GetViews_Service_NON_CLF_IN_IncludeHidden_Name;
	public static LocalizedString DominoData_GetViews_Service_NON_CLF_IN_IncludeHidden_Description;
	public static LocalizedString DominoData_GetViews_Service_NON_CLF_IN_IncludeSystem_Name;
	public static LocalizedString DominoData_GetViews_Service_NON_CLF_IN_IncludeSystem_Description;

	/** output: */
	public static LocalizedString DominoData_GetViews_Service_NON_CLF_OUT_ViewList_Name;
	public static LocalizedString DominoData_GetViews_Service_NON_CLF_OUT_ViewList_Description;
	public static LocalizedString DominoData_GetViews_Service_NON_CLF_OUT_ViewListName_Name;
	public static LocalizedString DominoData_GetViews_Service_NON_CLF_OUT_ViewListName_Description;
	public static LocalizedString DominoData_GetViews_Service_NON_CLF_OUT_ViewListAlias_Name;
	public static LocalizedString DominoData_GetViews_Service_NON_CLF_OUT_ViewListAlias_Description;
	public static LocalizedString DominoData_GetViews_Service_NON_CLF_OUT_ViewListAliases_Name;
	public static LocalizedString DominoData_GetViews_Service_NON_CLF_OUT_ViewListAliases_Description;

	/**
	 * the format constants of the DynamicGetViews ServiceTransport
	 */
	/** service: */
	public static LocalizedString DominoData_Dynamic_GetViews_Service_NON_CLF_Service_Name;
	public static LocalizedString DominoData_Dynamic_GetViews_Service_NON_CLF_Service_Description;

	/** output */
	public static LocalizedString DominoData_Dynamic_GetViews_Service_NON_CLF_OUT_UniversalID_Name;
	public static LocalizedString DominoData_Dynamic_GetViews_Service_NON_CLF_OUT_UniversalID_Description;

	/**
	 * the format constants of the GetView ServiceTransport
	 */
	/** service: */
	public static LocalizedString DominoData_Dynamic_GetView_Service_NON_CLF_IN_FilterByKey_Name;
	/**
	 * Not every parameter field in this group has an IN_ or OUT_ marker. ViewDataList, SortBy and
	 * SortByDirection have neither, so the marker alone does not find every input.
	 */
	public static LocalizedString DominoData_Dynamic_GetView_Service_NON_CLF_IN_FilterByKey_Description;
	public static LocalizedString DominoData_Dynamic_GetView_Service_NON_CLF_Service_Name;
	public static LocalizedString DominoData_Dynamic_GetView_Service_NON_CLF_Service_Description;
	public static LocalizedString DominoData_Dynamic_GetView_Service_NON_CLF_ViewDataList_Name;
	public static LocalizedString DominoData_Dynamic_GetView_Service_NON_CLF_ViewDataList_Description;
	public static LocalizedString DominoData_Dynamic_GetView_Service_NON_CLF_SortBy_Name;
	public static LocalizedString DominoData_Dynamic_GetView_Service_NON_CLF_SortBy_Description;
	public static LocalizedString DominoData_Dynamic_GetView_Service_NON_CLF_SortByDirection_Name;
	public static LocalizedString DominoData_Dynamic_GetView_Service_NON_CLF_SortByDirection_Description;

	/** output: */
	public static LocalizedString DominoData_Dynamic_GetView_Service_NON_CLF_OUT_FirstEntryPrefix;
	public static LocalizedString DominoData_Dynamic_GetView_Service_NON_CLF_OUT_FirstEntryPrefix_Description;
	public static LocalizedString DominoData_Dynamic_GetView_Service_NON_CLF_OUT_FirstEntryPrefixMV;
	public static LocalizedString DominoData_Dynamic_GetView_Service_NON_CLF_OUT_FirstEntryPrefixMV_Description;

	/**
	 * the format constants of the GetViewCategories ServiceTransport
	 */
	/** service: */
	public static LocalizedString DominoData_GetViewCategories_Service_NON_CLF_Service_Name;
	/**
	 * Uses a different prefix from the GetViewCategories fields around it, so a search by that
	 * prefix alone misses this field.
	 */
	public static LocalizedString DominoData_GetGenericViewCategories_Service_NON_CLF_Service_Name;
	public static LocalizedString DominoData_GetViewCategories_Service_NON_CLF_Service_Description;

	/** input: */
	public static LocalizedString DominoData_GetViewCategories_Service_NON_CLF_IN_CategoryName_Description;

	/** output: */
	public static LocalizedString DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryList_Name;
	public static LocalizedString DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryList_Description;
	public static LocalizedString DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListName_Name;
	public static LocalizedString DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListName_Description;
	public static LocalizedString DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListCount_Name;
	public static LocalizedString DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListCount_Description;
	public static LocalizedString DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListParent_Name;
	public static LocalizedString DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListParent_Description;
	public static LocalizedString DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListPath_Name;
	public static LocalizedString DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListPath_Description;

	/**
	 * the format constants of the GetViewMetaData ServiceTransport
	 */
	/** service: */
	public static LocalizedString DominoData_GetViewMetaData_Service_NON_CLF_Service_Name;
	public static LocalizedString DominoData_GetViewMetaData_Service_NON_CLF_Service_Description;

	/** output: */
	public static LocalizedString DominoData_GetViewMetaData_Service_NON_CLF_OUT_IsCategorized_Name;
	public static LocalizedString DominoData_GetViewMetaData_Service_NON_CLF_OUT_IsCategorized_Description;

	/**
	 * the format constants of the GetViewColumns ServiceTransport
	 */
	/** service: */
	public static LocalizedString DominoData_GetViewColumns_Service_NON_CLF_Service_Name;
	public static LocalizedString DominoData_GetViewColumns_Service_NON_CLF_Service_Description;

	/** output: */
	public static LocalizedString DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListIndexed_Name;
	public static LocalizedString DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListIndexed_Description;
	public static LocalizedString DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnList_Name;
	public static LocalizedString DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnList_Description;
	public static LocalizedString DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListName_Name;
	public static LocalizedString DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListName_Description;
	public static LocalizedString DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListType_Name;
	public static LocalizedString DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListType_Description;
	public static LocalizedString DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListTitle_Name;
	public static LocalizedString DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListTitle_Description;

	/**
	 * the format constants of the DynamicGetViewColumns ServiceTransport
	 */
	/** service: */
	public static LocalizedString DominoData_Dynamic_GetViewColumns_Service_NON_CLF_Service_Name;
	public static LocalizedString DominoData_Dynamic_GetViewColumns_Service_NON_CLF_Service_Description;

	/**
	 * the format constants of the CreateDocument ServiceTransport
	 */
	/** service: */
	public static LocalizedString DominoData_CreateDocument_Service_NON_CLF_Service_Name;
	public static LocalizedString DominoData_CreateDocument_Service_NON_CLF_Service_Description;

	/**
	 * the format constants of the ManipulateViewDocument ServiceTransport
	 */
	/** Input aliases */
	public static LocalizedString DominoData_ManipulateViewDocument_Service_NON_CLF_ByUniversalID_Name;
	public static LocalizedString DominoData_ManipulateViewDocument_Service_NON_CLF_ByUniversalID_Description;
	/**
	 * UpdatePrefix has no _Name suffix and its partner is spelled Update_Description, so the two
	 * halves of this pair do not share one stem.
	 */
	public static LocalizedString DominoData_ManipulateViewDocument_Service_NON_CLF_UpdatePrefix;
	public static LocalizedString DominoData_ManipulateViewDocument_Service_NON_CLF_Update_Description;

	/**
	 * the format constants of the UpdateDocument ServiceTransport
	 */
	/** Input aliases */
	public static LocalizedString DominoData_UpdateDocument_Service_NON_CLF_ByUniversalID_Name;
	public static LocalizedString DominoData_UpdateDocument_Service_NON_CLF_ByUniversalID_Description;

	/**
	 * the format constants of the DeleteDocument ServiceTransport
	 */
	/** Input aliases */
	public static LocalizedString DominoData_DeleteDocument_Service_NON_CLF_ByUniversalID_Name;
	public static LocalizedString DominoData_DeleteDocument_Service_NON_CLF_ByUniversalID_Description;

	/**
	 * the format constants of the ManipulateDocument ServiceTransport
	 */
	/** Service Name aliases */
	public static LocalizedString DominoData_ManipulateDocument_Service_NON_CLF_Create;
	/**
	 * The Create, Update and Delete texts are plain fields with no _Name or _Description suffix,
	 * one per operation.
	 */
	public static LocalizedString DominoData_ManipulateDocument_Service_NON_CLF_Update;
	public static LocalizedString DominoData_ManipulateDocument_Service_NON_CLF_Delete;
	/** Input aliases */
	public static LocalizedString DominoData_ManipulateDocument_Service_NON_CLF_ByUniversalID_Name;
	public static LocalizedString DominoData_ManipulateDocument_Service_NON_CLF_ByUniversalID_Description;
	public static LocalizedString DominoData_ManipulateDocument_Service_NON_CLF_ComputeWForm_Name;
	public static LocalizedString DominoData_ManipulateDocument_Service_NON_CLF_ComputeWForm_Description;
	public static LocalizedString DominoData_ManipulateDocument_Service_NON_CLF_ComputeWFormRaiseError_Name;
	public static LocalizedString DominoData_ManipulateDocument_Service_NON_CLF_ComputeWFormRaiseError_Description;
	public static LocalizedString DominoData_ManipulateDocument_Service_NON_CLF_ComputeResult_Name;
	public static LocalizedString DominoData_ManipulateDocument_Service_NON_CLF_ComputeResult_Description;
	/** Output aliases */
	public static LocalizedString DominoData_ManipulateDocument_Service_NON_CLF_CreatedUNID_Name;
	public static LocalizedString DominoData_ManipulateDocument_Service_NON_CLF_CreatedUNID_Description;

	// ManipulateViewDocument
	public static LocalizedString DominoData_ManipulateViewDocument_Service_NON_CLF_ForceDelete_Name;
	public static LocalizedString DominoData_ManipulateViewDocument_Service_NON_CLF_ForceDelete_Description;

	/** Suffix shown on multi-value columns for a view */
	public static LocalizedString DominoData_NON_CLF_MultiValueSuffix;

	/** Description format string for multi-value field columns */
	public static LocalizedString DominoData_NON_CLF_MultiValueDesc;

	/** Description format string for single-value field columns */
	public static LocalizedString DominoData_NON_CLF_SingleValueDesc;

	/**
	 * the format constants of the DAgentService ServiceTransport
	 */
	/** service: */
	public static LocalizedString DAgentService_NON_CLF_Service_Name;

	/**
	 * This service pair is split by a blank line from its name field but still forms one
	 * Service_Name and Service_Description pair.
	 */
	public static LocalizedString DAgentService_NON_CLF_Service_Description;

	/** agent parameter document id */
	public static LocalizedString DAgentServiceInput_NON_CLF_AgentParamDocId_Name;
	public static LocalizedString DAgentServiceInput_NON_CLF_AgentParamDocId_Description;

	/** Error message when document is not deleted */
	public static LocalizedString DominoServiceTransport_CLFNI3002E_DocumentNotDeleted;

	/** Error message when document is not updated */
	public static LocalizedString DominoServiceTransport_CLFNI3003E_DocumentNotUpdated;

	/** Error message when database is not found */
	public static LocalizedString DominoServiceTransport_CLFNI3004E_DatabaseNotFound;

	/** Error message when database is not accessible */
	public static LocalizedString DominoServiceTransport_CLFNI3005E_DatabaseNoAccess;

	/** Error message when view is not accessible */
	public static LocalizedString DominoServiceTransport_CLFNI3006E_ViewNoAccess;

	/** Error message when service type is invalid */
	public static LocalizedString DominoServiceTransport_CLFNI3007E_InvalidServiceType;

	/** Error message when document UNID is invalid */
	public static LocalizedString DominoServiceTransport_CLFNI3008E_InvalidDocUnid;

	/** Error message when operation is invalid */
	public static LocalizedString DominoServiceTransport_CLFNI3009E_InvalidOperation;

	/** Error message when database is not accessible */
	public static LocalizedString DominoServiceTransport_CLFNI3010E_DatabaseGenericNoAccess;

	/** Error message for an illegal contains operator */
	public static LocalizedString DCRUDUtils_CLFNI3011E_IllegalContainsOperator;

	/** Error message when there is no inbound parameter */
	public static LocalizedString DDirectoryServiceTransport_CLFNI3000E_InboundParamMissing;

	/** Error message when there is no valid directory service type */
	public static LocalizedString DDirectoryServiceTransport_CLFNI3001E_NotValidDirectoryService;

	/** Error message when FT indexing for app deployment fails */
	public static LocalizedString DApplicationDeployerService_CLFNI3012E_AppDeployFtIndexFailed;

	public static LocalizedString DApplicationDeployerService_CLFNI3013E;

	public static LocalizedString DApplicationDeployerService_CLFNI3014E;

	public static LocalizedString DApplicationDeployerService_CLFNI3015E;

	public static LocalizedString DApplicationDeployerService_CLFNI3016E;

	public static LocalizedString DConfigManager_CLFNI3017E;

	public static LocalizedString DDesignDBManager_CLFNI3018E;

	public static LocalizedString DAppUtils_CLFNI3019E;

	public static LocalizedString DMember_CLFNI3020E;

	public static LocalizedString DApplicationHistoryService_CLFNI3021E;

	public static LocalizedString DApplicationHistoryService_CLFNI3022E;

	public static LocalizedString DApplicationHistoryService_CLFNI3023E;

	/** Error message when document is not found */
	public static LocalizedString DominoServiceTransport_CLFNI3024E_DocumentNotFound;

	/** General config Manager full error message */
	public static LocalizedString DConfigManager_CLFNI3025E_Error;

	/** Config Manager update failed error message */
	public static LocalizedString DConfigManager_CLFNI3026E_UpdateError;

	/** Error message when the request data is empty */
	public static LocalizedString DConfigEntrypoint_CLFNI3027E_RequestDataEmpty;

	/** Error message when the request data is invalid */
	public static LocalizedString DConfigEntrypoint_CLFNI3028E_RequestDataInvalid;

	/** the service description xml is invalid */
	public static LocalizedString DConfigEntrypoint_CLFNI3029E_ServiceDescriptionXMLInvalid;

	/** app uid and all apps uid mismatched */
	public static LocalizedString DConfigEntrypoint_CLFNI3030E_MismatchedUids;

	/** unable to generate agent name when alias is null */
	public static LocalizedString DAgent_CLFNI3031E_NullAlias;

	/** removed the orphan file from data store */
	public static LocalizedString DConfigManager_CLFNI3032I_RemoveOrphanFile;

	/** removed the old preview file from data store */
	public static LocalizedString DConfigManager_CLFNI3033I_RemoveOldPreview;

	/** The view doesn't exist. */
	public static LocalizedString DGsdManager_CLFNI3034E_MissingView;

	/** the builder view is not available. */
	public static LocalizedString DConfigManager_CLFNI3036W_BuilderViewNotAvailable;

	/** the user requires the designer role. */
	public static LocalizedString DominoServiceTransport_CLFNI3037E_Requires_Designer_Access;

	/** the builder AllAppsByStatus view is required. */
	public static LocalizedString DAppUtils_CLFNI3038E_Builder_AllAppsByStatusView_Required;

	/** the deploy failed and the admin can fix manually. */
	public static LocalizedString DApplicationDeployerService_CLFNI3039E_DeployFailedAdminCanFix;

	/** the deployment is locked. */
	public static LocalizedString DApplicationCompilerService_CLFNI3040E_DeploymentLocked;

	/**
	 * the builder record already exists.
	 */
	public static LocalizedString DNSF2VoltUtils_CLFNI3041E_BuilderRecordExists;

	/** cannot read the attachment from an attachment data source */
	public static LocalizedString DNSF2VoltUtils_CLFNI3042E_CannotReadAttachmentFromSource;

	/** the title used when a NSF handoff request fails */
	public static LocalizedString DNSF2VoltUtils_CLFNI3043E_ResponseErrorTitle;

	/** the title used when accepting a NSF to handoff request */
	public static LocalizedString DNSF2VoltUtils_CLFNI3044I_ResponseSuccessTitle;

	/**
	 * the message text used when accepting a NSF to handoff request
	 */
	public static LocalizedString DNSF2VoltUtils_CLFNI3045I_ResponseSuccessMessage;

	/**
	 * Warning for invalid reference data
	 */
	public static LocalizedString DReminderDataHandler_CLFNI3046W_InvalidRefData;

	/**
	 * Warning for an invalid service description
	 */
	public static LocalizedString DServiceAuthConfigBuilder_CLFNI3047W_InvalidServiceDescription;

	/** Error message for fetching server name failure */
	public static LocalizedString ServerUtils_CLFNI3048E_SERVER_NAME_FETCH_FAILED;

	/** Error message for creating non-user session failure */
	public static LocalizedString ServerUtils_CLFNI3049E_NONUSER_SESSION_FETCH_FAILED;

	/** Failed to decode attachment file name */
	public static LocalizedString DAttachmentData_CLFNI3050E_FailedToDecodeAttachmentFileName;

	/** Failed to encode attachment file name */
	public static LocalizedString DSendMailService_CLFNI3051E_FailedToEncodeAttachmentFileName;

	/**
	 * Set of supported locales, written once in the static block and returned by
	 * getAvailableLocales. Static initializers and blocks run in text order. An initializer
	 * written on this declaration would run before the block and then be replaced by it. A field
	 * with an initializer declared after the block would run after the scan.
	 */
	private static HashSet<Locale> sAvailableLocales;

	static {
		// Runs first in the only static block, so it has received Messages.class and the bundle
		// name before the locale scan starts. If this call or the scan throws, class
		// initialization fails with ExceptionInInitializerError, and later uses of the class get
		// NoClassDefFoundError.
		LocalizedStringUtils.initialize(BUNDLE_NAME, Messages.class);
		// Turns each entry the scan returns into a java.util.Locale through its toLocale method.
		// Collecting with toCollection(HashSet::new) yields a HashSet, as the field type requires,
		// instead of whatever Set Collectors.toSet would choose. Two entries that map to equal
		// Locale values collapse into one, and an empty scan gives an empty set, not null.
		sAvailableLocales =
				AvailableLocales.scanForSupportedLocales(BUNDLE_NAME, Messages.class).stream()
						.map(x -> x.toLocale())
						.collect(Collectors.toCollection(HashSet::new));
	}

	/**
	 * Private, so the class cannot be instantiated; everything it offers is static.
	 */
	private Messages() {}

	/**
	 * Invoking this static method initializes the class first. The first call, if nothing else
	 * touched Messages, therefore also runs LocalizedStringUtils.initialize and the locale scan
	 * before returning the constant.
	 */
	public static final String getBundleName() {
		return BUNDLE_NAME;
	}

	/**
	 * Returns the set built in the static block itself, not a copy. Every caller shares that one
	 * instance, so a change made through one caller's reference is seen by all later callers. The
	 * set is empty when the scan found no locales.
	 */
	public static HashSet<Locale> getAvailableLocales() {
		return sAvailableLocales;
	}

}
