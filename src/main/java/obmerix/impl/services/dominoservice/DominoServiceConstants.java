package obmerix.impl.services.dominoservice;

/**
 * Shared names for catalog ids, data types, transport actions and parameter keys. The string
 * values are matched against other code and stored data, so changing one changes what is sent or
 * matched.
 */
public interface DominoServiceConstants {

    // Page size information
    String DEFAULT_PAGE_SIZESTR = "100";

    /**
     * Upper limit for the number of entries on one page; the default is kept as the string "100"
     * in DEFAULT_PAGE_SIZESTR.
     */
    int MAX_PAGE_SIZE = 1000;

    // Catalog values
    String VIEW_CATALOG_GROUP_ID = "domino_view_service";

    String DOCUMENT_CATALOG_GROUP_ID = "domino_document_service";

    String AGENT_CATALOG_GROUP_ID = "domino_agent_service";

    String VIEW_CATALOG_GROUP_NAME ="Domino View";

    String DOCUMENT_CATALOG_GROUP_NAME ="Domino Document";

    //ID for the app form that holds columns of a view.
    String CONFIG_VIEW_COLUMNS_FORM ="F_ViewColumnsTbl";

    // Special character or variable
    String DASH = "-";
    String DASHDASH = "--";
    String TRUE = "true";
    String FALSE = "false";
    String LOCALHOST = "localhost";
    // Domino Data types
    String TYPE_STRING = "STRING";
    String TYPE_DATE = "DATE";
    String TYPE_DATETIME = "DATETIME";
    String TYPE_INTEGER = "INTEGER";
    String TYPE_DOUBLE = "DOUBLE";
    String TYPE_DECIMAL = "DECIMAL";
    String TYPE_RICHTEXT = "RICH_TEXT";
    //Service contract parameters
    //Configuration of an application.

    //App form configurations
    String CONFIG_APP_APPID="cdc5c0c5-09df-4e63-8bb9-e9dfc16d81c6";
    /**
     * Names of fields on the configuration app form that hold the settings read into a
     * DominoServiceConfig.
     */
    String CONFIG_APP_FORMID="F_DominoData";
    String CONFIG_APP_DB="F_Database";
    String CONFIG_APP_VIEW="F_View";
    String CONFIG_APP_VIEWFORM="F_ViewForm";
    String CONFIG_APP_SERVICETYPE="F_ServiceType";
    String CONFIG_APP_ISCATEGORIZED="F_IsCategorized";
    String CONFIG_APP_GENROOTOUTPUTS="F_CreateRootOutputs";
    /**
     * CONFIG_TYPE_DOCUMENT and CONFIG_TYPE_VIEW are the possible values of the service type field.
     */
    String CONFIG_TYPE_DOCUMENT="Document";
    String CONFIG_APP_CRUDTOBUILD="F_CrudServicesToBuild";
    /**
     * The possible values of the F_CrudServicesToBuild field; each one turns on one of the
     * matching generate flags.
     */
    String CONFIG_APP_CRUD_CREATE="Create";
    String CONFIG_APP_CRUD_DELETE="Delete";
    String CONFIG_APP_CRUD_UPDATE="Update";
    String CONFIG_TYPE_VIEW="View";
    //Global fields keywords
    String DOC_GLOBAL_SIZE_ID = "Size";
    String DOC_GLOBAL_CREATED_ID = "Created";
    String DOC_GLOBAL_LAST_MODIFIED_ID = "Last_Modified";
    String GLOBAL_NOTESURL_ID = "Notes_URL";
    // Prefix for the Service Name to be generated
    String VIEW_SERVICE_PREFIX = "volt-domino-view-";

    String DOCUMENT_SERVICE_PREFIX = "volt-domino-document-";

