/*
 * Collects the fixed names and numbers the Domino-based app code shares: database and template
 * paths, server console commands, view, form and item names, filesystem name parts, record and
 * reminder item names, role names, feature-inhibitor and debug setting names, and timing and size
 * limits. There are no methods. Because it is an interface, every field is implicitly public,
 * static and final. Many values appear more than once as separate literals, in other constants or
 * inside formula and command strings, so a renamed item, view or path has to be changed everywhere
 * its text occurs. Some values only make sense joined with others, such as SELECTION_FORMULA_START
 * and SELECTION_FORMULA_END placed around a form name.
 */
package obmerix.util;

/**
 * Constants used by Domino
 */
public interface DominoConstants 
{
    // common version definitions
    
    public static final String BUILDER_VERSION = "0.1";

    /**
     * VOLTAPP_VERSION and VOLTAPP_CLOSEDBETA_VERSION share the value 0.1 with BUILDER_VERSION; the
     * open beta constant moves to 0.2 and the later ones step to 1.0 and 1.0.1.
     */
    public static final String VOLTAPP_VERSION = "0.1";

    public static final String VOLTAPP_CLOSEDBETA_VERSION = "0.1";

    public static final String VOLTAPP_OPENBETA_VERSION = "0.2";
    
    public final static String VOLTAPP_GA_VERSION_1 = "1.0";
    
    public final static String VOLTAPP_VERSION_072020 = "1.0.1";

    // 1.0.1
    public final static String VOLTAPP_CURRENT_VERSION = DominoConstants.VOLTAPP_VERSION_072020;
    /**
     * Both this alias and VOLTAPP_CURRENT_VERSION resolve to VOLTAPP_VERSION_072020, i.e. "1.0.1".
     * These are compile-time constants, so their text is fixed into every class built against
     * them, and those classes must be rebuilt after the values change.
     */
    public final static String VOLT_CURRENT_VERSION = VOLTAPP_CURRENT_VERSION;
    /**
     * Held as literal text exactly as written, dollar sign included; this interface does no
     * substitution on either token.
     */
    public static final String VOLTAPP_VERSION_BUILD = "$TemplateBuild";
    public static final String VOLTAPP_VERSION_BUILDDATE = "$TemplateBuildDate";


    // ======================================
    //            CONFIG CONSTANTS
    // ======================================
    
    // This is the administration command to turn on cluster administration for this server
    public static final String CONFIG_CONSOLEADMIN_CMD = "SET CONFIG CLUSTER_ADMIN_ON=1";
    
    // Administration commands to refresh the design of the Volt databases
    public static final String CONFIG_CONSOLE_UPDATE_BUILDER_CMD = "load design -f volt/VoltBuilder.nsf";

    /**
     * The update and create commands repeat the database paths as literals instead of building
     * them from VOLTCONFIG_PATH, VOLTAPP_BUILDER_PATH or VHST_DBPATH, so moving or renaming a
     * database means editing the command strings as well.
     */
    public static final String CONFIG_CONSOLE_UPDATE_VOLTCONFIG_CMD = "load design -f volt/VoltConfig.nsf";
    
    public static final String CONFIG_CONSOLE_UPDATE_APPHISTORY_CMD = "load design -f volt/VoltAppHistory.nsf";
    
    
    /**
     * Each create command copies a .ntf template to the .nsf of the same base name in the same
     * directory. For example, volt/VoltConfig.ntf is copied to volt/VoltConfig.nsf, which match
     * VOLTCONFIG_TEMPLATE_PATH and VOLTCONFIG_PATH.
     */
    public static final String CONFIG_CONSOLE_CREATE_BUILDER_CMD = "CL COPY volt/VoltBuilder.ntf volt/VoltBuilder.nsf";

    public static final String CONFIG_CONSOLE_CREATE_VOLTCONFIG_CMD = "CL COPY volt/VoltConfig.ntf volt/VoltConfig.nsf";
    
    public static final String CONFIG_CONSOLE_CREATE_APPHISTORY_CMD = "CL COPY volt/VoltAppHistory.ntf volt/VoltAppHistory.nsf";
    
    
    // VoltConfig Constants
    public static final String VOLTCONFIG_PATH = "volt/VoltConfig.nsf";

    /**
     * Equals VOLTAPP_DIR, then FILE_RESOURCE_PATH_SEP, then VoltConfig with TEMPLATE_EXT; the
     * forward slash is used here, not PATH_SEP.
     */
    public static final String VOLTCONFIG_TEMPLATE_PATH = "volt/VoltConfig.ntf";
    
    public static final String VOLTCONFIG_PROF_NAME = "ConfigUpdate";
    
    public static final String VOLTCONFIG_PROF_USER = "Volt";

    /**
     * Differs from VCFG_F_SETTINGNAME only in the case of its first letter; code matching item
     * names by exact string must pick the right one.
     */
    public static final String VOLTCONFIG_SETTING_NAME_FIELD = "SettingName";
    
    public static final String VOLTCONFIG_SETTING_VERSION_FIELD = "SettingDescVersion";
    
    public static final String VOLTCONFIG_PROF_TIMESTAMP = "updatedTimeStamp";
    
    // Views
    public static final String VOLTCONFIG_SETTINGSVIEW = "(ActiveSettings)";
    
    /**
     * The settings and GSD views are parenthesized, which Domino treats as hidden from the view
     * list; this view and lkp-SettingsbySettingName are not.
     */
    public static final String VOLTCONFIG_SERVICESVIEW = "All Service Descriptions";
    
    public static final String VOLTCONFIG_ALL_SETTINGS_VIEW = "lkp-SettingsbySettingName";
    
    public static final String VOLTCONFIG_SERVICEXML = "XML";
    
    public static final String VOLTCONFIG_CRED_ALIAS = "CredAlias";
    
    public static final String VOLTCONFIG_CRED_DESC = "CredDescription";
    
    public static final String VOLTCONFIG_CRED_PASSWORD = "Password";
    
    public static final String VOLTCONFIG_CRED_USER_NAME = "UserName";
    
    public static final String VOLTCONFIG_CRED_CONSUMERS = "PublicEncryptionKeys";
    
    /**
     * The view and the form constant VOLTCONFIG_FORM_SERVICECREDENTIALS share the string
     * ServiceCredentials; one names a view and the other a form.
     */
    public static final String VOLTCONFIG_CRED_VIEW = "ServiceCredentials";
    
    /**
     * Names the item that holds a document's form name; RECORD_FORM_FIELDNAME and
     * BUILDER_APP_FORM_FIELDNAME carry the same value, and SELECTION_FORMULA_START tests that
     * item.
     */
    public static final String VOLTCONFIG_FORM = "Form";
    
    /**
     * Same value as VCFG_FORM_NAME.
     */
    public static final String VOLTCONFIG_FORM_SETTING = "Setting";

    public static final String VOLTCONFIG_FORM_SERVICEDESCRIPTION = "ServiceDescription";
    
    public static final String VOLTCONFIG_FORM_SERVICECREDENTIALS = "ServiceCredentials";
    
    public static final String VOLTCONFIG_FORM_GSD = "GeneratedServiceDescription";
    
    public static final String VOLTCONFIG_SERVICE_NAME_FIELD = "name";
    
    public static final String VOLTCONFIG_SERVICE_DESC_FIELD = "description";

    /**
     * The discover and invoke settings each come as a pair: one item for users and one for special
     * entries, all lowercase with underscores like the name and description items.
     */
    public static final String VOLTCONFIG_SERVICE_DISC_USERS_FIELD = "discover_users";

    public static final String VOLTCONFIG_SERVICE_DISC_SPECIAL_FIELD = "discover_special";

    public static final String VOLTCONFIG_SERVICE_INVOKE_USERS_FIELD = "invoke_users";

    public static final String VOLTCONFIG_SERVICE_INVOKE_SPECIAL_FIELD = "invoke_special";
    
    public static final String VOLTCONFIG_GSDS_VIEW = "(GSDs)";
    
    public static final String VOLTCONFIG_GSD_ID = "GSDID";

    // Number of seconds between checks for updates of VoltConfig.nsf
    public static final long VOLTCONFIG_CHECK_UPDATE_SECONDS = 30;
    
    /**
     * Value 60, twice the 30 of VOLTCONFIG_CHECK_UPDATE_SECONDS.
     */
    public static final long REMINDER_REFRESH_QUEUE_CHECK_SECONDS = 60;

    
    // ======================================
    
    public final static int RECURSION_MAXDEPTH = 20;

    /**
     * Every database path in this interface, including those inside the console commands, starts
     * with this segment followed by a forward slash.
     */
    public static final String VOLTAPP_DIR = "volt";
    
    /**
     * A single backslash; the Java literal needs the escape. It differs from
     * FILE_RESOURCE_PATH_SEP, which is a forward slash, so the two are not interchangeable when
     * splitting or matching paths.
     */
    public static final String PATH_SEP = "\\";
    
    /**
     * Equals VOLTAPP_TEMPLATE_TEMPLATENAME plus TEMPLATE_EXT: VoltApp + .ntf = VoltApp.ntf.
     */
    public static final String VOLTAPP_TEMPLATE_NAME = "VoltApp.ntf";