    String SERVICEPREFIX_DYNAMIC = "dynamic-";
    //Transport names
    String DOMINOTRANSPORT = "DominoServiceTransport";
    String DAGENT_TRANSPORT = "DAgentTransport";
    // map prefix of transport
    String PREFIX_TRANSPORT = "transport:";
    // map prefix of parameter
    String PREFIX_PARAMETER = "parameter:";
    // map prefix of constants
    String PREFIX_CONSTANT = "constant:";
    //Prefix of action string which is part of the transport's body parameter.
    String PREFIX_ACTION = "action";
    // map prefix of field suffix in View service definition
    String SUFFIX_TEXT = "_text";
    String SUFFIX_HTML = "_html";
    String SUFFIX_DOMRT = "_dominoRichText";
    String SUFFIX_ATTACHMENTLIST = "_attachments";
    String SUFFIX_MULTIVALUE = "_multiValue";

    String STR_SUCCESS = "success";


    /************************************************************
     * Actions used to parse the body of the service transports *
     ***********************************************************/
    //Actions applied to a view
    String ACTION_VIEW_CREATE = "createViewDocument";
    String ACTION_VIEW_UPDATE = "updateViewDocument";
    String ACTION_VIEW_DELETE = "deleteViewDocument";

    String ACTION_GETDATABASES = "getDatabases";
    String ACTION_GETFORMS = "getForms";
    String ACTION_GETVIEWS = "getViews";
    String ACTION_GETVIEWDATA = "getViewData";
    String ACTION_FINDVIEWDATA = "findViewData";
    String ACTION_GETVIEWCOLUMNS = "getViewColumns";
    String ACTION_DYNAMICGETVIEWCOLUMNS  = "dynamicGetViewColumns";
    String ACTION_GETVIEWMETADATA = "getViewMetadata";
    String ACTION_GETGENERICVIEWCATEGORIES = "getGenericViewCategories";
    String ACTION_GETVIEWCATEGORIES = "getViewCategories";

    String ACTION_RUNAGENT = "runAgent";

    // Actions applied to a Document
    String ACTION_GETDOCFIELDS = "getDocumentFields";
    String ACTION_CREATEDOCUMENT = "createDocument";
    String ACTION_GETDOCUMENTBYUNID = "getDocumentByUNID";
    String ACTION_UPDATEDOCUMENTBYUNID = "updateDocumentByUNID";
    String ACTION_DELETEDOCUMENTBYUNID = "deleteDocumentByUNID";

    /************************************************************
     * Parameter names                                       *
     ***********************************************************/

    // Agents input parameters
    String PARAM_SERVICE_DESCRIPTION_BODY = "service-description-body";


    String PARAM_AGENTID = "agentId";
    String PARAM_AGENTNAME = "agentName";
    String PARAM_AGENTALIAS = "agentAlias";
    String PARAM_AGENTCOMMENT = "agentComment";
    String PARAM_AGENTISWEB = "agentIsWeb";
    String PARAM_AGENTISPUBLIC = "agentIsPublic";
    String PARAM_AGENTISACTIVATABLE = "agentIsActivatable";
    String PARAM_AGENTISENABLED = "agentIsEnabled";
    String PARAM_AGENT_IN_PARAMDOCID = "agentParamDocId";

    //Database
    String PARAM_DATABASENAME = "databaseName";
    String PARAM_DATABASETITLE = "databaseTitle";
    String PARAM_DATABASEDISPLAY = "databaseDisplay";
    String PARAM_DATABASEACL = "databaseAcl";

    String PARAM_DATABASEPATH = "databasePath";
    //Form
    // List of forms in the a selected database
    String PARAM_FORMLIST = "formList";
    String PARAM_FIELDLIST ="fieldList";

    String PARAM_FIELDNAME ="fieldName";
    String PARAM_FIELDTYPE ="fieldType";
    String PARAM_FIELDVALUE ="fieldValue";
    //View
    String PARAM_VIEWNAME = "viewName";
    String PARAM_VIEWALIAS = "viewAlias";
    String PARAM_VIEWALIASES = "viewAliases";
    // List of views in the a selected database
    String PARAM_VIEWLIST = "viewList";
    String PARAM_VIEWDATALIST = "viewDataList";