    public static final String VOLTAPP_TEMPLATE_TEMPLATENAME = "VoltApp";
    
    /**
     * Each extension constant carries its leading dot, so names are formed by plain appending. For
     * example, name + DB_EXT gives name.nsf, with no FS_DOT in between.
     */
    public static final String TEMPLATE_EXT = ".ntf";

    public static final String DB_EXT = ".nsf";        

    public static final String HTML_EXT = ".html";        
    
    public static final String XML_EXT = ".xml";        

    public static final String GROOVY_EXT = ".groovy";        
    
    // replica ID value of all zeros
    public static final String DB_SAME_REPLICA = "0000000000000000";
    
    public static final String EMPTY_STRING = "";
    
    /**
     * A one-character separator; String.split takes a regular expression and | is a metacharacter
     * there, so it must be quoted when passed to split.
     */
    public static final String PIPE = "|";
    
    public static final String FILE_RESOURCE_PATH_SEP = "/";
    
    // Cache constants
    public final static String CACHE_PREFIX = "NsfUtils";
    
    /**
     * DDB_CACHE_PREFIX is itself a prefix of DDB_CACHE_PREFIX_ELEV, so a startsWith test against
     * DDBMgr also matches keys that begin with DDBMgrEl.
     */
    public final static String DDB_CACHE_PREFIX = "DDBMgr";

    public final static String DDB_CACHE_PREFIX_ELEV = "DDBMgrEl";

    
    // Session key constants
    public static final String SESSION_KEY = "notesSession";

    public static final String DYNROLE_CACHE_PREFIX = "DynRole";
    
    // filesystem constants
    
    public final static String FS_APPLICATIONS = "applications";
    
    /**
     * Spells out FS_APPLICATIONS, FS_DOT and compiled, but is held as its own literal rather than
     * built from them.
     */
    public final static String FS_APPS_COMPILED = "applications.compiled";
    
    public final static String FS_WEBINF = "WEB-INF";

    public final static String FS_PREFERENCES = "preferences";

    public final static String FS_UNDERSCORE = "_";

    public final static String FS_DASH = "-";
    
    public final static String FS_DOT = ".";
    
    public final static String FS_CN = "CN";
    
    public final static String FS_APP = "app";

    public final static String FS_VIEW = "view";
    
    public final static String FS_PREVIEW_DIR = "preview";
    
    public final static String FS_ACCESSDOCS = "accessDocs";
    
    /**
     * Equals FS_UNDERSCORE followed by FS_ACCESSNAME, so any name ending in _access.xml also ends
     * in access.xml; test the longer suffix first when the two cases must be told apart.
     */
    public final static String FS_ACCESSSUFFIX = "_access.xml";
    
    public final static String FS_ACCESSNAME = "access.xml";
    
    public final static String FS_VIEWPREF_PROF_FORM = "viewpref";

    // application xml name
    public final static String APP_XML = "application.xml";

    // UTF 8   
    public final static String UTF8 = "UTF-8";

    // view field constants
    
    public final static String VOLT_VIEW = "VoltView";
    
    /**
     * Same value as VOLT_VIEW, so both constants name one view.
     */
    public final static String ALLDOCS_VIEW = "VoltView";
    
    public final static String CAT_VIEW = "CatView";
    
    // VoltForm constants
    
    public final static String VOLT_FORM = "VoltForm";

    public final static String VOLT_FORM_VIEW = "formView";
    
    public final static String VOLT_SUBFORM_VIEW = "subformView";

    public final static String VOLT_FIELDS_SUBFORM = "VoltFields";
    
    public final static String VOLT_WORKFLOW_SUBFORM = "workflow";
    
    public final static String VOLT_METADATA_SUBFORM = "metadata";
    
    public final static String VOLT_ACCESSCONTROL_SUBFORM = "accessControls";
    
    // field ids
    
    public final static String PARENT_ID_FLD = "parentID";
    
    // This should never change
    public final static String PARENT_ID_LABEL = "parentID";
    
    // This should never change
    public final static String STAGE_FLD_TITLE = "stage";

    /**
     * Parenthesized like the other lookup views, so Domino hides it from the view list.
     */
    public final static String VOLT_STAGE_HASH_VIEW = "(FlowHashLookup)";
    
    /**
     * A deleted stage is marked by the string 1 in this item. SELECTION_FORMULA_END spells out the
     * same item name and value as literals, so changing either constant requires the same change
     * there.
     */
    public static final String VOLT_STAGE_DELETED_FIELD = "$VoltStageDeleted";
    
    public static final String VOLT_STAGE_DELETED_VALUE = "1";
    
    
    // Dynamic role constants
    
    // Field ID constants
    public static final String VOLT_ROLEFIELD_FORMNAME = "FormName";
    
    public static final String VOLT_ROLEFIELD_USERID = "UserID";
    
    public static final String VOLT_ROLEFIELD_GROUPID = "GroupID";
    
    public static final String VOLT_ROLEFIELD_ROLEID = "RoleID";
    
    public static final String VOLT_ROLEFIELD_RECID = "RecordUID";
    

    
    // Name Profile field used to specify dynamic role/user selections
    public final static String VOLT_DYNROLES_ITEM = "$VoltDynRoles";
    

    // user selection user/group prefixes
    public final static String DYNROLES_USERPREFIX = "u:";
    /**
     * Both prefixes are two characters long, so the id starts at index 2; for example, u:abc
     * yields abc.
     */
    public final static String DYNROLES_GROUPPREFIX = "g:";

    /**
     * Directory lookup views; Groups has no parentheses while the user and server lookups do.
     */
    public final static String DIRECTORY_USER_LOOKUP_INDEX = "($Users)";
    public final static String DIRECTORY_GROUP_LOOKUP_INDEX = "Groups";
    public final static String DIRECTORY_SERVER_LOOKUP_INDEX = "($ServersLookup)";
    
    // Form field item
    
    public final static String FORM_FIELDS_ITEM = "$Fields";

    public final static String FORM_SUBFORMS_ITEM = "$Subforms";
    
    public final static String SCRIPT_NAME_ITEM = "$$ScriptName";

    public final static String FORM_SUBFORM_REPIDS_ITEM = "$SubForm_RepIDs";

    // subform and form flags
    
    public final static String SUBFORM_FLAGS = "CUAx3P";

    /**
     * The single letter P, which also occurs inside SUBFORM_FLAGS; both flag strings are used
     * exactly as written.
     */
    public final static String FORM_FLAGS = "P";
        
    public final static String HIDE_FROM_FLAGS = "3456789";
    
    
    // deleted object constants
    
    public final static String DELETED_ITEM_MARKER = "_del_";

    // Multiple property
    
    public final static String MULTIPLE_PROP = "multiple"; 

    
    // selection values
    public final static String SELECTION_FORMULA_START = "SELECT ((Form = \""; 

    /**
     * Joined around a form name, START + Expense + END gives SELECT ((Form = "Expense") &
     * ($VoltStageDeleted != "1")). That selects documents of that form whose deleted marker is not
     * 1, including documents that lack the marker item.
     */
    public final static String SELECTION_FORMULA_END = "\") & ($VoltStageDeleted != \"1\"))"; 


    //=============== VOLT BUILDER ====================
    public static final String BUILDER_APP_FORM = "Application";
    
    public final static String BUILDER_APP_DESIGNERS_FIELDNAME = "Administrators";

    public final static String BUILDER_APP_DESIGNERS_GROUPS_FIELDNAME = "AdministratorsGroups";
    
    public final static String BUILDER_APP_READERS_FIELDNAME = "Readers";

    public final static String BUILDER_APP_READERS_GROUPS_FIELDNAME = "ReadersGroups";

    /**
     * Bracketed, the form Domino uses for ACL role names; BUILDER_APP_LEAP_ADMIN_ROLE and the
     * RECORD_ role constants follow the same form.
     */
    public final static String BUILDER_APP_READERS_ADMINROLE = "[VoltAppsManager]";

    public final static String BUILDER_APP_LEAP_ADMIN_ROLE = "[LeapAdmin]";
    
    public final static String BUILDER_APP_FORM_FIELDNAME = "Form";

    public final static String BUILDER_APP_OWNER_FIELDNAME = "Owner";

    public final static String BUILDER_APP_LABEL_FIELDNAME = "Name";

    public final static String BUILDER_APP_APPDESC_FIELDNAME = "Description";

    public final static String BUILDER_APP_STATUS_FIELDNAME = "Status";
    
    /**
     * Same item name, Body, as BUILDER_APP_FILE_STORAGE_FIELDNAME; the two constants belong to the
     * Application and File form groups respectively.
     */
    public final static String BUILDER_APP_XMLFILE_FIELDNAME = "Body";
    
    public final static String BUILDER_APP_UUID_FIELDNAME = "Uid";
    
    public final static String BUILDER_APP_LAST_APP_UPDATED = "LastAppUpdate";
    
    public final static String BUILDER_APP_LASTUPDATED_FIELD = "$UpdatedBy";
    
    
    /**
     * Same value as FILE_FORM.
     */
    public final static String BUILDER_APP_FILE_FORMNAME = "File";