    //Form
    String PARAM_FORMNAME = "formName";
    String PARAM_FORMALIAS = "formAlias";
    String PARAM_FORMALIASES = "formAliases";
    //Category
    String PARAM_CATEGORYNAME = "categoryName";
    String PARAM_CATEGORYCHILDRENCOUNT = "categoryChildrenCount";
    String PARAM_CATEGORYPARENT = "categoryParent";

    String PARAM_CATEGORYPATH = "categoryPath";

    String PARAM_CATEGORYLIST = "categoryList";

    String PARAM_ACTION = "action";
    //view-specific params.
    String PARAM_SORTDIRECTION_ID = "sortDirection"; // Sort direction

    String PARAM_PAGE_ID = "page";
    String PARAM_PAGESIZE_ID = "pageSize";

    // Total entry count
    String PARAM_ENTRYCOUNT = "entryCount";

    String PARAM_SORTBY = "sortBy";

    String PARAM_IS_CATEGORIZED = "isCategorized";          // Is a categorized     view
    String PARAM_IS_SORTED = "isSorted";              // Is a sorted view

    String PARAM_INCLUDE_HIDDEN_VIEWS = "includeHiddenViews";
    String PARAM_INCLUDE_SYSTEM_VIEWS = "includeSystemViews";
    String PARAM_INCLUDE_ROOT_OUTPUTS = "includeRootOutputs";

    /**
     * Specifies the Universal ID (UNID) to open the target document.
     */
    String PARAM_UNIVERSAL_ID = "universalID";

    /**
     * List of view columns.
     */
    String PARAM_VIEW_COLUMNLIST = "columnList";
    String PARAM_DATATYPE_ID ="dataType";

    // Output
    String PARAM_OUT_DATABASELIST = "databaseList";
    // Success or failure message for the transport request.
    String PARAM_OUT_RESPONSE = "response";
    String PARAM_VIEWMETADATA = "viewMetaData";
    String PARAM_SORTBYCOLUMN = "sortByColumn";
    // RunAgent action, allowing to get compute results
    String PARAM_OUT_COMPUTE_RESULT = "computeResult";

    /**
     * Flag to indicate that compute document data should be returned in the context of "Compute with form".
     */
    String PARAM_COMPUTE_WITH_FORM = "computeWForm";

    /**
     * Flag to indicate if runtime errors should cause failure on "Compute with form".
     */
    String PARAM_COMPUTE_WITH_FORM_RAISE_ERROR = "computeWFormRaiseError";

    /**
     * Flag to indicate to force delete a document.
     */
    String PARAM_FORCE_DELETE = "forceDelete";

    /**
     * Domino input name prefix.
     */
    String PARAM_INPUT_PREFIX = "input_";

    /**
     * Domino root name prefix.
     */
    String PARAM_ROOT_PREFIX = "root_";

    String PARAM_DB_LASTINDEXED = "lastIndexed";

    // Endpoint parameter
    String ENDPOINT_PARAM_TYPE = "type";
    String ENDPOINT_PARAM_SERVER_ID = "server";
    String ENDPOINT_PARAM_DATABASE_ID = "database";
    String ENDPOINT_PARAM_VIEW_ID = "view";
    String ENDPOINT_PARAM_FORM_ID = "form";
    String PARAM_SERVICETYPE = "serviceType";

    String PARAM_FIELDS_ID = "fields";
    String PARAM_CATEGORIES_ID = "categories";
    String PARAM_ALIASES_ID = "aliases";

    /**
     * The "aliaseName" spelling is the actual key value and must be kept as it is to stay matched.
     */
    String PARAM_ALIASENAME_ID = "aliaseName";
    String PARAM_TITLE_ID = "title";
    String PARAM_ITEMNAME_ID = "itemName";

    String ENDPOINT_TYPE_DOMINO = "domino";

    String PARAM_FILTERBYKEY_ID ="filterByKey";
    String PARAM_INCLUDEVOLTAPPS_ID = "inclVoltApps";

}