    public final static String BUILDER_APP_FILE_STORAGE_FIELDNAME = "Body";

    public final static String BUILDER_APP_FILE_ISTEMP_FIELDNAME = "IsTemporary";

    public final static String BUILDER_APP_FILE_FILENAME_FIELDNAME = "FileName";

    public final static String BUILDER_APP_FILE_APPID_FIELDNAME = "ApplicationId";

    public final static String BUILDER_APP_FILE_CONTTYPE_FIELDNAME = "ContentType";

    public final static String BUILDER_APP_FILE_AUTHNAME_FIELDNAME = "AuthorName";

    
    
    public final static String BUILDER_APP_ACCESSXML_FIELDNAME = "AccessXML";
    
    public final static String BUILDER_APP_FORMSJSON_FIELDNAME = "formsJSON";

    public final static String BUILDER_APP_ARTIFACTSJSON_FIELDNAME = "deployedArtifactsJSON"; 
    
    
    // Path to the VoltBuilder DB
    public static final String VOLTAPP_BUILDER_PATH = "volt/VoltBuilder.nsf";

    public final static String BUILDER_APPOWNER_BYAPPNAME_VIEW = "(appsByOwnerByNameLookup)";

    public final static String BUILDER_APPOWNER_BYUPDATE_VIEW = "(appsByOwnerByUpdatedLookup)";

    public final static String BUILDER_ALL_BYAPPNAME_VIEW = "(allAppsByNameLookup)";
    
    public final static String BUILDER_ALL_BYUPDATE_VIEW = "(allAppsByUpdatedLookup)";

    public static final String BUILDER_ALL_BYID_VIEW = "(allAppsById)";

    public final static String BUILDER_FILES_BYID_VIEW = "(filesById)";

    public final static String BUILDER_FILES_BYAPPID_VIEW = "(filesByAppId)";
    
    /**
     * Identical to FILES_BY_PARENT_UNID_VIEW.
     */
    public final static String BUILDER_FILES_PARENTUNID_VIEW = "(filesByParentUnid)";
    
    public final static String BUILDER_ALL_BUSY_UNIDS_VIEW = "(allUidsInUse)";
    
    public final static String BUILDER_ALL_APPS_BY_STATUS_VIEW = "(allAppsByStatus)";
    
    public final static String BUILDER_DELETESTUB_FORMNAME = "DeletionStub";
    
    public final static String BUILDER_DELETESTUB_PATH_FIELDNAME = "FilePath";
    
    public final static String BUILDER_DELETED_SERVERS_FIELDNAME = "DeletedOnServers";
    
    public final static String BUILDER_DELETESTUB_VIEWNAME = "DeletionStubs";
    
    /**
     * 14 days, i.e. 336 hours.
     */
    public final static int BUILDER_DELETESUB_DURATION_DAYS = 14;
    
    /**
     * 30 minutes, which is two checks per hour.
     */
    public final static int BUILDER_DELETESTUB_QUEUECHECK_MINUTES = 30;
    
    public final static String BUILDER_STATS_VIEWNAME = "(appStatsLookup)";
    
    public final static String BUILDER_STATS_FORMNAME = "Stats";
    
    /**
     * Every statistics item value begins with stats_ except those of
     * APPSTATS_FIELD_FORM_READER_FIELD and APPSTATS_FIELD_APP_CREATED_FIELD, which are readers and
     * status_appCreated.
     */
    public final static String APPSTATS_FIELD_ORGID = "stats_orgId";
    
    public final static String APPSTATS_FIELD_APPID = "stats_appId";
    
    public final static String APPSTATS_FIELD_FORMID = "stats_formId";

    public final static String APPSTATS_FIELD_TABLENAME = "stats_tableName";

    public final static String APPSTATS_FIELD_RECORDCOUNT = "stats_RecordCount";

    public final static String APPSTATS_FIELD_LASTRECORDCREATED = "stats_LastRecordCreated";

    public final static String APPSTATS_FIELD_LASTRECORDUPDATED = "stats_LastRecordUpdated";

    public final static String APPSTATS_FIELD_ATTACHMENTCOUNT = "stats_attachmentCount";

    public final static String APPSTATS_FIELD_ATTACHMENTSIZE = "stats_attachmentSize";

    public final static String APPSTATS_FIELD_APPUUID = "stats_appUUID";

    public final static String APPSTATS_FIELD_APPNAME = "stats_appName";
    
    public final static String APPSTATS_FIELD_APPSTATUS = "stats_appStatus";
    
    public final static String APPSTATS_FIELD_APPLASTMODIFIED = "stats_appLastModified";
    
    public final static String APPSTATS_FIELD_APPCREATORLOGINID = "stats_appCreatorLoginId";
    
    public final static String APPSTATS_FIELD_APPCREATOREMAIL = "stats_appCreatorEmail";

    public final static String APPSTATS_FIELD_APPCREATORDISPLAYNAME = "stats_appCreatorDisplayName";
    
    public final static String APPSTATS_FIELD_FORMNAME = "stats_appformName";

    public final static String APPSTATS_FIELD_FORMIDENTITYNAME = "stats_appFormIdentityName";

    public final static String APPSTATS_FIELD_FORMALIAS = "stats_appformAlias";
    
    public final static String APPSTATS_FIELD_FORMLABEL = "stats_appFormLabel";

    public final static String APPSTATS_FIELD_FORMCOUNT = "stats_appFormCount";
    
    public final static String APPSTATS_FIELD_FORMUID = "stats_formUID";
    
    public final static String APPSTATS_FIELD_FORM_READER_FIELD = "readers";

    public final static String APPSTATS_FIELD_APP_CREATED_FIELD = "status_appCreated";
    
    /**
     * Name of the Profile used for storage profile objects
     */
    public final static String BUILDER_STORAGE_PROFILES_OWNER = "OBMERIX"; 

    /**
     * Default page size
     */
    public final static int BUILDER_DEFAULT_PAGE_SIZE = 10;
    
    // Hours past which a file must be stale before purging
    public final static int PURGE_ORPHAN_FILE_HOURS = 48;
    
    public final static int PURGE_ORPHAN_FILE_CHECK_HOUR = 0;
    
    /**
     * 7 days, i.e. 168 hours, against the 48 hours of PURGE_ORPHAN_FILE_HOURS applied to orphan
     * files.
     */
    public final static int PURGE_ORPHAN_PREVIEW_DATABASE_DAYS = 7;
    
    /**
     * Design flag extension for Volt design elements
     */
    public final static String DESIGN_FLAGEXT_VOLT  = "V";
    

    // ====================================================================
    //                    BEGIN APPLICATION AUTHOR DEFINE
    // ==================================================================
        
    // Field Type Constants
    public final static String FLD_TYPE_TEXT = "text";
    
    public final static String FLD_TYPE_RICHTEXT = "richtext";
    
    public final static String FLD_TYPE_NAMES = "names";
    
    public final static String FLD_TYPE_NUMBER = "number";
    
    /**
     * The stored type string is datetime, not date.
     */
    public final static String FLD_TYPE_DATE = "datetime";
    
    public final static String FLD_TYPE_TABLE = "table";

    /**
     * The FLD_FMT_ values name formats, kept separate from the FLD_TYPE_ type names above.
     */
    public final static String FLD_FMT_PASSWORD = "password";
    
    public final static String FLD_FMT_RICHTEXTAREA = "richTextArea";
    
    
    // ====================================================================
    //                    END APPLICATION AUTHOR DEFINE
    // ==================================================================

    
    // Default storage orgid and LEAP orgid
    public final static String DOMINO_DEFAULT_STORAGE_ORGID = "p1";
    
    /**
     * Declared without public, yet as an interface field it is still implicitly public, static and
     * final. DOMINO_DEFAULT_STORAGE_ORGID is this value with a leading p.
     */
    final static String DOMINO_DEFAULT_ORGID = "1";

    
    // ====================================================================
    //                        BEGIN VOLT IMPL DEFINE
    // ====================================================================

    
    // ======================== Records Constants ==================================
    
    public final static String RECORD_FORM_FIELDNAME = "Form";

    public final static String RECORD_UID_FIELDNAME = "uid";

    public final static String RECORD_ID_FIELDNAME = "id";

    /**
     * Same value as STAGE_FLD_TITLE.
     */
    public final static String RECORD_STAGE_FIELDNAME = "stage";
    
    public final static String RECORD_INVITE_CODE_FIELDNAME = "invitecode";
    
    public final static String RECORD_DRAFT_OWNER_FIELDNAME = "draft_ownerid";

    public final static String RECORD_CREATED_BY_FIELDNAME = "createdBy";
    
    public final static String RECORD_CREATED_ON_FIELDNAME = "createdOn";
    
    public final static String RECORD_MODIFIED_BY_FIELDNAME = "modifiedBy";
    
    public final static String RECORD_MODIFIED_ON_FIELDNAME = "modifiedOn";
    
    // all authors from current record
    public final static String RECORD_AUTHORS_FIELDNAME = "$VoltAuthors";  

    // all readers from current record
    public final static String RECORD_READERS_FIELDNAME = "$VoltReaders";  
    
    public static final String RECORD_FORMFLOWHASH_FIELDNAME = "$VoltFormFlowHash";
    
    public static final String RECORD_FORMTYPE_FIELDNAME = "$VoltFormType";

    public static final String RECORD_TABLE_ROW_FIELDNAME = "$VoltTableRowNum";

    public static final String RECORD_TABLE_ROW_HASH_FIELD = "$VoltTableRowHash";
    
    public static final String RECORD_FORMTYPE_MAIN = "Main";
    
    public static final String RECORD_FORMTYPE_CHILD = "Child";
    
    // Role name used for design refresh purposes
    public static final String RECORD_REFRESH_DESIGN_ROLE = "[DesignRefresh]";
    
    // Role name used to represent any authenticated user.  When a record has
    // authenticated role on it, any authenticated user has access
    public static final String RECORD_ALL_AUTHENTICATED_ROLE = "[Authenticated]";
    
    // Role name used to indicate that anyone accessing the database has access
    public static final String RECORD_ANONYMOUS_ROLE = "[Anonymous]";
    
    // Name of Anonymous in ACL
    public static final String DB_ACL_ANON_NAME = "Anonymous";
    
    // Name of Default in ACL
    public static final String DB_ACL_DEFAULT_NAME = "-Default-";

    // ======================== Record Reminders Constants ===========================
    // Next reminder check date field
    public final static String RECORD_REMINDER_NEXT_CHECK_DATE_FIELD = "$VoltReminderNextCheck";

    // Time last stage updated field
    // Field that identifies point in time on which last stage was updated
    public static final String RECORD_REMINDER_STAGE_UPDATED_DATE_FIELD = "$VoltReminderStageUpdated";
    
    // Last reminder date
    public static final String RECORD_REMINDER_STAGE_LAST_REMINDER_DATE_FIELD = "$VoltReminderLastDate";
    
    // Previous stage
    // Field indicating the stage of a record prior to it being updated
    public static final String RECORD_REMINDER_PREVIOUS_STAGE_FIELD = "$VoltReminderPreviousStage";
    
    // Current stage
    public static final String RECORD_REMINDER_CURRENT_STAGE_FIELD = "$VoltReminderCurrentStage";
    
    // Field containing reminder data
    public static final String RECORD_REMINDER_DATA_FIELD = "$VoltReminderData";
    
    
    // View used for searching reminder date field
    public static final String REMINDER_DATE_LOOKUP_VIEW = "(reminderLookup)";
    
    // Select formula will select any documents that have a value in reminder date field
    public static final String REMINDER_VIEW_SELECT_FORMULA = "SELECT $VoltReminderNextCheck != \"\"";

    /**
     * The column formula reads the item that REMINDER_VIEW_SELECT_FORMULA tests and that
     * RECORD_REMINDER_NEXT_CHECK_DATE_FIELD names; all three are separate literals and must change
     * together.
     */
    public static final String REMINDER_VIEW_DATE_COL_FORMULA = "$VoltReminderNextCheck";
    
    public static final String REMINDER_VIEW_DATE_COL_TITLE = "Reminder Next Check Time";
    
    // View col date width
    public static final int REMINDER_VIEW_DAT_COL_WIDTH = 19;
    
    
    // ======================== Record File Constants =======================
    
    public final static String FILE_FORM = "File";
    
    public final static String FILES_BY_UUID_VIEW = "(filesByUuid)";

    /**
     * Same view name as BUILDER_FILES_PARENTUNID_VIEW.
     */
    public final static String FILES_BY_PARENT_UNID_VIEW ="(filesByParentUnid)";
    
    /**
     * Record files use Uuid, FileName, ContentType, ParentUnid and FormUuid, while the builder
     * file constants pair FileName and ContentType with ApplicationId.
     */
    public final static String FILE_UUID_FIELDNAME = "Uuid";

    public final static String FILE_NAME_FIELDNAME = "FileName";

    public final static String FILE_CONTENT_TYPE_FIELDNAME = "ContentType";
    
    public final static String FILE_PARENT_UNID_FIELDNAME = "ParentUnid";
    
    public final static String FILE_FORM_UUID_FIELDNAME = "FormUuid";
    
    
    // ======================== Miscellaneous Constants ======================
    public final static String ITEMNAME_VOLT_COMPILE_DEPLOY = "$VoltCompileDeploy";
    
    /**
     * The value of each debug setting name is the same text as its constant name.
     */
    public static final String DEBUG_VOLT_CRUD_VIEW_REFRESH = "DEBUG_VOLT_CRUD_VIEW_REFRESH";
        
    public static final String DEBUG_VOLT_CRUD_ENABLE_COUNT = "DEBUG_VOLT_CRUD_ENABLE_COUNT";
    
    // ================== Feature Inhibitor Definition ======================
    public final static String FI_DEPLOY_DESELTGEN = "VOLT_DEPLOY_FI_DESELT_FAIL";
    /**
     * Each feature-inhibitor name begins with VOLT_DEPLOY_FI_, and all except the one for
     * FI_DEPLOY_CHANGECOUNT end in _FAIL.
     */
    public final static String FI_DEPLOY_FIELDIDFIX = "VOLT_DEPLOY_FI_FIELDID_FAIL";
    public final static String FI_DEPLOY_STAGEIDFIX = "VOLT_DEPLOY_FI_STAGEID_FAIL";
    public final static String FI_DEPLOY_READERSAUTHORS = "VOLT_DEPLOY_FI_READERSAUTHORS_FAIL";
    public final static String FI_DEPLOY_DQLGEN = "VOLT_DEPLOY_FI_DQLGEN_FAIL";
    public final static String FI_DEPLOY_CHANGECOUNT = "VOLT_DEPLOY_FI_CHANGECOUNT";
    /**
     * The text 1, the same as VOLT_STAGE_DELETED_VALUE; as a String it equals only 1 itself, not
     * true or a number.
     */
    public final static String FI_TRUE = "1";
    
    // ======================== VoltConfig Constants =======================
    public final static String VCFG_DEF_CHANGE_PUSH_FIELD = "$DefaultValueForcedUpdateVer";
    
    /**
     * Same value as VOLTCONFIG_FORM_SETTING.
     */
    public final static String VCFG_FORM_NAME = "Setting";
    
    public final static String VCFG_F_SETTINGNAME = "settingName";

    public final static String VCFG_F_SETTINGDESC = "settingDescription";

    public final static String VCFG_F_SETTINGVAL = "settingValue";

    public final static String VCFG_F_PREVSETTINGVALS = "prevSettingValues";

    public final static String VCFG_F_SETTINGVER = "settingVer";

    public final static String VCFG_F_SETTINGRECALL = "settingRecalled";
    
    public final static String VCFG_F_SETTINGENABLED = "enabled";
    
    // ======================== History Constants ==========================
    public final static String VHST_DBPATH = "volt/VoltAppHistory.nsf";
    
    /**
     * History entries use form Entry in the database at VHST_DBPATH, the same path the history
     * create and update commands name.
     */
    public final static String VHST_FORM = "Entry";

    public final static String VHST_INDEX_BYDATE = "(indexByDate)";

    public final static String VHST_INDEX_BYAUTHOR = "(indexByAuthor)";

    public final static String VHST_FLD_APPID = "appId";

    public final static String VHST_FLD_HISTORYID = "historyId";

    public final static String VHST_FLD_CODE = "code";

    public final static String VHST_FLD_AUTHOR = "author";

    public final static String VHST_FLD_TYPE = "type";

    /**
     * Same value as VOLTCONFIG_SERVICE_DESC_FIELD.
     */
    public final static String VHST_FLD_DESC = "description";

    public final static String VHST_FLD_DATE = "date";

    public final static String VHST_FLD_FORM = "form";
        
    
    // ======================== Deployment Version Constants ================
    
    /** 
    * Variable used to disable transaction based logging during deployment
    **/
    public static final String DEPLOY_DISABLE_TXNS = "VOLT_DEPLOY_DISABLE_TXNS";
    
    /** 
     * Transaction log limit export variable
     **/
    public static final String NSF_TXN_LOCK_LIMIT = "MAX_LOCKS_EXP_TRANS";

    
    
    /** Profile document used to store deployment information
     **/     
    public static final String DEPLOYMENT_INFO_PROFILE_DOCNAME = "$VoltDeploymentInfo";
    
    public static final String DEPLOYMENT_103_DOCCHECK_FIELDNAME = "$Volt103DocCheck";
    
    // The latest deployment version
    public static final String DEPLOYMENT_LATEST_VERSION = "1.0.3";
    
    // Field storing the deployment version
    public static final String DEPLOYMENT_UPDATE_VERSION_FIELDNAME = "$VoltDeploymentVersion";
    
    // Failure code returned when an NSF API call runs out of resources
    public static final int NOTE_ERR_DQL_RESOURCES_EXCEEDED = 4854;
    
    // ====================================================================
    //                        END VOLT IMPL DEFINE
    // ====================================================================
    
    
    
}
