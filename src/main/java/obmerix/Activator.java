/*
 * Starts and stops the server bundle. When the OSGi framework calls start, it builds the
 * configuration object, the data models, the compiler, deployer and publisher, and the
 * service-integration layers, and wires them to one another through setters. It then publishes
 * REST providers, entry points and servlets. Most objects live only as locals in start and are
 * passed by reference. A few, such as the configuration, root model, MIME registry, compiler
 * service, locator, source service and reminder queue, are kept in static fields that other code
 * reads through the static getters. Entry-point services are attached through three helpers that
 * tag each one with an injection scope, a security level and a service name, and stop shuts down
 * the background services that start launches last.
 */
package obmerix;

import com.ibm.form.builder.events.EventManager;
import com.ibm.form.builder.generic.widget.GenericWidgetChoiceSlider;
import com.ibm.form.builder.generic.widget.GenericWidgetDataGrid;
import com.ibm.form.builder.generic.widget.GenericWidgetLine;
import com.ibm.form.builder.generic.widget.GenericWidgetNamePicker;
import com.ibm.form.builder.generic.widget.GenericWidgetRichTextArea;
import com.ibm.form.builder.generic.widget.GenericWidgetSlider;
import com.ibm.form.nitro.datastore.model.IDataStoreFactory;
import com.ibm.form.nitro.endpoints.BlockAnonEntryPoint;
import com.ibm.form.nitro.endpoints.EndpointService;
import com.ibm.form.nitro.endpoints.OpenEntryPoint;
import com.ibm.form.nitro.endpoints.RESTEntryPoint;
import com.ibm.form.nitro.endpoints.RedirectAnonToSecureEntryPoint;
import com.ibm.form.nitro.endpoints.admin.AdminEntryPoint;
import com.ibm.form.nitro.endpoints.anon.AnonEntryPoint;
import com.ibm.form.nitro.endpoints.anon.NotifyEntryPoint;
import com.ibm.form.nitro.endpoints.api.VoltApiEntryPoint;
import com.ibm.form.nitro.endpoints.content.ConfigurablePageContentInjector;
import com.ibm.form.nitro.endpoints.content.ContentEntryPoint;
import com.ibm.form.nitro.endpoints.content.ContentLoadEntryPoint;
import com.ibm.form.nitro.endpoints.content.PreviewContentEntryPoint;
import com.ibm.form.nitro.endpoints.credentials.BasicCredentialsProviderEntryPoint;
import com.ibm.form.nitro.endpoints.credentials.CredentialsEntryPoint;
import com.ibm.form.nitro.endpoints.customwidgets.CustomWidgetsEndpoint;
import com.ibm.form.nitro.endpoints.data.DataEntryPoint;
import com.ibm.form.nitro.endpoints.data.NitroErrorMessageWriter;
import com.ibm.form.nitro.endpoints.data.SanitizeEntryPoint;
import com.ibm.form.nitro.endpoints.landing.LandingEntryPoint;
import com.ibm.form.nitro.endpoints.launch.LaunchEntryPoint;
import com.ibm.form.nitro.endpoints.launch.PreviewLaunchEntryPoint;
import com.ibm.form.nitro.endpoints.login.LoginTimeoutEntryPoint;
import com.ibm.form.nitro.endpoints.notifications.NotificationsEntryPoint;
import com.ibm.form.nitro.endpoints.ping.PingEntryPoint;
import com.ibm.form.nitro.endpoints.print.PrintEntryPoint;
import com.ibm.form.nitro.endpoints.secure.IDEEntryPoint;
import com.ibm.form.nitro.endpoints.secure.SecureEntryPoint;
import com.ibm.form.nitro.endpoints.setup.SetupLogic;
import com.ibm.form.nitro.endpoints.spa.SPAEntryPoint;
import com.ibm.form.nitro.endpoints.spa.SPAPreviewEntryPoint;
import com.ibm.form.nitro.endpoints.status.StatusEntryPoint;
import com.ibm.form.nitro.endpoints.tasks.TasksEntryPoint;
import com.ibm.form.nitro.endpoints.theme.CustomThemeService;
import com.ibm.form.nitro.endpoints.user.UserEntryPoint;
import com.ibm.form.nitro.endpoints.viewdata.ViewChartsEntryPoint;
import com.ibm.form.nitro.endpoints.viewdata.ViewDataEntryPoint;
import com.ibm.form.nitro.generic.widget.GenericWidgetCatalog;
import com.ibm.form.nitro.mime.MimeTypeExtender;
import com.ibm.form.nitro.platform.AppACLCheckerImp;
import com.ibm.form.nitro.platform.NitroSecurityInjection;
import com.ibm.form.nitro.platform.NitroUserLookup;
import com.ibm.form.nitro.platform.ServletRegisterer;
import com.ibm.form.nitro.platform.StandardExceptionMapper;
import com.ibm.form.nitro.service.ApplicationHistoryService;
import com.ibm.form.nitro.service.IReminderAppRefreshQueue;
import com.ibm.form.nitro.service.application.files.local.LocalApplicationFilesService;
import com.ibm.form.nitro.service.application.view.ApplicationViewService;
import com.ibm.form.nitro.service.archive.ApplicationArchiveReader;
import com.ibm.form.nitro.service.archive.ApplicationArchiveService;
import com.ibm.form.nitro.service.archive.ApplicationArchiveWriter;
import com.ibm.form.nitro.service.archive.ApplicationImportService;
import com.ibm.form.nitro.service.archive.ApplicationUpgradeService;
import com.ibm.form.nitro.service.archive.UpgradeResultWriter;
import com.ibm.form.nitro.service.attachment.AttachmentService;
import com.ibm.form.nitro.service.compiler.ApplicationCompilerConfig;
import com.ibm.form.nitro.service.config.IReminderSettingsListener;
import com.ibm.form.nitro.service.config.IRemindersSettings;
import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.config.RemindersSettings;
import com.ibm.form.nitro.service.data.DataCRUDFactoryProvider;
import com.ibm.form.nitro.service.data.IDataCRUDFactory;
import com.ibm.form.nitro.service.dependency.ApplicationDependencyService;
import com.ibm.form.nitro.service.dependency.BasicDependencyService;
import com.ibm.form.nitro.service.deployer.ApplicationDeployerConfig;
import com.ibm.form.nitro.service.freedomconfig.FreedomConfig;
import com.ibm.form.nitro.service.inapp.InAppServiceCatalog;
import com.ibm.form.nitro.service.list.ApplicationToATOMEntryWriter;
import com.ibm.form.nitro.service.list.ApplicationToMapWriter;
import com.ibm.form.nitro.service.list.ManageService;
import com.ibm.form.nitro.service.members.MemberManagerProvider;
import com.ibm.form.nitro.service.members.MemberService;
import com.ibm.form.nitro.service.members.MemberWriter;
import com.ibm.form.nitro.service.members.MembersExternalResultSetWriter;
import com.ibm.form.nitro.service.model.IApplicationModel;
import com.ibm.form.nitro.service.model.IApplicationSourceService;
import com.ibm.form.nitro.service.model.ICurrentUserInfoProvider;
import com.ibm.form.nitro.service.model.IOrgModel;
import com.ibm.form.nitro.service.model.impl.ApplicationModelImpl;
import com.ibm.form.nitro.service.model.impl.ApplicationSourceService;
import com.ibm.form.nitro.service.model.impl.CurrentUserInfoProviderImpl;
import com.ibm.form.nitro.service.model.impl.OrgModelImpl;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.form.nitro.service.model.impl.UserModelImpl;
import com.ibm.form.nitro.service.model.members.IMemberManager;
import com.ibm.form.nitro.service.org.impl.CurrentOrgContextProvider;
import com.ibm.form.nitro.service.preview.ApplicationPreviewConfig;
import com.ibm.form.nitro.service.reminders.IReminderService;
import com.ibm.form.nitro.service.reminders.IReminderServiceListener;
import com.ibm.form.nitro.service.reminders.ReminderServiceProvider;
import com.ibm.form.nitro.service.reminders.impl.ReminderService;
import com.ibm.form.nitro.service.security.ICredentialsRetriever;
import com.ibm.form.nitro.service.services.IServiceCatalog;
import com.ibm.form.nitro.service.services.IServiceCatalogGroup;
import com.ibm.form.nitro.service.services.IServiceTransport;
import com.ibm.form.nitro.service.services.ServiceDescriptionBuilderUtils;
import com.ibm.form.nitro.service.services.example.CountriesByRegionServiceTransport;
import com.ibm.form.nitro.service.services.example.HTTPServiceTransport;
import com.ibm.form.nitro.service.services.executor.FreedomServiceInvocationService;
import com.ibm.form.nitro.service.services.factory.ServiceDescriptionBuilderFactory;
import com.ibm.form.nitro.service.services.generator.JSONServiceDescriptionGenerator;
import com.ibm.form.nitro.service.services.impl.BasicCredentialsProvider;
import com.ibm.form.nitro.service.services.impl.CatalogsService;
import com.ibm.form.nitro.service.services.impl.CookieCredentialsProvider;
import com.ibm.form.nitro.service.services.impl.FormulasService;
import com.ibm.form.nitro.service.services.impl.IServiceCatalogGroupFeedWriter;
import com.ibm.form.nitro.service.services.impl.IServiceDescriptionFeedWriter;
import com.ibm.form.nitro.service.services.impl.IServiceDescriptionWriter;
import com.ibm.form.nitro.service.services.impl.JSONMessageBodyReader;
import com.ibm.form.nitro.service.services.impl.JSONMessageBodyWriter;
import com.ibm.form.nitro.service.services.impl.ServiceCatalogGroupImpl;
import com.ibm.form.nitro.service.services.impl.ServiceDescriptionJsonWriter;
import com.ibm.form.nitro.service.services.impl.ServiceFileCatalog;
import com.ibm.form.nitro.service.services.impl.ServiceManagerImpl;
import com.ibm.form.nitro.service.services.impl.ServiceResultWriter;
import com.ibm.form.nitro.service.services.impl.ServicesService;
import com.ibm.form.nitro.service.services.impl.SimpleBearerTokenCredentialsProvider;
import com.ibm.form.nitro.service.services.impl.VMXF_CredentialsProvider;
import com.ibm.form.nitro.service.services.impl.directory.DirectoryServiceCatalog;
import com.ibm.form.nitro.service.services.impl.directory.DirectoryServiceTransport;
import com.ibm.form.nitro.service.services.impl.email.EmailServiceTransport;
import com.ibm.form.nitro.service.services.impl.link.LinkCatalogManager;
import com.ibm.form.nitro.service.services.impl.mapping.JSONValue;
import com.ibm.form.nitro.service.services.impl.mx.VMXF_IntegServicesCatalogManager;
import com.ibm.form.nitro.service.services.oauth.impl.ACGCredentialsProvider;
import com.ibm.form.nitro.service.services.oauth.impl.CCCredentialsProvider;
import com.ibm.form.nitro.service.services.oauth.impl.ROPCredentialsProvider;
import com.ibm.form.nitro.service.source.ISourceParser;
import com.ibm.form.nitro.service.source.impl.AppSourceUtil;
import com.ibm.form.nitro.service.stats.IAppStatsService;
import com.ibm.form.nitro.service.stats.impl.AppStatsService;
import com.ibm.form.nitro.service.storage.StorageFileFactory;
import com.ibm.form.nitro.service.tasks.ITasksService;
import com.ibm.form.nitro.service.tasks.impl.TasksService;
import com.ibm.form.nitro.service.tenancy.OrgPathProvider;
import com.ibm.form.nitro.service.tenancy.OrgProviderProvider;
import com.ibm.form.nitro.service.upgrade.ApplicationUpgrader;
import com.ibm.form.nitro.service.url.BundleKnownEndpoint;
import com.ibm.form.nitro.service.user.impl.CurrentUserContextProvider;
import com.ibm.form.nitro.service.validate.ValidateRequestReader;
import com.ibm.form.nitro.service.validate.ValidateResponseWriter;
import com.ibm.form.nitro.service.validate.ValidateService;
import com.ibm.form.nitro.service.validate.members.MemberValidateService;
import com.ibm.form.nitro.service.xml.DOMBuilderCache;
import com.ibm.form.nitro.services.docs.DocumentCatalog;
import com.ibm.form.nitro.services.docs.DocumentTransport;
import com.ibm.form.nitro.services.docs.group.DocsCatalogGroup;
import com.ibm.form.nitro.services.transport.app.NitroAppCatalog;
import com.ibm.form.nitro.services.transport.app.NitroAppTransport;
import com.ibm.form.nitro.servlet.ApplicationFilesServlet;
import com.ibm.form.nitro.servlet.ApplicationHistoryServlet;
import com.ibm.form.nitro.util.FakeComponentContext;
import com.ibm.form.nitro.util.thread.ThreadUtils;
import com.ibm.form.platform.cache.simplecache.SimpleCacheWrapper;
import com.ibm.form.platform.front.access.java2.PlatformJavaAccess;
import com.ibm.form.platform.impl.dispatcher.simple.SimpleDispatcher;
import com.ibm.form.platform.impl.front.internal.java.FrameworkJavaAccess;
import com.ibm.form.platform.impl.front.internal.servlet.SimplifiedJavaServletDispatcherRequestFactory;
import com.ibm.form.platform.service.common.util.EnvUtils;
import com.ibm.form.platform.service.dispatcher.RequestFactory;
import com.ibm.form.platform.service.dispatcher.UserLookup;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;
import com.ibm.form.platform.service.osgi.MimeTypeRegistryImpl;
import com.ibm.form.platform.service.rest.jaxrs.RESTSecurityInjection;
import com.ibm.form.platform.service.rest.jaxrs.impl.RESTApplicationImpl;
import com.ibm.freedom.service.AtomEntryReader;
import com.ibm.freedom.service.AtomEntryWriter;
import com.ibm.freedom.service.AtomFeedInfoWriter;
import com.ibm.freedom.service.AtomFeedOrEntryReader;
import com.ibm.freedom.service.AtomIteratorWriter;
import com.ibm.freedom.service.MultipartFileReader;
import com.ibm.freedom.service.application.ApplicationService;
import com.ibm.freedom.service.application.EntryAndApplicationReader;
import com.ibm.freedom.service.application.EntryAndApplicationWriter;
import com.ibm.freedom.service.application.FilterAndSortApplicationService;
import com.ibm.freedom.service.application.archive.exports.ExportService;
import com.ibm.freedom.service.application.generator.ApplicationPrintService;
import com.ibm.freedom.service.application.generator.GeneratorManager;
import com.ibm.freedom.service.application.generator.RuleJSONGenerator;
import com.ibm.freedom.service.data.connection.IFreedomConnectionFactory;
import com.ibm.freedom.service.documents.DocumentService;
import com.ibm.freedom.service.documents.FileArtifactWriter;
import com.ibm.freedom.service.documents.FolderArtifactWriter;
import com.ibm.freedom.service.publisher.ApplicationPublisherConfig;
import com.ibm.freedom.service.publisher.ApplicationPublisherService;
import com.ibm.freedom.service.source.SourceEntryPoint;
import com.ibm.freedom.service.storage.AppStatsTimerTask;
import com.ibm.freedom.service.storage.TemporaryStorageServiceConfig;
import com.ibm.freedom.service.storage.local.StorageService;
import com.ibm.freedom.service.storage.local.StorageServiceConfig;
import com.ibm.freedom.service.tags.OrganizationTagService;
import com.ibm.freedom.service.tags.TagWriter;
import com.ibm.freedom.service.workflow.IWorkflowControllerFactory;
import com.ibm.freedom.servlet.ConfigurationServlet;
import com.ibm.freedom.servlet.WebApplicationPublisherServlet;
import com.ibm.freedom.servlet.WebApplicationStatusService;
import com.ibm.freedom.servlet.services.WebBranchingWorkflowControllerFactory;
import com.ibm.javax.ws.rs.ext.ContextResolver;
import com.ibm.javax.ws.rs.ext.ExceptionMapper;
import com.ibm.javax.ws.rs.ext.MessageBodyReader;
import com.ibm.javax.ws.rs.ext.MessageBodyWriter;

import obmerix.impl.FakeDataModelGenerator;
import obmerix.impl.credentials.DominoCredentialsRetriever;
import obmerix.impl.credentials.VoltConfigCredentialsProvider;
import obmerix.impl.data.DDataCRUDFactoryImpl;
import obmerix.impl.datastore.DDataStoreFactory;
import obmerix.impl.endpoints.config.DConfigEntryPoint;
import obmerix.impl.endpoints.content.DPreviewContentEntryPoint;
import obmerix.impl.endpoints.dominoservice.DominoServiceEndpoint;
import obmerix.impl.endpoints.launch.DPreviewLaunchEntryPoint;
import obmerix.impl.endpoints.spa.DSPAPreviewEntryPoint;
import obmerix.impl.members.DMemberManager;
import obmerix.impl.nl.Messages;
import obmerix.impl.service.DApplicationCompilerService;
import obmerix.impl.service.DApplicationDeployerService;
import obmerix.impl.service.DApplicationHistoryService;
import obmerix.impl.service.DApplicationLocator;
import obmerix.impl.service.DApplicationService;
import obmerix.impl.service.DApplicationUpgradeService;
import obmerix.impl.service.DGsdManager;
import obmerix.impl.service.DReminderAppRefreshQueue;
import obmerix.impl.service.DSendMailService;
import obmerix.impl.service.DServiceCatalog;
import obmerix.impl.service.application.view.DApplicationViewService;
import obmerix.impl.service.preview.DApplicationPreviewConfig;
import obmerix.impl.service.preview.DApplicationPreviewService;
import obmerix.impl.service.publisher.DApplicationPublisherService;
import obmerix.impl.services.directory.DDirectoryServiceCatalog;
import obmerix.impl.services.directory.DDirectoryServiceTransport;
import obmerix.impl.services.dominoservice.DominoServiceDescriptionGenerator;
import obmerix.impl.services.dominoservice.DominoServiceTransport;
import obmerix.impl.storagefile.DStoreManager;
import obmerix.util.DConfigManager;
import obmerix.util.ServerUtils;

import groovy.lang.GroovyCodeSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.http.HttpService;

/**
 * Main Activator Volt Server
 */
public class Activator extends Plugin {

  /**
   * Set to false at the top of start and to true at the top of stop, and read through
   * isShuttingDown. Because it is static, it reflects the last lifecycle call made on any instance
   * of this class, not the state of one instance.
   */
  private static boolean                    isSystemShuttingDown              = false;
  private static Log                        sLog                              = LogFactory.getLog(Activator.class);

  /**
   * Created and initialised in start, then handed to nearly every service that needs MIME lookups.
   * It stays null until start reaches that point, so static readers must not use it during class
   * initialisation.
   */
  public static MimeTypeRegistryImpl        sMimeTypeRegistry;
  /**
   * Start configures it with the configuration, data-store factory, org model, application model,
   * user model, member manager provider and history service, and then activates it. The same
   * instance is later passed to the entry points, locator, catalogs, servlets and reminder-related
   * services.
   */
  public static RootModelImpl               sRootModel;
  /**
   * Assigned in initFSP and also published through PlatformJavaAccess.internalJavaAccess, so both
   * references point at the same object.
   */
  static FrameworkJavaAccess                sFSPJavaAccess;

  /**
   * This id and the two below are read by registerCustomServiceExtensions, which looks up
   * contributions from other plug-ins under them in the Eclipse extension registry.
   */
  private static final String               SERVICE_TRANSPORT_EXTENSION_POINT_ID       = "volt.serviceTransports";

  private static final String               SERVICE_CATALOG_EXTENSION_POINT_ID         = "volt.serviceCatalogs";

  /**
   * Groups under this id are loaded first, ahead of catalogs and transports, so a custom catalog
   * group exists before any custom catalog is loaded.
   */
  private static final String               SERVICE_CATALOG_GROUP_EXTENSION_POINT_ID   = "volt.serviceCatalogGroups";

  /**
   * Set near the top of start and cleared to null in stop. Start registers every REST provider and
   * entry point through this field rather than through the parameter, so the assignment must stay
   * ahead of the first registerService call.
   */
  private static BundleContext              sBundleContext;
  /**
   * Built and activated in start. getNitroConfig returns null before start, and stop does not
   * clear it afterwards.
   */
  private static NitroConfig                sNitroConfig;
  /**
   * Created with the instance. initReminderService casts it to ReminderService and to
   * IReminderSettingsListener, so an initializer of another IReminderService type would make start
   * fail with ClassCastException.
   */
  private IReminderService                  mReminderService                  = new ReminderService();

  /**
   * Created at class load, so getAppCompilerService never returns null. It has no configuration,
   * parser or generators until start calls its setters and activate.
   */
  private static DApplicationCompilerService       sAppCompilerService                = new DApplicationCompilerService();
  /**
   * Created at class load. Start gives it its description builder factory and adds it to the
   * general catalog group and the service manager.
   */
  private static DServiceCatalog                   sDServiceCatalog                   = new DServiceCatalog();

  /**
   * Stays null until start builds the locator. getApplicationLocator and initReminderService both
   * read it, so the reminder wiring must run after the assignment in start.
   */
  private static DApplicationLocator               sAppLocator                        = null;
  /**
   * Public and reassigned by start. It is handed to the compiler, deployer and workflow factory
   * before its own setters run, and it is configured and activated only after the publisher
   * service exists.
   */
  public static ApplicationSourceService    sAppSourceService;
  /**
   * Must also implement IReminderServiceListener, because initReminderService casts it to that
   * type when adding it as a listener of the reminder service.
   */
  private static IReminderAppRefreshQueue   sReminderAppRefreshQueue          = new DReminderAppRefreshQueue();

  /**
   * Start casts it back to AppStatsService to give it the data-store factory. The same instance is
   * then shared by the stats timer task and the admin entry point.
   */
  private static IAppStatsService           sAppStatsService                  = new AppStatsService();
  /**
   * Configured midway through start and activated with a null context as the very last step of
   * start.
   */
  private static AppStatsTimerTask          sAppStatsTimerTask                = new AppStatsTimerTask();

  static {
    // Runs when the class is initialised, before any call to start, and resolves both paths from
    // the JVM temporary directory property.
    final String tempDirName = System.getProperty("java.io.tmpdir");
    // Takes the temporary directory exactly as the system property gives it, without checking that
    // it exists.
    Activator.FAKE_BAKEND_DIR = new File(tempDirName);
    try {
      // The canonical path resolves relative segments and symbolic links, so a temporary directory
      // of /tmp without links gives /tmp/storageFileRoot. FAKE_BAKEND_DIR is read through its
      // qualified name because reading a later-declared static field by simple name inside an
      // initializer is an illegal forward reference in Java.
      Activator.FAKE_STORAGE_ROOT_PATH = new File(Activator.FAKE_BAKEND_DIR, "storageFileRoot").getCanonicalPath();
    } catch (IOException ex) {
      // Static initializers cannot throw checked exceptions, so the IOException is rewrapped as
      // unchecked. The JVM then reports ExceptionInInitializerError and the class cannot be used.
      throw new ServicesPlatformException(ex);
    }
  }

  /**
   * Declared without initializers, so the values assigned in the static block above survive.
   * Static initialisation runs in textual order, so an initializer here would overwrite those
   * values.
   */
  public static File          FAKE_BAKEND_DIR;
  public static String        FAKE_STORAGE_ROOT_PATH;

  /**
   * Construction follows dependencies: configuration, models, storage, compiler and deployer,
   * application services, REST providers, entry points, service catalogs, servlets and finally the
   * background services. Any exception escaping here aborts bundle start and leaves the statics
   * partly assigned.
   */
  @Override
  public void start(final BundleContext pBundleContext) throws Exception {
    // Reset first so that a restart after stop reports the system as running again.
    isSystemShuttingDown = false;
    // Runs before anything else, so a failing database check throws out of start before any object
    // is created or registered.
    DConfigManager.startupDatabaseCheck();
    sBundleContext = pBundleContext;
    
    // Reads the Bundle-Version manifest header and formats it into the localised start message. A
    // missing header yields null, which MessageFormat prints as the text null.
    final String message = MessageFormat.format(Messages.Activator_NON_CLF_BundleStart.toString(), 
        pBundleContext.getBundle().getHeaders().get(org.osgi.framework.Constants.BUNDLE_VERSION));
    sLog.info(message);
    
    // Runs before any compiler or Groovy-using service is created below, so they see the adjusted
    // code-source base.
    initGroovyOverride();
    
    // Only logged. No branch in start depends on this flag.
    final boolean isDev = EnvUtils.isRunningInDebugEnvironment();
    sLog.debug("EnvUtils.isRunningInDebugEnvironment() = " + isDev);
    
    // The environment variable wins over the system property, which is read only when the variable
    // is unset, empty or whitespace. For example, with VOLT_SERVER_URI unset and volt.serverURI
    // set to X, serverURI becomes X.
    String serverURI = System.getenv("VOLT_SERVER_URI");
    if( StringUtils.isBlank(serverURI) ) {
      serverURI = System.getProperty("volt.serverURI");
    }
    sLog.debug("Tentative serverURI setting: " + serverURI + " (This value may be superceded by the setting in VoltConfig.nsf)");
    
    Dictionary configProps = new Hashtable();
    // A blank URI is left out of the dictionary entirely instead of being stored as an empty
    // string.
    if( StringUtils.isNotBlank(serverURI) ) {
      configProps.put("serverURI", serverURI);
    }
    // These fixed settings are strings, not booleans, and reach the configuration in one updated
    // call below together with the server URI.
    configProps.put("disableUseTab", "true");
    configProps.put("blockAnonAccess", "disabled");
    configProps.put("applicationTagsSupported", "false");
    configProps.put("enableUsableAppTags", "false");
    configProps.put("flags", "_domino_");
        
    // One retriever instance is shared by the configuration and by five of the credentials
    // providers created later.
    final ICredentialsRetriever credentialsRetriever = new DominoCredentialsRetriever();
        
    // Reminder settings and the retriever are set before activate. initReminderService later reads
    // the same settings object back through getRemindersSettings.
    sNitroConfig = new NitroConfig();
    sNitroConfig.setRemindersSettings(new RemindersSettings());
    sNitroConfig.setCredentialsRetriever(credentialsRetriever);
    // Activated before updated. The whitelist flag added to configProps after this call still
    // reaches the configuration, because updated receives the whole dictionary.
    sNitroConfig.activate(new FakeComponentContext(pBundleContext));
    
    // Explicitly turn "off" the services whitelist feature
    configProps.put("servicesWhitelist.enabled", "false");
    // Branding is set on the activated configuration before updated runs, through the chained
    // setters' return values.
    sNitroConfig.getProductBranding().setModel("Domino").setName("Leap");
    // Applies every entry collected in configProps at once, including the whitelist flag added
    // after activate.
    sNitroConfig.updated(configProps);

    // Connection factory shared by the root model, locator, publisher service and files servlet.
    // getDbType returns a fixed type string, while getConnection throws NotImplementedException on
    // every call, so any consumer path that asks for a JDBC connection ends in that unchecked
    // exception.
    IFreedomConnectionFactory connFactory = new IFreedomConnectionFactory() {
      public String getDbType() {
        return "Domino";
      }

      public Connection getConnection() throws SQLException {
        throw new NotImplementedException();
      }
    };

    // One data-store factory backs the org model, root model, attachment service, tag service, app
    // stats service, admin entry point and reminder service.
    final IDataStoreFactory dataStoreFactory = new DDataStoreFactory();
              
    final IOrgModel orgModel = new OrgModelImpl();
    ((OrgModelImpl)orgModel).setModelFactory(dataStoreFactory);

    // Register MIME type mapper.
    sMimeTypeRegistry = new MimeTypeRegistryImpl();
    // The registry is initialised before the extender is attached and activated, and before it is
    // stored in the configuration or handed to any service.
    sMimeTypeRegistry.init();
    final MimeTypeExtender mimeTypeExtender = new MimeTypeExtender();
    mimeTypeExtender.setMimeTypeRegistry(sMimeTypeRegistry);
    mimeTypeExtender.activate();
    sNitroConfig.setMimeTypeRegistry(sMimeTypeRegistry);

    // Every setter runs before the activate call at the end of this block, and the history service
    // is set last. Moving activate earlier would activate the model without some of its
    // collaborators.
    sRootModel = new RootModelImpl();
    sRootModel.setNitroConfig(sNitroConfig);
    sRootModel.setModelFactory(dataStoreFactory);
    sRootModel.setOrgModel(orgModel);
    sRootModel.setConnectionFactory(connFactory);
    sRootModel.setMimeTypeRegistry(sMimeTypeRegistry);

    final IApplicationModel appModel = new ApplicationModelImpl();
    sRootModel.setApplicationModel(appModel);

    final UserModelImpl userModel = new UserModelImpl();
    userModel.setNitroConfig(sNitroConfig);
    sRootModel.setUserModel(userModel);

    // The member manager reaches other code only through the provider, which also carries the
    // configuration. The provider goes to the member service, the directory transports, the member
    // validate service and the integration catalog manager.
    final IMemberManager memberManager = new DMemberManager();

    final MemberManagerProvider memberManagerProvider = new MemberManagerProvider();
    memberManagerProvider.setNitroConfig(sNitroConfig);
    memberManagerProvider.setMemberManager(memberManager);
    sRootModel.setMemberManagerProvider(memberManagerProvider);

    // The same history instance later goes to the deployer, import, publisher, upgrade and
    // application services and to the history servlet.
    final ApplicationHistoryService appHistoryService = new DApplicationHistoryService();
    sRootModel.setApplicationHistoryService(appHistoryService);
    sRootModel.activate();

    // Installs a process-wide ThreadUtils implementation from this package, so any later
    // ThreadUtils call in the process goes through it.
    ThreadUtils.setImpl(new DThreadUtilsImpl());

    // Its activate call here is the only use of this cache in the method. The object is not passed
    // to anything else.
    final DOMBuilderCache domBuilderCache = new DOMBuilderCache();
    domBuilderCache.activate();

    // The store manager is shared by the storage file factory and the FreedomConfig created next,
    // so both go through the same manager.
    final DStoreManager storeManager = new DStoreManager();
    final StorageFileFactory storageFileFactory = new StorageFileFactory();
    storageFileFactory.setStoreManager(storeManager);
    // Activated only after the store manager is attached.
    storageFileFactory.activate(new FakeComponentContext(pBundleContext));

    final FreedomConfig freedomConfig = new FreedomConfig();
    freedomConfig.setStoreManager(storeManager);

    // Given the configuration, the org model and a path provider bound to the root model, but not
    // passed to any other object in this method.
    final OrgProviderProvider orgProviderProvider = new OrgProviderProvider();
    orgProviderProvider.setNitroConfig(sNitroConfig);
    orgProviderProvider.setOrgModel(orgModel);
    final OrgPathProvider orgPathProvider = new OrgPathProvider();
    orgPathProvider.setRootModel(sRootModel);
    orgProviderProvider.setOrgPathProvider(orgPathProvider);

    /*
     * Compiler and deployer
     */
    final ISourceParser sourceParser = AppSourceUtil.createSourceParser(sNitroConfig, pBundleContext);
    // The parser is built from the configuration and bundle context. It is then shared by the root
    // model, compiler, deployer, locator, upgrader, import, export, publisher, upgrade, archive
    // and application services and by the document transport and catalog.
    sRootModel.setSourceParser(sourceParser);

    // The compiler config is activated with its string properties first and only then given
    // FreedomConfig. The publisher config below does the opposite and sets its collaborators
    // before activate.
    final ApplicationCompilerConfig appCompilerConfig = new ApplicationCompilerConfig();
    final Dictionary<String, Object> appCompilerConfigProps = new Hashtable<String, Object>();
    // The compiler paths are relative names without leading slashes, unlike the slash-prefixed
    // paths of the publisher config.
    appCompilerConfigProps.put("applicationBase", "applications.compiled");
    appCompilerConfigProps.put("appDestDir", "applications");
    appCompilerConfigProps.put("groovyDestDir", "groovy");
    appCompilerConfigProps.put("environment", "desktop");

    appCompilerConfig.activate(new FakeComponentContext(pBundleContext, appCompilerConfigProps));
    appCompilerConfig.setFreedomConfig(freedomConfig);

    final ApplicationPublisherConfig appPublisherConfig = new ApplicationPublisherConfig();
    final Dictionary<String, Object> appPublisherConfigProps = new Hashtable<String, Object>();
    // The publisher paths begin with a slash and place scripts, flows and steps under WEB-INF.
    // handlerClass names a class by its fully qualified name as a plain string.
    appPublisherConfigProps.put("applicationBase", "/applications/");
    appPublisherConfigProps.put("handlerClass", "com.ibm.freedom.service.application.generator.DojoBasedApplications");
    appPublisherConfigProps.put("groovyDestDir", "/WEB-INF/scripts");
    appPublisherConfigProps.put("flowDestDir", "/WEB-INF/app/flows");
    appPublisherConfigProps.put("userStepDir", "/WEB-INF/steps");
    appPublisherConfig.setFreedomConfig(freedomConfig);
    appPublisherConfig.setStorageFileFactory(storageFileFactory);
    appPublisherConfig.activate(new FakeComponentContext(pBundleContext, appPublisherConfigProps));

    // Created here, later registered as the formulas endpoint, and then filled from the engine
    // bundle's property files by registerFormulas.
    final FormulasService formulasService = new FormulasService();

    // The service manager collects credentials providers, catalogs and transports throughout
    // start. The catalogs service and custom extensions are attached to it later.
    final ServiceManagerImpl serviceManager = new ServiceManagerImpl();

    // Eight credentials providers are added in this order: basic, cookie, the configuration-backed
    // one, ACG, CC and ROP from the oauth package, the bearer-token one, and
    // VMXF_CredentialsProvider.
    final BasicCredentialsProvider basicCredentialsProvider = new BasicCredentialsProvider(credentialsRetriever);
    serviceManager.addServiceCredentialsProvider(basicCredentialsProvider);

    final CookieCredentialsProvider cookieCredentialsProvider = new CookieCredentialsProvider();
    serviceManager.addServiceCredentialsProvider(cookieCredentialsProvider);

    final VoltConfigCredentialsProvider voltConfigCredentialsProvider = new VoltConfigCredentialsProvider();
    serviceManager.addServiceCredentialsProvider(voltConfigCredentialsProvider);

    final ACGCredentialsProvider acgCredentialsProvider = new ACGCredentialsProvider(credentialsRetriever);
    serviceManager.addServiceCredentialsProvider(acgCredentialsProvider);

    final CCCredentialsProvider ccCredentialsProvider = new CCCredentialsProvider(credentialsRetriever);
    serviceManager.addServiceCredentialsProvider(ccCredentialsProvider);

    final ROPCredentialsProvider ropCredentialsProvider = new ROPCredentialsProvider(credentialsRetriever);
    serviceManager.addServiceCredentialsProvider(ropCredentialsProvider);

    final SimpleBearerTokenCredentialsProvider simpleBearerCredentialsProvider = new SimpleBearerTokenCredentialsProvider(credentialsRetriever);
    serviceManager.addServiceCredentialsProvider(simpleBearerCredentialsProvider);

    // Unlike the retriever-based providers, this one takes the configuration through a setter and
    // gets no retriever.
    final VMXF_CredentialsProvider vmxfCredentialsProvider = new VMXF_CredentialsProvider();
    vmxfCredentialsProvider.setNitroConfig(sNitroConfig);
    serviceManager.addServiceCredentialsProvider(vmxfCredentialsProvider);

    serviceManager.setNitroConfig(sNitroConfig);

    // The endpoint service is shared by the compiler, print service, publisher and most content
    // entry points. registerBundleEndpoints adds bundle-backed endpoints to it near the end of
    // start.
    final EndpointService endpointService = new EndpointService();
    endpointService.setNitroConfig(sNitroConfig);

    // The basic dependency service is reached only through the application dependency service,
    // which the deployer and upgrader receive.
    final BasicDependencyService basicDependencyService = new BasicDependencyService();
    final ApplicationDependencyService appDependencyService = new ApplicationDependencyService();
    appDependencyService.setBasicDependencyService(basicDependencyService);

    // Six generic widgets are added before the catalog is given to the compiler and publisher and
    // registered as the widgets endpoint.
    final GenericWidgetCatalog genericWidgetCatalog = new GenericWidgetCatalog();
    final GenericWidgetLine lineWidget = new GenericWidgetLine();
    genericWidgetCatalog.addGenericWidget(lineWidget);
    final GenericWidgetSlider numericSliderWidget = new GenericWidgetSlider();
    genericWidgetCatalog.addGenericWidget(numericSliderWidget);
    final GenericWidgetChoiceSlider choiceSliderWidget = new GenericWidgetChoiceSlider();
    genericWidgetCatalog.addGenericWidget(choiceSliderWidget);
    final GenericWidgetNamePicker namePickerWidget = new GenericWidgetNamePicker();
    genericWidgetCatalog.addGenericWidget(namePickerWidget);
    final GenericWidgetDataGrid dataGridWidget = new GenericWidgetDataGrid();
    genericWidgetCatalog.addGenericWidget(dataGridWidget);
    final GenericWidgetRichTextArea richTextAreaWidget = new GenericWidgetRichTextArea();
    genericWidgetCatalog.addGenericWidget(richTextAreaWidget);

    // Gets one configurable page-content injector here and is then shared with the compiler,
    // publisher, entry points and bundle endpoints.
    final GeneratorManager generatorManager = new GeneratorManager();
    final ConfigurablePageContentInjector configuraablePageContentInjector = new ConfigurablePageContentInjector();
    configuraablePageContentInjector.setNitroConfig(sNitroConfig);
    generatorManager.addPageContentInjector(configuraablePageContentInjector);
    // Given to the compiler after its activate call, together with the data model generator.
    final RuleJSONGenerator ruleJSONGenerator = new RuleJSONGenerator();
    
    /*      -------------------
     *      D A T A     M O D E L
     *      -------------------
     *      A generator that looks at the application source and 
     *      generates the data model
     *      while only using the application source.
     */         
    final FakeDataModelGenerator fakeDataModelGenerator = new FakeDataModelGenerator();
    
    // One event manager serves as the event emitter for the compiler, deployer, locator, import,
    // data, application, archive and source components.
    final EventManager eventManager = new EventManager();

    // Created now so the compiler, deployer and workflow factory can hold it. It is configured and
    // activated only once the publisher service exists, since one of its setters takes that
    // service.
    sAppSourceService = new ApplicationSourceService();

    // Every collaborator except the data model generator, rule generator and source service is set
    // before activate. Those three are set right after it.
    sAppCompilerService.setNitroConfig(sNitroConfig);
    sAppCompilerService.setFormulaService(formulasService);
    sAppCompilerService.setCompilerConfig(appCompilerConfig);
    sAppCompilerService.setParser(sourceParser);
    sAppCompilerService.setServiceManager(serviceManager);
    sAppCompilerService.setEndpointService(endpointService);
    sAppCompilerService.setGeneratorManager(generatorManager);
    sAppCompilerService.setGenericWidgetCatalog(genericWidgetCatalog);
    sAppCompilerService.setEventEmitter(eventManager);
    sAppCompilerService.activate(new FakeComponentContext(pBundleContext));

    // Set FAKE generators
    sAppCompilerService.setDataModelGenerator(fakeDataModelGenerator);
    sAppCompilerService.setRuleJSONGenerator(ruleJSONGenerator);
    sAppCompilerService.setApplicationSourceService(sAppSourceService);


    // Activated with its properties and then given FreedomConfig, the same order as the compiler
    // config.
    final ApplicationDeployerConfig appDeployerConfig = new ApplicationDeployerConfig();
    final Dictionary<String, Object> appDeployerConfigProps = new Hashtable<String, Object>();
    appDeployerConfigProps.put("applicationBase", "applications");
    appDeployerConfigProps.put("groovyBase", "WEB-INF/scripts");
    appDeployerConfig.activate(new FakeComponentContext(pBundleContext, appDeployerConfigProps));
    appDeployerConfig.setFreedomConfig(freedomConfig);

    // Receives the already-activated compiler service. The deployer gets no activate call in this
    // method and is registered later as the deployed app service.
    final DApplicationDeployerService appDeployerService = new DApplicationDeployerService();
    appDeployerService.setCompilerService(sAppCompilerService);
    appDeployerService.setDeployerConfig(appDeployerConfig);
    appDeployerService.setEventEmitter(eventManager);
    appDeployerService.setParser(sourceParser);
    appDeployerService.setApplicationHistoryService(appHistoryService);
    appDeployerService.setApplicationDependencyService(appDependencyService);
    appDeployerService.setMimeTypeRegistry(sMimeTypeRegistry);
    appDeployerService.setApplicationSourceService(sAppSourceService);

    appPublisherConfig.setStorageFileFactory(storageFileFactory);

    // Start keeps the locator in sAppLocator as soon as it exists, before its setters run. The
    // locator gets the workflow factory and connection factory both through its constructor and
    // through setters.
    final IWorkflowControllerFactory workflowContollerFactory = new WebBranchingWorkflowControllerFactory();
    workflowContollerFactory.setApplicationSourceService(sAppSourceService);    
    final DApplicationLocator appHandlerLocator = new DApplicationLocator(workflowContollerFactory, connFactory);
    sAppLocator = appHandlerLocator;
    appHandlerLocator.setConfig(sNitroConfig);
    appHandlerLocator.setConnectionFactory(connFactory);
    appHandlerLocator.setEventEmitter(eventManager);
    appHandlerLocator.setRootModel(sRootModel);
    appHandlerLocator.setSourceParser(sourceParser);
    appHandlerLocator.setWorkflowControllerFactory(workflowContollerFactory);

    // The upload folder and timeout are passed as strings. This config is used only by the
    // configuration servlet.
    final TemporaryStorageServiceConfig tempStorageServiceConfig = new TemporaryStorageServiceConfig();
    final Dictionary<String, Object> tempStorageServiceConfigProps = new Hashtable<String, Object>();
    tempStorageServiceConfigProps.put("uploadFolder", "/freedom/tempUploadFolder");
    tempStorageServiceConfigProps.put("timeout", "172800");
    tempStorageServiceConfig.activate(new FakeComponentContext(pBundleContext, tempStorageServiceConfigProps));

    // The servlet gets its service invocation component much later, once the services service has
    // been built.
    final ConfigurationServlet configServlet = new ConfigurationServlet();
    configServlet.setApplicationHandlerLocator(appHandlerLocator);
    configServlet.setFreedomConfig(freedomConfig);
    configServlet.setTemporaryStorageServiceConfig(tempStorageServiceConfig);

    // mAllAppsAreUpToDate is a field written directly, not through a setter, and it is set before
    // any collaborator is attached.
    final ApplicationUpgrader appUpgrader = new ApplicationUpgrader();
    appUpgrader.mAllAppsAreUpToDate = true;
    appUpgrader.setApplicationDependencyService(appDependencyService);
    appUpgrader.setCompilerService(sAppCompilerService);
    appUpgrader.setDeployerConfig(appDeployerConfig);
    appUpgrader.setDeployerService(appDeployerService);
    appUpgrader.setParser(sourceParser);
    appUpgrader.setRootModel(sRootModel);

    // data access service
    final IDataCRUDFactory dataCRUDFactory = new DDataCRUDFactoryImpl();
    // The CRUD factory is activated through its provider. Neither object is passed to any other
    // service in this method.
    final DataCRUDFactoryProvider dataCRUDFactoryProvider = new DataCRUDFactoryProvider();
    dataCRUDFactoryProvider.setFactory(dataCRUDFactory);
    dataCRUDFactoryProvider.activate(new FakeComponentContext(pBundleContext));

    // The attachment service is shared by the import, export, upgrade and mail services, the data
    // entry point and the document transport.
    final AttachmentService attachmentService = new AttachmentService();
    attachmentService.setApplicationHandlerLocator(appHandlerLocator);
    attachmentService.setDeployerConfig(appDeployerConfig);
    attachmentService.setModelFactory(dataStoreFactory);
    attachmentService.setNitroConfig(sNitroConfig);
    attachmentService.setRootModel(sRootModel);

    final ApplicationPrintService appPrintService = new ApplicationPrintService();
    appPrintService.setCompilerService(sAppCompilerService);
    appPrintService.setEndpointService(endpointService);

    // The ACL checker is shared by the import and upgrade services and the servlet registerer.
    final AppACLCheckerImp appACLChecker = new AppACLCheckerImp();
    appACLChecker.setRootModel(sRootModel);
    appACLChecker.setApplicationHandlerLocator(appHandlerLocator);
    
    // Configured with a base URI and the MIME registry, then given to the import and upgrade
    // services. It gets no activate call here.
    final StorageServiceConfig storageServiceConfig = new StorageServiceConfig();
    storageServiceConfig.setServiceBaseURI("/run/service/StorageService");
    final StorageService storageService = new StorageService();
    storageService.setMimeTypeRegistry(sMimeTypeRegistry);
    storageService.setStorageServiceConfig(storageServiceConfig);

    final ApplicationImportService appImportService = new ApplicationImportService();
    appImportService.setApplicationACLChecker(appACLChecker);
    appImportService.setApplicationHistoryService(appHistoryService);
    appImportService.setAttachmentService(attachmentService);
    appImportService.setCompilerService(sAppCompilerService);
    appImportService.setDeployerService(appDeployerService);
    appImportService.setEventEmitter(eventManager);
    appImportService.setMimeTypeRegistry(sMimeTypeRegistry);
    appImportService.setNitroConfig(sNitroConfig);
    appImportService.setParser(sourceParser);
    appImportService.setServiceManager(serviceManager);
    appImportService.setStorageService(storageService);

    final ExportService exportService = new ExportService();
    exportService.setAttachmentService(attachmentService);
    exportService.setFreedomConfig(freedomConfig);
    exportService.setNitroConfig(sNitroConfig);
    exportService.setParser(sourceParser);

    // Activated after all its setters. The source service, in-app catalog and publisher servlet
    // all depend on this instance.
    final ApplicationPublisherService appPublisherService = new DApplicationPublisherService();
    appPublisherService.setApplicationHandlerLocator(appHandlerLocator);
    appPublisherService.setApplicationHistoryService(appHistoryService);
    appPublisherService.setCompilerService(sAppCompilerService);
    appPublisherService.setEndpointService(endpointService);
    appPublisherService.setFreedomConfig(freedomConfig);
    appPublisherService.setFreedomConnectionFactory(connFactory);
    appPublisherService.setGeneratorManager(generatorManager);
    appPublisherService.setGenericWidgetCatalog(genericWidgetCatalog);
    appPublisherService.setNitroConfig(sNitroConfig);
    appPublisherService.setParser(sourceParser);
    appPublisherService.setPublisherConfig(appPublisherConfig);
    appPublisherService.setServiceManager(serviceManager);
    appPublisherService.setApplicationSourceService(sAppSourceService);
    appPublisherService.activate(new FakeComponentContext(pBundleContext));

    // The source service's setup waits for the publisher service, and it is activated right after
    // these setters.
    sAppSourceService.setDeployerConfig(appDeployerConfig);
    sAppSourceService.setApplicationPublisherService(appPublisherService);
    sAppSourceService.setRootModel(sRootModel);
    sAppSourceService.setNitroConfig(sNitroConfig);
    sAppSourceService.activate(new FakeComponentContext(pBundleContext));

    final ApplicationUpgradeService appUpgradeService = new DApplicationUpgradeService();
    appUpgradeService.setApplicationACLChecker(appACLChecker);
    appUpgradeService.setApplicationHistoryService(appHistoryService);
    appUpgradeService.setAttachmentService(attachmentService);
    appUpgradeService.setCompilerService(sAppCompilerService);
    appUpgradeService.setDeployerService(appDeployerService);
    appUpgradeService.setMimeTypeRegistry(sMimeTypeRegistry);
    appUpgradeService.setNitroConfig(sNitroConfig);
    appUpgradeService.setParser(sourceParser);
    appUpgradeService.setServiceManager(serviceManager);
    appUpgradeService.setStorageService(storageService);

    // Initialised here, then both registered as the email endpoint and passed to the email
    // transport.
    final DSendMailService sendMailService = new DSendMailService();
    sendMailService.setNitroConfig(sNitroConfig);
    sendMailService.setAttachmentService(attachmentService);
    sendMailService.init();
   
    /**
     * REST application and endpoint resources. 
     */
    final RESTApplicationImpl restApp = new RESTApplicationImpl();
    // The setup logic is told to skip its first-entry handling before it is attached to the REST
    // entry point.
    final RESTEntryPoint restEntryPoint = new RESTEntryPoint();
    final SetupLogic setupLogic = new SetupLogic();
    
    /**
     * We skip logic which manages first time entry into Nitro server
     */
    setupLogic.skipEntryPoint();
    restEntryPoint.setSetupLogic( setupLogic );
    restEntryPoint.setRESTApplication(restApp);

    // The dispatcher is wired to the REST entry point before the REST application is activated and
    // before any provider or entry point is registered with the bundle context.
    initFSP(pBundleContext, restEntryPoint);

    // Use bundle context to initialize bundles / services!
    restApp.activate(new FakeComponentContext(pBundleContext));

    // Two caches with the same cleanup interval that differ only in name. Each is configured
    // through updated before it is attached to the REST application.
    final SimpleCacheWrapper sharedCache = new SimpleCacheWrapper();
    final Dictionary sharedCacheProps = new Hashtable();
    sharedCacheProps.put("name", "ibm.fsp.rest.SharedCache");
    sharedCacheProps.put("cleanupInterval", "3600");
    sharedCache.updated(sharedCacheProps);
    restApp.setSharedCache(sharedCache);

    final SimpleCacheWrapper userCache = new SimpleCacheWrapper();
    final Dictionary userCacheProps = new Hashtable();
    userCacheProps.put("name", "ibm.fsp.rest.UserCache");
    userCacheProps.put("cleanupInterval", "3600");
    userCache.updated(userCacheProps);
    restApp.setUserCache(userCache);

    // Security injection and user lookup are registered with empty property tables, so unlike the
    // providers below they carry no REST root flag.
    final NitroSecurityInjection securityInjection = new NitroSecurityInjection();
    securityInjection.setUserModel(userModel);
    sBundleContext.registerService(RESTSecurityInjection.class, securityInjection, new Hashtable());

    final NitroUserLookup userLookup = new NitroUserLookup();
    sBundleContext.registerService(UserLookup.class, userLookup, new Hashtable());

    /**
     * Register JAX-RS providers with Bundle Context.
     */    
    final Dictionary<String,String> rootServiceProps = new Hashtable<String, String>();
    // added to indicate that this is a REST root service
    rootServiceProps.put("ibm.REST.root", "true");
    
    // Every provider and entry point from here on is registered with this same rootServiceProps
    // dictionary object.
    final StandardExceptionMapper exceptionMapper = new StandardExceptionMapper();
    exceptionMapper.setNitroConfig( sNitroConfig );
    sBundleContext.registerService(ExceptionMapper.class,  exceptionMapper, rootServiceProps);
    
    // Two context resolvers, one for the current org and one for the current user, are registered
    // under the same interface.
    final CurrentOrgContextProvider orgContextProvider = new CurrentOrgContextProvider();
    sBundleContext.registerService(ContextResolver.class, orgContextProvider, rootServiceProps);
    
    final CurrentUserContextProvider userContextProvider = new CurrentUserContextProvider();
    sBundleContext.registerService(ContextResolver.class, userContextProvider, rootServiceProps);

    // Twenty-one MessageBodyWriter services are registered from here through the JSON writer, each
    // as its own registration.
    final NitroErrorMessageWriter errorWriter = new NitroErrorMessageWriter();
    sBundleContext.registerService(MessageBodyWriter.class, errorWriter, rootServiceProps); 

    final TagWriter tagWriter = new TagWriter();
    sBundleContext.registerService(MessageBodyWriter.class, tagWriter, rootServiceProps);
    
    final AtomFeedInfoWriter atomFeedInfoWriter = new AtomFeedInfoWriter();
    // Only the feed-info and application-entry writers receive the configuration, and the
    // application-entry writer also needs the source parser.
    atomFeedInfoWriter.setNitroConfig(sNitroConfig);
    sBundleContext.registerService(MessageBodyWriter.class, atomFeedInfoWriter, rootServiceProps);

    final ApplicationToMapWriter appToMapWriter = new ApplicationToMapWriter();
    sBundleContext.registerService(MessageBodyWriter.class, appToMapWriter, rootServiceProps);

    final AtomIteratorWriter atomIteratorWriter = new AtomIteratorWriter();
    sBundleContext.registerService(MessageBodyWriter.class, atomIteratorWriter, rootServiceProps);

    final ApplicationToATOMEntryWriter appAtomEntryWriter = new ApplicationToATOMEntryWriter();
    appAtomEntryWriter.setNitroConfig(sNitroConfig);
    appAtomEntryWriter.setParser(sourceParser);
    sBundleContext.registerService(MessageBodyWriter.class, appAtomEntryWriter, rootServiceProps);

    final EntryAndApplicationWriter entryAndApplicationWriter = new EntryAndApplicationWriter();
    sBundleContext.registerService(MessageBodyWriter.class, entryAndApplicationWriter, rootServiceProps);

    final AtomEntryWriter atomEntryWriter = new AtomEntryWriter();
    sBundleContext.registerService(MessageBodyWriter.class, atomEntryWriter, rootServiceProps);

    final ApplicationArchiveWriter appArchiveWriter = new ApplicationArchiveWriter();
    sBundleContext.registerService(MessageBodyWriter.class, appArchiveWriter, rootServiceProps);

    final MembersExternalResultSetWriter membersWriter = new MembersExternalResultSetWriter();
    sBundleContext.registerService(MessageBodyWriter.class, membersWriter, rootServiceProps);

    final MemberWriter memberWriter = new MemberWriter();
    sBundleContext.registerService(MessageBodyWriter.class, memberWriter, rootServiceProps);

    final ValidateResponseWriter validateResponseWriter = new ValidateResponseWriter();
    sBundleContext.registerService(MessageBodyWriter.class, validateResponseWriter, rootServiceProps);

    final UpgradeResultWriter upgradeResultWriter = new UpgradeResultWriter();
    sBundleContext.registerService(MessageBodyWriter.class, upgradeResultWriter, rootServiceProps);

    final FolderArtifactWriter folderArtifactWriter = new FolderArtifactWriter();
    sBundleContext.registerService(MessageBodyWriter.class, folderArtifactWriter, rootServiceProps);

    final FileArtifactWriter fileArtifactWriter = new FileArtifactWriter();
    sBundleContext.registerService(MessageBodyWriter.class, fileArtifactWriter, rootServiceProps);

    // These four feed and description writers and the result writer are created inline because
    // nothing else refers to them.
    sBundleContext.registerService(MessageBodyWriter.class, new IServiceCatalogGroupFeedWriter(), rootServiceProps);
    sBundleContext.registerService(MessageBodyWriter.class, new IServiceDescriptionFeedWriter(), rootServiceProps);
    sBundleContext.registerService(MessageBodyWriter.class, new IServiceDescriptionWriter(), rootServiceProps);
    sBundleContext.registerService(MessageBodyWriter.class, new ServiceDescriptionJsonWriter(), rootServiceProps);

    sBundleContext.registerService(MessageBodyWriter.class, new ServiceResultWriter(), rootServiceProps);

    final JSONMessageBodyWriter jsonWriter = new JSONMessageBodyWriter();
    sBundleContext.registerService(MessageBodyWriter.class, jsonWriter, rootServiceProps);

    // Seven MessageBodyReader services follow. Only the entry-and-application reader needs the
    // parser, and only the multipart reader needs the MIME registry.
    final EntryAndApplicationReader entryAndAppReader = new EntryAndApplicationReader();
    entryAndAppReader.setParser(sourceParser);
    sBundleContext.registerService(MessageBodyReader.class, entryAndAppReader, rootServiceProps);

    final AtomEntryReader entryReader = new AtomEntryReader();
    sBundleContext.registerService(MessageBodyReader.class, entryReader, rootServiceProps);

    final AtomFeedOrEntryReader feedOrEntryReader = new AtomFeedOrEntryReader();
    sBundleContext.registerService(MessageBodyReader.class, feedOrEntryReader, rootServiceProps);

    final ApplicationArchiveReader appArchiveReader = new ApplicationArchiveReader();
    sBundleContext.registerService(MessageBodyReader.class, appArchiveReader, rootServiceProps);

    final ValidateRequestReader validateRequestReader = new ValidateRequestReader();  
    sBundleContext.registerService(MessageBodyReader.class, validateRequestReader, rootServiceProps);
    
    final JSONMessageBodyReader jsonReader = new JSONMessageBodyReader();  
    sBundleContext.registerService(MessageBodyReader.class, jsonReader, rootServiceProps);
    
    final MultipartFileReader multipartFileReader = new MultipartFileReader();
    multipartFileReader.setMimeTypeRegistry( sMimeTypeRegistry );
    sBundleContext.registerService(MessageBodyReader.class, multipartFileReader, rootServiceProps);

    // Entry points registered under Object with the root flag are the top-level resources.
    // Services added later through addService are attached beneath them.
    final VoltApiEntryPoint apiEntryPoint = new VoltApiEntryPoint();
    apiEntryPoint.setNitroConfig(sNitroConfig);
    apiEntryPoint.setEndpointService(endpointService);
    
    sBundleContext.registerService(Object.class, apiEntryPoint, rootServiceProps);
    
    // The secure and anon entry points are registered here, but they keep receiving sub-services
    // through registerOrgService for the rest of start.
    final SecureEntryPoint secureEntryPoint = new SecureEntryPoint();
    secureEntryPoint.setRootModel(sRootModel);    
    sBundleContext.registerService(Object.class, secureEntryPoint, rootServiceProps);

    final AnonEntryPoint anonEntryPoint = new AnonEntryPoint();
    anonEntryPoint.setNitroConfig(sNitroConfig);
    anonEntryPoint.setRootModel(sRootModel);
    sBundleContext.registerService(Object.class, anonEntryPoint, rootServiceProps);

    final OpenEntryPoint openEntryPoint = new OpenEntryPoint();
    openEntryPoint.setEndpointService( endpointService );
    openEntryPoint.setMIMETypeRegistry( sMimeTypeRegistry );
    sBundleContext.registerService(Object.class, openEntryPoint, rootServiceProps);
    
    final LandingEntryPoint landingEntryPoint = new LandingEntryPoint();
    landingEntryPoint.setAppLocator(appHandlerLocator);
    landingEntryPoint.setDeployerConfig( appDeployerConfig );
    landingEntryPoint.setNitroConfig(sNitroConfig);
    landingEntryPoint.setRootModel( sRootModel );
    sBundleContext.registerService(Object.class, landingEntryPoint, rootServiceProps);   
    
    final PingEntryPoint pingEntryPoint = new PingEntryPoint();
    // add the service to anonymous and secure entry
    registerOrgService(secureEntryPoint, anonEntryPoint, pingEntryPoint, "ping", "all");

    final CustomWidgetsEndpoint customWidgetsEndpoint = new CustomWidgetsEndpoint();
    customWidgetsEndpoint.setMimeTypeRegistry( sMimeTypeRegistry );
    sBundleContext.registerService(Object.class, customWidgetsEndpoint, rootServiceProps);

    // Registered on the secure entry point before activate. The content entry point below is
    // activated before it is registered.
    final IDEEntryPoint ideEntryPoint = new IDEEntryPoint();
    ideEntryPoint.setApplicationUpgrader(appUpgrader);
    ideEntryPoint.setCompilerService(sAppCompilerService);
    ideEntryPoint.setEndpointService(endpointService);
    ideEntryPoint.setGeneratorManager(generatorManager);
    ideEntryPoint.setMIMETypeRegistry(sMimeTypeRegistry);
    ideEntryPoint.setNitroConfig(sNitroConfig);
    registerOrgSecureService( secureEntryPoint, ideEntryPoint, "ide");
    ideEntryPoint.activate(new FakeComponentContext(pBundleContext));

    final ApplicationViewService appViewService = new DApplicationViewService();
    appViewService.setFreedomConfig(freedomConfig);

    // The local files service is shared by the application service, the document transport and the
    // document catalog.
    final LocalApplicationFilesService appFilesService = new LocalApplicationFilesService();
    appFilesService.setMimeTypeRegistry(sMimeTypeRegistry);
    appFilesService.setNitroConfig(sNitroConfig);
    appFilesService.setRootModel(sRootModel);

    final FilterAndSortApplicationService appFilterAndSortService = new FilterAndSortApplicationService();

    // The preview config is activated with a previewBase property and then attached to the preview
    // service, which only the application service uses.
    final DApplicationPreviewService appPreviewService = new DApplicationPreviewService();
    final ApplicationPreviewConfig appPreviewConfig = new DApplicationPreviewConfig();
    appPreviewConfig.setFreedomConfig(freedomConfig);
    final Dictionary<String, Object> appPreviewConfigProps = new Hashtable<String, Object>();
    appPreviewConfigProps.put("previewBase", "applications");
    appPreviewConfig.activate(new FakeComponentContext(pBundleContext, appPreviewConfigProps));
    appPreviewService.setApplicationPreviewConfig(appPreviewConfig);

    // This filter-and-sort instance is also given to the application service below.
    final ManageService appManageService = new ManageService();
    appManageService.setFilterAndSortApplicationService(appFilterAndSortService);
    registerOrgSecureService(secureEntryPoint, appManageService, "myapps");

    // The parent of every app-scoped service added later through registerAppService. It is itself
    // an org service on both entry points.
    final DApplicationService appService = new DApplicationService();

    appService.setApplicationFilesService(appFilesService);
    appService.setApplicationImportService(appImportService);
    appService.setApplicationUpgrader(appUpgrader);
    appService.setApplicationViewService(appViewService);
    appService.setEventEmitter(eventManager);
    appService.setFilterAndSortApplicationService(appFilterAndSortService);
    appService.setHistoryService(appHistoryService);
    appService.setNitroConfig(sNitroConfig);
    appService.setParser(sourceParser);
    appService.setPreviewService(appPreviewService);

    // Level all puts the application service on both the secure and the anon entry point.
    registerOrgService(secureEntryPoint, anonEntryPoint, appService, "app", "all");

    // allows generic tag functionality
    final OrganizationTagService orgTagService = new OrganizationTagService();
    orgTagService.setModelFactory(dataStoreFactory);
    registerOrgSecureService(secureEntryPoint, orgTagService, "tags");

    final CustomThemeService customThemeService = new CustomThemeService();
    customThemeService.setNitroConfig(sNitroConfig);
    customThemeService.setMimeTypeRegistry(sMimeTypeRegistry);
    registerOrgSecureService(secureEntryPoint, customThemeService, "customTheme");

    final ICurrentUserInfoProvider currentUserInfoProvider = new CurrentUserInfoProviderImpl();
    final UserEntryPoint userEntryPoint = new UserEntryPoint();
    userEntryPoint.setCurrentUserInfoProvider(currentUserInfoProvider);
    userEntryPoint.setNitroConfig(sNitroConfig);
    registerOrgService(secureEntryPoint, anonEntryPoint, userEntryPoint, "user", "all");

    // Registered first as an org service, then given its own basic sub-service below.
    final CredentialsEntryPoint credentialsEntryPoint = new CredentialsEntryPoint();
    registerOrgService(secureEntryPoint, anonEntryPoint, credentialsEntryPoint, "credentials", "all");

    final BasicCredentialsProviderEntryPoint basicCredentialsProviderEntryPoint = new BasicCredentialsProviderEntryPoint();
    basicCredentialsProviderEntryPoint.setEndpointService(endpointService);
    basicCredentialsProviderEntryPoint.setGeneratorManager(generatorManager);
    basicCredentialsProviderEntryPoint.setMIMETypeRegistry(sMimeTypeRegistry);
    basicCredentialsProviderEntryPoint.setNitroConfig(sNitroConfig);
    basicCredentialsProviderEntryPoint.activate(new FakeComponentContext(pBundleContext));
    // These properties are built by hand because the helpers only produce the org and app scopes.
    // Scope credentials makes the provider a sub-service of the credentials entry point.
    final Map<String, Object> basicCredentialsProviderEntryPointProps = new HashMap<String, Object>();
    basicCredentialsProviderEntryPointProps.put("nitro.service.injection", "credentials");
    basicCredentialsProviderEntryPointProps.put("nitro.security", "all");
    basicCredentialsProviderEntryPointProps.put("service.name", "basic");
    credentialsEntryPoint.addService(basicCredentialsProviderEntryPoint, basicCredentialsProviderEntryPointProps);

    final NotificationsEntryPoint notificationsEntryPoint = new NotificationsEntryPoint();
    notificationsEntryPoint.setNitroConfig(sNitroConfig);
    registerOrgService(secureEntryPoint, anonEntryPoint, notificationsEntryPoint, "notifications", "all");

    final NotifyEntryPoint notifyEntryPoint = new NotifyEntryPoint();
    notifyEntryPoint.setNitroConfig(sNitroConfig);
    notifyEntryPoint.setEndpointService(endpointService);
    notifyEntryPoint.setGeneratorManager(generatorManager);
    notifyEntryPoint.setMIMETypeRegistry(sMimeTypeRegistry);
    registerOrgService(secureEntryPoint, anonEntryPoint, notifyEntryPoint, "notify", "all");
    notifyEntryPoint.activate(new FakeComponentContext(pBundleContext));

    // Registered before registerFormulas loads the property files. Both calls act on the same
    // service object.
    registerOrgService( secureEntryPoint, anonEntryPoint, formulasService, "formulas", "all");
    registerFormulas(pBundleContext, formulasService);

    registerOrgSecureService( secureEntryPoint, genericWidgetCatalog, "widgets");

    final ContentEntryPoint contentEntryPoint = new ContentEntryPoint();
    contentEntryPoint.setApplicationUpgrader(appUpgrader);
    contentEntryPoint.setEndpointService(endpointService);
    contentEntryPoint.setGeneratorManager(generatorManager);
    contentEntryPoint.setMIMETypeRegistry(sMimeTypeRegistry);
    contentEntryPoint.setNitroConfig(sNitroConfig);
    contentEntryPoint.activate(new FakeComponentContext(pBundleContext));


    registerOrgService(secureEntryPoint, anonEntryPoint, contentEntryPoint, "content", "all");

    final DataEntryPoint dataEntryPoint = new DataEntryPoint();
    dataEntryPoint.setApplicationHandlerLocator(appHandlerLocator);
    dataEntryPoint.setAttachmentService(attachmentService);
    dataEntryPoint.setDeployerConfig(appDeployerConfig);
    dataEntryPoint.setEventEmitter(eventManager);
    dataEntryPoint.setNitroConfig(sNitroConfig);
    dataEntryPoint.setRootModel(sRootModel);
    registerOrgService(secureEntryPoint, anonEntryPoint, dataEntryPoint, "data", "all");

    final ITasksService tasksService = new TasksService();
    final TasksEntryPoint tasksEntryPoint = new TasksEntryPoint();
    tasksEntryPoint.setTasksService( tasksService );
    // Level secure adds the tasks endpoint only to the secure entry point, even though the anon
    // entry point is passed in.
    registerOrgService( secureEntryPoint, anonEntryPoint, tasksEntryPoint, "tasks", "secure");

    final SanitizeEntryPoint sanitizeEntryPoint = new SanitizeEntryPoint();
    sanitizeEntryPoint.setNitroConfig(sNitroConfig);
    registerOrgService(secureEntryPoint, anonEntryPoint, sanitizeEntryPoint, "sanitize", "all");    

    final DominoServiceEndpoint dominoEntryPoint = new DominoServiceEndpoint();
    registerOrgService(secureEntryPoint, anonEntryPoint, dominoEntryPoint, "dominoservice", "secure");

    final StatusEntryPoint appCRUDStatusEntryPoint = new StatusEntryPoint();
    appCRUDStatusEntryPoint.setApplicationHandlerLocator(appHandlerLocator);
    registerOrgService(secureEntryPoint, anonEntryPoint, appCRUDStatusEntryPoint, "status", "all");

    /*      ------------
     *               S E R V I C E S    
     *      ------------ */ 
    registerOrgSecureService( secureEntryPoint, sendMailService, "email");

    // Attached to the service manager before any group is added. Groups are then added to it step
    // by step for the rest of start.
    final CatalogsService catalogsService = new CatalogsService();
    catalogsService.setNitroConfig(sNitroConfig);
    serviceManager.setCatalogsService(catalogsService);

    // Groups are identified by an id and a message key. The nitroapps catalog below is activated
    // with a groupId equal to this id, and general is used the same way.
    final ServiceCatalogGroupImpl nitroAppsGroup = new ServiceCatalogGroupImpl("nitroapps", "GROUP_NON_CLF_APPLICATION");
    catalogsService.addServiceCatalogGroup(nitroAppsGroup);

    // No catalog is added to this group in this method.
    final IServiceCatalogGroup currentAppGroup = new ServiceCatalogGroupImpl("currentapp", "GROUP_NON_CLF_CURRENT");
    catalogsService.addServiceCatalogGroup(currentAppGroup);

    final ServiceDescriptionBuilderFactory serviceDescriptionBuilderFactory = new ServiceDescriptionBuilderFactory();
    // Assigns a static field, so every user of ServiceDescriptionBuilderUtils in the process sees
    // this factory.
    ServiceDescriptionBuilderUtils.sBuilderFactory = serviceDescriptionBuilderFactory;

    final DConfigEntryPoint configEntryPoint = new DConfigEntryPoint();
    configEntryPoint.setNitroConfig(sNitroConfig);
    configEntryPoint.setServiceDescriptionBuilderFactory(serviceDescriptionBuilderFactory);
    configEntryPoint.setServiceManager(serviceManager);
    registerOrgSecureService(secureEntryPoint, configEntryPoint, "config");

    // Used only by the link catalog manager.
    final DGsdManager sdManager = new DGsdManager();

    // Start creates four single-thread scheduled pools: one each for the link catalog manager, the
    // integration catalog manager, the file catalog and the app stats timer.
    final ScheduledExecutorService scheduledExecutorService_link = Executors.newScheduledThreadPool(1);
    final LinkCatalogManager linkCatalogManager = new LinkCatalogManager();
    linkCatalogManager.setCatalogsService(catalogsService);
    linkCatalogManager.setScheduledExecutorService(scheduledExecutorService_link);
    linkCatalogManager.setNitroConfig(sNitroConfig);
    linkCatalogManager.setCredentialsRetriever(credentialsRetriever);
    linkCatalogManager.setServiceManager(serviceManager);
    linkCatalogManager.setDGsdManager(sdManager);
    linkCatalogManager.setServiceDescriptionBuilderFactory(serviceDescriptionBuilderFactory);
    linkCatalogManager.activate(new FakeComponentContext(pBundleContext));

    final ScheduledExecutorService scheduledExecutorService_mx = Executors.newScheduledThreadPool(1);
    final VMXF_IntegServicesCatalogManager mxCatalogManager = new VMXF_IntegServicesCatalogManager();
    mxCatalogManager.setCatalogsService(catalogsService);
    mxCatalogManager.setScheduledExecutorService(scheduledExecutorService_mx);
    mxCatalogManager.setNitroConfig(sNitroConfig);
    mxCatalogManager.setServiceManager(serviceManager);
    mxCatalogManager.setMemberManagerProvider(memberManagerProvider);
    mxCatalogManager.activate(new FakeComponentContext(pBundleContext));

    // Added to its group before activate, activated with the matching groupId, and given its
    // builder factory afterwards. The transport that serves it uses the locator.
    final NitroAppCatalog nitroAppCatalog = new NitroAppCatalog();
    nitroAppsGroup.addServiceCatalog(nitroAppCatalog);
    nitroAppCatalog.setRootModel(sRootModel);
    final Dictionary<String, Object> nitroAppProps = new Hashtable<String, Object>();
    nitroAppProps.put("groupId", "nitroapps");
    nitroAppCatalog.activate(new FakeComponentContext(pBundleContext, nitroAppProps));
    nitroAppCatalog.setServiceDescriptionBuilderFactory(serviceDescriptionBuilderFactory);
    final NitroAppTransport nitroAppTransport = new NitroAppTransport();
    nitroAppTransport.setLocator(appHandlerLocator);
    // Group membership and service-manager registration are separate calls, and this catalog gets
    // both.
    serviceManager.addServiceCatalog(nitroAppCatalog);
    serviceManager.addServiceTransport(nitroAppTransport);

    // The document transport and catalog are added to the manager but join no group here. The docs
    // group is added separately as its own type.
    final DocumentTransport docTransport = new DocumentTransport();
    docTransport.setApplicationFilesService(appFilesService);
    docTransport.setAttachmentService(attachmentService);
    docTransport.setDeployerConfig(appDeployerConfig);
    docTransport.setNitroConfig(sNitroConfig);
    docTransport.setRootModel(sRootModel);
    docTransport.setSourceParser(sourceParser);
    serviceManager.addServiceTransport(docTransport);

    final DocumentCatalog docCatalog = new DocumentCatalog();
    docCatalog.setApplicationFilesService(appFilesService);
    docCatalog.setDeployerConfig(appDeployerConfig);
    docCatalog.setNitroConfig(sNitroConfig);
    docCatalog.setRootModel(sRootModel);
    docCatalog.setServiceDescriptionBuilderFactory(serviceDescriptionBuilderFactory);
    docCatalog.setSourceParser(sourceParser);
    serviceManager.addServiceCatalog(docCatalog);

    final DocsCatalogGroup docCatalogGroup = new DocsCatalogGroup();
    catalogsService.addServiceCatalogGroup( docCatalogGroup );     

    final ServiceCatalogGroupImpl generalServicesGroup = new ServiceCatalogGroupImpl("general", "GROUP_NON_CLF_GENERAL");
    catalogsService.addServiceCatalogGroup(generalServicesGroup);

    // This transport also acts as a catalog: it joins the general group and is registered with the
    // manager both as a catalog and as a transport.
    final EmailServiceTransport emailServiceTransport = new EmailServiceTransport();
    final Dictionary<String, Object> emailServiceProps = new Hashtable<String, Object>();
    emailServiceProps.put("groupId", "general");
    emailServiceTransport.activate(new FakeComponentContext(pBundleContext, emailServiceProps));
    emailServiceTransport.setServiceDescriptionBuilderFactory(serviceDescriptionBuilderFactory);
    emailServiceTransport.setSendMailService(sendMailService);
    emailServiceTransport.setNitroConfig(sNitroConfig);
    generalServicesGroup.addServiceCatalog(emailServiceTransport);
    serviceManager.addServiceCatalog(emailServiceTransport);
    serviceManager.addServiceTransport(emailServiceTransport);

    // Registered only as a transport, with no catalog or group.
    final DominoServiceTransport dominoDataTransport = new DominoServiceTransport();
    serviceManager.addServiceTransport(dominoDataTransport);
    
    final ServiceCatalogGroupImpl directoryServicesGroup = new ServiceCatalogGroupImpl(
      "dominoDirectory", "GROUP_NON_CLF_DIRECTORY");
    catalogsService.addServiceCatalogGroup(directoryServicesGroup);

    // Registered three ways like the email transport: in the general group, as a catalog and as a
    // transport.
    final CountriesByRegionServiceTransport countriesService = new CountriesByRegionServiceTransport();
    final Dictionary<String, Object> countriesServiceProps = new Hashtable<String, Object>();
    countriesServiceProps.put("groupId", "general");
    countriesService.activate(new FakeComponentContext(pBundleContext, countriesServiceProps));
    countriesService.setServiceDescriptionBuilderFactory(serviceDescriptionBuilderFactory);
    generalServicesGroup.addServiceCatalog(countriesService);

    serviceManager.addServiceCatalog(countriesService);
    serviceManager.addServiceTransport(countriesService);

    ((AppStatsService)sAppStatsService).setModelFactory(dataStoreFactory);
    
    // The timer task is only configured here. It is activated as the final step of start.
    final ScheduledExecutorService appStatsExecutorService = Executors.newScheduledThreadPool(1);
    sAppStatsTimerTask.setAppStatsService(sAppStatsService);
    sAppStatsTimerTask.setNitroConfig(sNitroConfig);
    sAppStatsTimerTask.setScheduledExecutorService(appStatsExecutorService);

    final HTTPServiceTransport httpTransport = new HTTPServiceTransport();
    httpTransport.setNitroConfig(sNitroConfig);
    httpTransport.setServiceDescriptionBuilderFactory(serviceDescriptionBuilderFactory);
    serviceManager.addServiceTransport(httpTransport);

    // A static setter, so this configuration is visible to every JSONValue use in the process.
    JSONValue.setNitroConfig(sNitroConfig);
    
    final DDirectoryServiceTransport dominoDirectoryTransport = new DDirectoryServiceTransport();
    dominoDirectoryTransport.setMemberManagerProvider(memberManagerProvider);
    serviceManager.addServiceTransport(dominoDirectoryTransport);

    final DDirectoryServiceCatalog dominoDirectoryCatalog = new DDirectoryServiceCatalog();
    dominoDirectoryCatalog.setServiceDescriptionBuilderFactory(serviceDescriptionBuilderFactory);
    // Descriptions are loaded before the catalog joins the directory group and the manager.
    dominoDirectoryCatalog.loadServiceDescriptions();
    directoryServicesGroup.addServiceCatalog(dominoDirectoryCatalog);
    serviceManager.addServiceCatalog(dominoDirectoryCatalog);

    final DirectoryServiceTransport generalDirectoryTransport = new DirectoryServiceTransport();
    generalDirectoryTransport.setMemberManagerProvider(memberManagerProvider);
    generalDirectoryTransport.setNitroConfig(sNitroConfig);
    serviceManager.addServiceTransport(generalDirectoryTransport);

    final DirectoryServiceCatalog generalDirectoryCatalog = new DirectoryServiceCatalog();
    generalDirectoryCatalog.setServiceDescriptionBuilderFactory(serviceDescriptionBuilderFactory);
    serviceManager.addServiceCatalog(generalDirectoryCatalog);

    // The static catalog created at class load gets its builder factory here and joins the general
    // group and the manager.
    sDServiceCatalog.setServiceDescriptionBuilderFactory(serviceDescriptionBuilderFactory);
    generalServicesGroup.addServiceCatalog(sDServiceCatalog);
    serviceManager.addServiceCatalog(sDServiceCatalog);
    
    /**
     * File based service catalog
     */
    final ServiceFileCatalog serviceFileCatalog = new ServiceFileCatalog();
    serviceFileCatalog.setFreedomConfig( freedomConfig );
    final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
    serviceFileCatalog.setScheduledExecutorService(scheduledExecutorService);
    serviceFileCatalog.setServiceDescriptionBuilderFactory( serviceDescriptionBuilderFactory );
    final Dictionary<String,Object> serviceFileCatalogProps = new Hashtable<String,Object>();
    serviceFileCatalogProps.put( "groupId", "general" );
    serviceFileCatalogProps.put( "fileExtensions", "xml" );
    serviceFileCatalog.activate(new FakeComponentContext(pBundleContext,serviceFileCatalogProps));
    serviceManager.addServiceCatalog(serviceFileCatalog);
    generalServicesGroup.addServiceCatalog(serviceFileCatalog);
    
    
    // Gets no activate call here. It relies on the publisher config and publisher service already
    // being set up.
    final InAppServiceCatalog inAppServiceCatalog = new InAppServiceCatalog();
    inAppServiceCatalog.setApplicationPublisherConfig(appPublisherConfig);
    inAppServiceCatalog.setApplicationPublisherService(appPublisherService);
    inAppServiceCatalog.setDeployerConfig(appDeployerConfig);
    inAppServiceCatalog.setRootModel(sRootModel);
    inAppServiceCatalog.setServiceDescriptionBuilderFactory(serviceDescriptionBuilderFactory);
    serviceManager.addServiceCatalog(inAppServiceCatalog);
    generalServicesGroup.addServiceCatalog(inAppServiceCatalog);

    // Registered after all built-in groups exist but before the custom extension groups are
    // loaded.
    registerOrgSecureService(secureEntryPoint, catalogsService, "catalogs");

    // Groups, catalogs and transports contributed by extensions are appended after the built-in
    // ones. A failure while loading them does not stop start.
    registerCustomServiceExtensions(serviceManager, catalogsService);

    final ServicesService servicesService = new ServicesService();
    servicesService.setNitroConfig(sNitroConfig);
    servicesService.setServiceManager(serviceManager);
    registerOrgService(secureEntryPoint, anonEntryPoint, servicesService, "services", "all");

    final DominoServiceDescriptionGenerator dominoServiceGenerator = new DominoServiceDescriptionGenerator();
    dominoServiceGenerator.setServiceDescriptionBuilderFactory(serviceDescriptionBuilderFactory);
    // Two description generators are added, the one from this package first and then the JSON one.
    servicesService.addServiceDescriptionGenerator(dominoServiceGenerator);

    servicesService.addServiceDescriptionGenerator(new JSONServiceDescriptionGenerator());

    final PreviewContentEntryPoint previewContentEntryPoint = new DPreviewContentEntryPoint();
    previewContentEntryPoint.setEndpointService(endpointService);
    previewContentEntryPoint.setGeneratorManager(generatorManager);
    previewContentEntryPoint.setMIMETypeRegistry(sMimeTypeRegistry);
    previewContentEntryPoint.setNitroConfig(sNitroConfig);
    registerOrgService(secureEntryPoint, anonEntryPoint, previewContentEntryPoint, "preview", "all");
    previewContentEntryPoint.activate(new FakeComponentContext(pBundleContext));

    // Registered on both entry points before its activate call.
    final MemberService memberService = new MemberService();
    memberService.setMemberManagerProvider(memberManagerProvider);
    memberService.setNitroConfig(sNitroConfig);

    registerOrgService(secureEntryPoint, anonEntryPoint, memberService, "members", "all");
    memberService.activate();

    final ValidateService validateService = new ValidateService();
    // The validate service gets its members sub-service later in start.
    registerOrgService(secureEntryPoint, anonEntryPoint, validateService, "validate", "all");

    final ContentLoadEntryPoint contentLoadEntryPoint = new ContentLoadEntryPoint();
    registerOrgService(secureEntryPoint, anonEntryPoint, contentLoadEntryPoint, "contentload", "all");

    final LoginTimeoutEntryPoint timeoutEntryPoint = new LoginTimeoutEntryPoint();
    timeoutEntryPoint.setApplicationUpgrader(appUpgrader);
    timeoutEntryPoint.setEndpointService(endpointService);
    timeoutEntryPoint.setGeneratorManager(generatorManager);
    timeoutEntryPoint.setMIMETypeRegistry(sMimeTypeRegistry);
    timeoutEntryPoint.setNitroConfig(sNitroConfig);
    registerOrgSecureService(secureEntryPoint, timeoutEntryPoint, "login");
    timeoutEntryPoint.activate(new FakeComponentContext(pBundleContext));

    // Completes the configuration servlet created earlier, which now reaches services through this
    // invocation component.
    final FreedomServiceInvocationService serviceInvocation = new FreedomServiceInvocationService();
    serviceInvocation.setNitroConfig(sNitroConfig);
    serviceInvocation.setServicesService(servicesService);
    configServlet.setFreedomServiceInvocationService(serviceInvocation);

    final RedirectAnonToSecureEntryPoint redirectAnonToSecureEntryPoint = new RedirectAnonToSecureEntryPoint();
    redirectAnonToSecureEntryPoint.setNitroConfig(sNitroConfig);
    // Level anon adds this endpoint, like the block endpoint below, only to the anon entry point
    // and leaves the secure one untouched.
    registerOrgService(secureEntryPoint, anonEntryPoint, redirectAnonToSecureEntryPoint, "redirect_anon_to_secure", "anon");

    final BlockAnonEntryPoint blockAnonEntryPoint = new BlockAnonEntryPoint();
    blockAnonEntryPoint.setNitroConfig(sNitroConfig);
    registerOrgService(secureEntryPoint, anonEntryPoint, blockAnonEntryPoint, "block_anon", "anon");

    final DocumentService documentService = new DocumentService();
    registerOrgSecureService(secureEntryPoint, documentService, "documents");

    final MemberValidateService memberValidateService = new MemberValidateService();
    memberValidateService.setMemberManagerProvider(memberManagerProvider);
    memberValidateService.setNitroConfig(sNitroConfig);

    final Map<String, Object> memberValidateServiceProps = new HashMap<String, Object>();
    memberValidateServiceProps.put("service.name", "members");
    // Only service.name is given here, with no injection or security entries, unlike the property
    // maps the helpers build.
    validateService.addService(memberValidateService, memberValidateServiceProps);

    
    // add the export service to the archive service.
    final ApplicationArchiveService appArchiveService = new ApplicationArchiveService();
    appArchiveService.setApplicationUpgrader(appUpgrader);
    appArchiveService.setEventEmitter(eventManager);
    appArchiveService.setExportService(exportService);
    appArchiveService.setNitroConfig(sNitroConfig);
    appArchiveService.setServiceManager(serviceManager);
    appArchiveService.setUpgradeService(appUpgradeService);
    appArchiveService.setSourceParser(sourceParser);
    // App-scoped levels: archive, source, deployed, compiled, view, preview_launch and
    // preview_main are secure, while results, launch, viewdata, main and print use all.
    registerAppService(appService, appArchiveService, "archive", "secure");
    
    // This local is a SourceEntryPoint, not the static sAppSourceService field.
    final SourceEntryPoint appSourceService = new SourceEntryPoint();
    appSourceService.setApplicationService(appService);
    appSourceService.setApplicationUpgrader(appUpgrader);
    appSourceService.setEventEmitter(eventManager);
    registerAppService(appService, appSourceService, "source", "secure");

    registerAppService(appService, appDeployerService, "deployed", "secure");
    // The static compiler service is exposed directly as an app service named compiled.
    registerAppService(appService, sAppCompilerService, "compiled", "secure");
    
    final ViewChartsEntryPoint viewChartsEntryPoint = new ViewChartsEntryPoint();
    viewChartsEntryPoint.setApplicationUpgrader(appUpgrader);
    viewChartsEntryPoint.setEndpointService(endpointService);
    viewChartsEntryPoint.setGeneratorManager(generatorManager);
    viewChartsEntryPoint.setMIMETypeRegistry(sMimeTypeRegistry);
    viewChartsEntryPoint.setNitroConfig(sNitroConfig);
    registerAppService(appService, viewChartsEntryPoint, "results", "all");
    viewChartsEntryPoint.activate(new FakeComponentContext(pBundleContext));

    registerAppService(appService, appViewService, "view", "secure");

    final LaunchEntryPoint launchEntryPoint = new LaunchEntryPoint();
    launchEntryPoint.setApplicationUpgrader(appUpgrader);
    launchEntryPoint.setAppLocator(appHandlerLocator);
    launchEntryPoint.setEndpointService(endpointService);
    launchEntryPoint.setGeneratorManager(generatorManager);
    launchEntryPoint.setMIMETypeRegistry(sMimeTypeRegistry);
    launchEntryPoint.setNitroConfig(sNitroConfig);
    launchEntryPoint.setRootModel( sRootModel );
    registerAppService(appService, launchEntryPoint, "launch", "all");
    launchEntryPoint.activate(new FakeComponentContext(pBundleContext));

    final ViewDataEntryPoint viewDataEntryPoint = new ViewDataEntryPoint();
    viewDataEntryPoint.setApplicationUpgrader(appUpgrader);
    viewDataEntryPoint.setEndpointService(endpointService);
    viewDataEntryPoint.setGeneratorManager(generatorManager);
    viewDataEntryPoint.setMIMETypeRegistry(sMimeTypeRegistry);
    viewDataEntryPoint.setNitroConfig(sNitroConfig);
    registerAppService(appService, viewDataEntryPoint, "viewdata", "all");
    viewDataEntryPoint.activate(new FakeComponentContext(pBundleContext));

    final SPAEntryPoint sPAEntryPoint = new SPAEntryPoint();
    sPAEntryPoint.setApplicationUpgrader(appUpgrader);
    sPAEntryPoint.setEndpointService(endpointService);
    sPAEntryPoint.setGeneratorManager(generatorManager);
    sPAEntryPoint.setMIMETypeRegistry(sMimeTypeRegistry);
    sPAEntryPoint.setNitroConfig(sNitroConfig);
    registerAppService(appService, sPAEntryPoint, "main", "all");
    sPAEntryPoint.activate(new FakeComponentContext(pBundleContext));

    final PreviewLaunchEntryPoint previewEntryPoint = new DPreviewLaunchEntryPoint();
    previewEntryPoint.setEndpointService(endpointService);
    previewEntryPoint.setGeneratorManager(generatorManager);
    previewEntryPoint.setMIMETypeRegistry(sMimeTypeRegistry);
    previewEntryPoint.setNitroConfig(sNitroConfig);
    registerAppService(appService, previewEntryPoint, "preview_launch", "secure");
    previewEntryPoint.activate(new FakeComponentContext(pBundleContext));

    /*
     * These are necessary to support Admin requests (for stats etc)
     */
    final AdminEntryPoint adminEntryPoint = new AdminEntryPoint();
    adminEntryPoint.setAppStatsService(sAppStatsService);
    adminEntryPoint.setEndpointService(endpointService);
    adminEntryPoint.setGeneratorManager(generatorManager);
    adminEntryPoint.setMIMETypeRegistry(sMimeTypeRegistry);
    adminEntryPoint.setModelFactory(dataStoreFactory);
    adminEntryPoint.setNitroConfig(sNitroConfig);
    adminEntryPoint.setRootModel(sRootModel);
    adminEntryPoint.setServiceManager(serviceManager);
    // Level secure, so only the secure entry point receives the admin endpoint.
    registerOrgService(secureEntryPoint, anonEntryPoint, adminEntryPoint, "admin", "secure");
    adminEntryPoint.activate(new FakeComponentContext(pBundleContext));

    final SPAPreviewEntryPoint sPAPreviewEntryPoint = new DSPAPreviewEntryPoint();
    sPAPreviewEntryPoint.setEndpointService(endpointService);
    sPAPreviewEntryPoint.setGeneratorManager(generatorManager);
    sPAPreviewEntryPoint.setMIMETypeRegistry(sMimeTypeRegistry);
    sPAPreviewEntryPoint.setNitroConfig(sNitroConfig);
    registerAppService(appService, sPAPreviewEntryPoint, "preview_main", "secure");
    sPAPreviewEntryPoint.activate(new FakeComponentContext(pBundleContext));

    final PrintEntryPoint printEntryPoint = new PrintEntryPoint();
    printEntryPoint.setApplicationHandlerLocator(appHandlerLocator);
    registerAppService(appService, printEntryPoint, "print", "all");

    // iterate through the list of osgi packages and create shared bundle
    // endpoints
    registerBundleEndpoints(pBundleContext, sNitroConfig, endpointService, generatorManager);

    // The first reference matching the pid filter is used. If none is registered,
    // iterator().next() throws NoSuchElementException and start fails, and any further match is
    // ignored.
    @SuppressWarnings("unchecked")
    // All services share the fsp http service here.
    final ServiceReference fspHttpServiceRef = sBundleContext.getServiceReferences(HttpService.class, "(service.pid=ibm.fsp.HttpService)").iterator().next();

    final HttpService httpService = (HttpService)sBundleContext.getService(fspHttpServiceRef);

    @SuppressWarnings("unchecked")
    final ServiceReference executorRef = sBundleContext.getServiceReference("java.util.concurrent.ExecutorService");

    // The executor is optional: when no such OSGi service exists, the registerer receives null.
    ExecutorService executorService = null;

    if(null!=executorRef) {
      executorService = (ExecutorService)sBundleContext.getService(executorRef);
    }

    // The registerer gets the bundle context parameter rather than sBundleContext. Both are the
    // same object during start.
    final ServletRegisterer servletRegisterer = new ServletRegisterer();
    servletRegisterer.setBundleContext(pBundleContext);
    servletRegisterer.setExecutorService(executorService);
    servletRegisterer.setHttpService(httpService);
    servletRegisterer.setApplicationACLChecker( appACLChecker );
    servletRegisterer.setRootModel( sRootModel );

    // Each servlet is registered with a path under /run/service and security level secure.
    final WebApplicationStatusService appStatusServlet = new WebApplicationStatusService();
    appStatusServlet.setRootModel( sRootModel );
    final Map<String, Object> appStatusServletProps = new HashMap<String, Object>();
    appStatusServletProps.put("path", "/run/service/ApplicationStatusService");
    appStatusServletProps.put( "nitro.security", "secure");
    servletRegisterer.addServlet(appStatusServlet, appStatusServletProps);

    final ApplicationFilesServlet appFilesServlet = new ApplicationFilesServlet();
    appFilesServlet.setConnectionFactory(connFactory);
    appFilesServlet.setMimeTypeRegistry(sMimeTypeRegistry);
    appFilesServlet.setNitroConfig(sNitroConfig);

    // The files servlet is initialised before it is registered, as is the history servlet. The
    // status and publisher servlets get no init call here.
    appFilesServlet.init();

    final Map<String, Object> appFilesServletProps = new HashMap<String, Object>();
    appFilesServletProps.put("path", "/run/service/ApplicationFilesService");
    appFilesServletProps.put( "nitro.security", "secure");
    servletRegisterer.addServlet(appFilesServlet, appFilesServletProps);

    final WebApplicationPublisherServlet appPublisherServlet = new WebApplicationPublisherServlet();
    final Map<String, Object> appPublisherServletProps = new HashMap<String, Object>();
    appPublisherServletProps.put("path", "/run/service/ApplicationPublisherService");
    appPublisherServletProps.put( "nitro.security", "secure");
    appPublisherServlet.setWrappedService(appPublisherService);
    servletRegisterer.addServlet(appPublisherServlet, appPublisherServletProps);
    
    final ApplicationHistoryServlet appHistoryServlet = new ApplicationHistoryServlet();
    appHistoryServlet.setApplicationHistoryService(appHistoryService);
    appHistoryServlet.init();


    final Map<String, Object> appHistoryServletProps = new HashMap<String, Object>();
    appHistoryServletProps.put("path", "/run/service/ApplicationHistoryService");
    appHistoryServletProps.put( "nitro.security", "secure");
    servletRegisterer.addServlet(appHistoryServlet, appHistoryServletProps);
    
    // Runs after all models and the locator exist, because it reads sAppSourceService and
    // sAppLocator.
    initReminderService(pBundleContext, sNitroConfig, dataStoreFactory);

    // Start the services.
    DConfigManager.start();
    // Start finishes in this order: configuration manager, plugin superclass, reminder service,
    // refresh queue, stats timer. stop shuts down the queue and the reminder service before the
    // configuration manager.
    super.start(sBundleContext);
    // The reminder service starts before its refresh queue, which initReminderService registered
    // as its listener.
    mReminderService.start();
    sReminderAppRefreshQueue.start();
    
    sAppStatsTimerTask.activate(null);
  }

  /**
   * Overrides the GroovyCodeSource.CODE_SOURCE_BASE_OVERRIDE field with the
   * OSGi directory below the notes binary location.
   */
  private void initGroovyOverride() {
    

    // When the property is present, the Groovy base becomes that directory plus /osgi/volt; a
    // property of /opt/bin gives /opt/bin/osgi/volt.
    final String notesBinaryDir = System.getProperty("notes.binary");
    if (StringUtils.isNotBlank(notesBinaryDir)) {
      try {
        // Reflection lets the class load even against a Groovy jar that lacks the field. getField
        // finds only public fields, and set with a null receiver requires the field to be static.
        final Class cls = GroovyCodeSource.class;
        final Field f = cls.getField("CODE_SOURCE_BASE_OVERRIDE" );
        f.set(null, notesBinaryDir+"/osgi/volt" );
      } catch (Throwable ex) {
        sLog.warn("Could not configure GroovyCodeSource properly. Your version of groovy.jar may be out of date", ex);
      } 
    } else {
      // A missing property is logged as an error but does not abort start.
      sLog.error("Could not configure Groovy classloader properly. No \"notes.binary\" system property!");
    } 
    
  }

  /**
   * Wires the reminder service from the field initializer to its provider, source service,
   * data-store factory, locator and configuration. It also links the service both ways with the
   * settings and the refresh queue.
   */
  private void initReminderService(final BundleContext pBundleContext, final NitroConfig pConfig, final IDataStoreFactory pDataStoreFactory) {
    final ReminderServiceProvider remServProvider = new ReminderServiceProvider();
    remServProvider.setReminderService( mReminderService );
    // The provider is activated with the service before any of the service's own setters run.
    remServProvider.activate(new FakeComponentContext(pBundleContext));

    // FUTURE: Turn these into OSGI Services
    ((ReminderService)mReminderService).setApplicationSourceService( sAppSourceService );
    ((ReminderService)mReminderService).setDataStoreFactory( pDataStoreFactory );
    ((ReminderService)mReminderService).setApplicationLocator( sAppLocator );
    ((ReminderService)mReminderService).setConfig( sNitroConfig );

    // The queue listens to the reminder service and the reminder service listens to the settings.
    // Both casts require those objects to implement the listener interfaces.
    mReminderService.addListener( (IReminderServiceListener)sReminderAppRefreshQueue );
    // When called from start, pConfig is the same object as sNitroConfig, so these are the
    // RemindersSettings set at the top of start.
    final IRemindersSettings remSettings = pConfig.getRemindersSettings();
    remSettings.addListener( (IReminderSettingsListener)mReminderService );
    ((ReminderService)mReminderService).setSettings( remSettings );
    ((ReminderService)mReminderService).setReminderAppRefreshQueue( sReminderAppRefreshQueue );
    
    ((ReminderService)mReminderService).setServerNameSupplier( ServerUtils::getServerName );
  }

  /**
   * Finds the engine bundle and loads its three formula property files, one after another, into
   * the formulas service.
   */
  private void registerFormulas(BundleContext pBundleContext, FormulasService pFormulasService) {
    final Bundle[] bundles = pBundleContext.getBundles();
    for(final Bundle bundle : bundles) {
      // Only the first bundle with this symbolic name is processed, because the break after the
      // inner loop ends the scan.
      if(bundle.getSymbolicName().equals("ibm.nitro.services.engine")) {
        // Each file triggers its own updated call, so the service is updated three times, in this
        // order.
        final String[] formulaFiles = {"formula.properties","math.properties","table.properties"};
        for(int i=0;i<formulaFiles.length;i++) {
          final String formulaFile = formulaFiles[i];
          // getResource returns null when a file is absent, and the openConnection call below then
          // throws NullPointerException, which nothing here catches.
          final URL formulaUrl = bundle.getResource("/OSGI-INF/formula/"+formulaFile);

          final Properties formulaProps = new Properties();

          InputStream formulaStream = null;
          try {
            formulaStream = formulaUrl.openConnection().getInputStream();
            formulaProps.load(formulaStream);

            final Properties newFormulaProps = new Properties();
            final Set<Object> propKeys = formulaProps.keySet();
            final Iterator iterator = propKeys.iterator();
            while(iterator.hasNext()) {
              final Object propKey = iterator.next();

              // Keys must begin with the prefix, because only its length is removed:
              // ibm.nitro.FormulaService.sum becomes sum. A key shorter than the prefix throws
              // StringIndexOutOfBoundsException.
              final String newPropKey = ((String) propKey).substring("ibm.nitro.FormulaService.".length());
              final Object propValue = formulaProps.get(propKey);
              newFormulaProps.put(newPropKey, propValue);
            }
            try {
              // A ConfigurationException is rewrapped as unchecked, escapes start and aborts
              // bundle activation.
              pFormulasService.updated(newFormulaProps);
            } catch (ConfigurationException ex) {
              throw new ServicesPlatformException(ex);
            }
          } catch(IOException ex) {
            throw new ServicesPlatformException(ex);
          } finally {
            // The stream is closed in finally. An IOException on close is rethrown too, and it
            // replaces any exception already leaving the try block.
            if(null!=formulaStream) {
              try {
                formulaStream.close();
              } catch (IOException ex) {
                throw new ServicesPlatformException(ex);
              }
            }
          }
        }
        break;
      }
    }
  }

  /**
   * Scans every installed bundle, without stopping at the first match, and creates open endpoints
   * for the three known bundle names.
   */
  private void registerBundleEndpoints(BundleContext pBundleContext, NitroConfig pNitroConfig, EndpointService pEndpointService,
      GeneratorManager pGeneratorManager) {
    final Bundle[] bundles = pBundleContext.getBundles();
    for(final Bundle bundle : bundles) {
      if(bundle.getSymbolicName().equals("ibm.nitro.client")) {
        createOpenEndPoint(bundle, pNitroConfig, pEndpointService, pGeneratorManager, "freedom", "Content/freedom/");
      } else if(bundle.getSymbolicName().equals("ibm.nitro.dojo194")) {
        createOpenEndPoint(bundle, pNitroConfig, pEndpointService, pGeneratorManager, "dijit", "Content/dijit/");
        createOpenEndPoint(bundle, pNitroConfig, pEndpointService, pGeneratorManager, "dojo", "Content/dojo/");
        createOpenEndPoint(bundle, pNitroConfig, pEndpointService, pGeneratorManager, "dojox", "Content/dojox/");
      } else if(bundle.getSymbolicName().equals("ibm.nitro.packaging.js.pack")) {
        String basePathPrefix = "";
        // Detects the development layout by probing a single resource. If it exists, every path
        // gets the target/WebContent/ prefix, so dojo/ becomes target/WebContent/dojo/.
        boolean isDevEnvPack = (bundle.getResource("target/WebContent/freedom/freedom.js")!=null);
        
        if(isDevEnvPack) {
          basePathPrefix = "target/WebContent/";
        }
        
        createOpenEndPoint(bundle, pNitroConfig, pEndpointService, pGeneratorManager, "freedom", basePathPrefix + "freedom/");
        createOpenEndPoint(bundle, pNitroConfig, pEndpointService, pGeneratorManager, "dijit", basePathPrefix + "dijit/");
        createOpenEndPoint(bundle, pNitroConfig, pEndpointService, pGeneratorManager, "dojo", basePathPrefix + "dojo/");
        createOpenEndPoint(bundle, pNitroConfig, pEndpointService, pGeneratorManager, "dojox", basePathPrefix + "dojox/");
      }
    }

  }

  /**
   * Adds the service under the application service with injection scope app. Unlike
   * registerOrgService, the level is only recorded in the properties and never decides whether the
   * service is added.
   */
  private void registerAppService(ApplicationService pAppService, Object pService, String pServiceName, String pSecureLevel) {
    final Map<String, Object> serviceProps = new HashMap<String, Object>();
    serviceProps.put( "nitro.service.injection", "app");
    serviceProps.put( "nitro.security", pSecureLevel);
    serviceProps.put( "service.name", pServiceName);
    pAppService.addService(pService, serviceProps);
  }

  /**
   * Passing null for the anon entry point works because level secure never reaches the anon branch
   * of registerOrgService.
   */
  private void registerOrgSecureService(SecureEntryPoint pSecureEntryPoint, Object pService, String pServiceName) {
    registerOrgService(pSecureEntryPoint, null, pService, pServiceName, "secure");
  }

  /**
   * The two checks work out as follows: secure adds to the secure entry point only, anon to the
   * anon one only, all to both, and any other string to neither, with no error. When the level is
   * all, both entry points receive the same property map object.
   */
  private void registerOrgService(SecureEntryPoint pSecureEntryPoint, AnonEntryPoint pAnonEntryPoint, Object pService, String pServiceName, String pSecureLevel) {
    final Map<String, Object> serviceProps = new HashMap<String, Object>();
    serviceProps.put( "nitro.service.injection", "org");
    serviceProps.put( "nitro.security", pSecureLevel);
    serviceProps.put( "service.name", pServiceName);

    if("secure".equals(pSecureLevel) || "all".equals(pSecureLevel)) {
      pSecureEntryPoint.addService(pService, serviceProps);
    }
    if("anon".equals(pSecureLevel) || "all".equals(pSecureLevel)) {
      pAnonEntryPoint.addService(pService, serviceProps);
    }
  }

  /**
   * Loads contributions in the order groups, catalogs, transports. One try covers all three loops,
   * so a single failing contribution skips everything after it while earlier ones stay registered,
   * and the failure is logged only at debug level.
   */
  private void registerCustomServiceExtensions(ServiceManagerImpl pServiceManager, CatalogsService pCatalogsService) {
    try {
      IConfigurationElement[] configs;

      configs = Platform.getExtensionRegistry().getConfigurationElementsFor(SERVICE_CATALOG_GROUP_EXTENSION_POINT_ID);

      for(IConfigurationElement config : configs) {
        // createExecutableExtension instantiates the class named in the class attribute. The cast
        // throws ClassCastException if that class lacks the interface, and the outer catch absorbs
        // it.
        final IServiceCatalogGroup serviceCatalogGroup = (IServiceCatalogGroup) config.createExecutableExtension("class");
        pCatalogsService.addServiceCatalogGroup(serviceCatalogGroup);
      }

      configs = Platform.getExtensionRegistry().getConfigurationElementsFor(SERVICE_CATALOG_EXTENSION_POINT_ID);

      for(IConfigurationElement config : configs) {
        final IServiceCatalog serviceCatalog = (IServiceCatalog) config.createExecutableExtension("class");
        pServiceManager.addServiceCatalog(serviceCatalog);
      }

      configs = Platform.getExtensionRegistry().getConfigurationElementsFor(SERVICE_TRANSPORT_EXTENSION_POINT_ID);

      for(IConfigurationElement config : configs) {
        final IServiceTransport serviceTransport = (IServiceTransport) config.createExecutableExtension("class");
        pServiceManager.addServiceTransport(serviceTransport);
      }

      sLog.debug("Custom services extensions loaded sucessfully");

    } catch(Throwable ex) {
      sLog.debug("Custom services extensions are not loaded. Exception: " + ex.getLocalizedMessage());
    }
  }

  /**
   * Builds one endpoint backed by a directory inside a bundle. Every endpoint created this way
   * shares the same version range and order.
   */
  private void createOpenEndPoint(Bundle pBundle, NitroConfig pNitroConfig, EndpointService pEndpointService, GeneratorManager pGeneratorManager, String pName, String pPath) {
    final BundleKnownEndpoint endPoint = new BundleKnownEndpoint();

    endPoint.setGeneratorManager(pGeneratorManager);
    endPoint.setNitroConfig(pNitroConfig);

    final Dictionary<String, Object> endPointProps = new Hashtable<String, Object>();

    endPointProps.put("path", pPath);
    endPointProps.put("name", pName);
    endPointProps.put("startVersion", "0.0.0");
    endPointProps.put("endVersion", "20.0.0.0");
    endPointProps.put("order", "100");

    // The bundle is bound through init before the endpoint is added to the service.
    endPoint.init(pBundle, endPointProps);

    pEndpointService.addEndpoint(endPoint);
  }

  /**
   * Sets up the request path, where requests go from the framework access object to the simple
   * dispatcher and on to the REST entry point.
   */
  private void initFSP(BundleContext pBundleContext, RESTEntryPoint pRESTEntryPoint) {
    sFSPJavaAccess = new FrameworkJavaAccess(pBundleContext);

    final RequestFactory servletDispatcherFactory = new SimplifiedJavaServletDispatcherRequestFactory();
    sFSPJavaAccess.setServletFactory(servletDispatcherFactory);

    final SimpleDispatcher dispatcher = new SimpleDispatcher();
    dispatcher.addURLProcessor(pRESTEntryPoint);
    dispatcher.activate(new FakeComponentContext(pBundleContext));

    sFSPJavaAccess.setDispatcher(dispatcher);

    sFSPJavaAccess.init();
    // Two static fields on PlatformJavaAccess are set: the access object here, and a reflected
    // handle to its performServletWork method below.
    PlatformJavaAccess.internalJavaAccess = sFSPJavaAccess;

    try {
      // getMethod finds only public methods, inherited ones included, matching three Object
      // parameters, and getClass returns the runtime class of the instance. A missing method
      // aborts start through ServicesPlatformException.
      PlatformJavaAccess.performServletWork = ((Object) sFSPJavaAccess).getClass().getMethod("performServletWork", Object.class, Object.class,
          Object.class);
    } catch (SecurityException ex) {
      throw new ServicesPlatformException(ex);
    } catch (NoSuchMethodException ex) {
      throw new ServicesPlatformException(ex);
    }
  }

  /**
   * The shutdown flag is raised first, so isShuttingDown reports true while the queue, the
   * reminder service and the configuration manager stop.
   */
  @Override
  public void stop(BundleContext bundleContext) throws Exception {
    isSystemShuttingDown = true;
    sReminderAppRefreshQueue.stop();
    mReminderService.stop();
    DConfigManager.stop();
    
    // Cleared before the superclass stop, so getContext returns null from here on.
    sBundleContext = null;
    super.stop(bundleContext);
  }

  /**
   * @return true if the system is being shutdown
   */
  public static boolean isShuttingDown() {
    return isSystemShuttingDown;
  }

  /**
   * Null before start and after stop.
   */
  public static BundleContext getContext() {
    return sBundleContext;
  }

  /**
   * Null until start creates it, and stop does not clear it.
   */
  public static NitroConfig getNitroConfig() {
    return sNitroConfig;
  }

  /**
   * Non-null from class load, but configured only once start has run.
   */
  public static DApplicationCompilerService getAppCompilerService() {
    return sAppCompilerService;
  }

  public static DServiceCatalog getServiceCatalog() {
    return sDServiceCatalog;
  }

  /**
   * Null until start, and stop does not clear it.
   */
  public static DApplicationLocator getApplicationLocator() {
    return sAppLocator;
  }

  public static IApplicationSourceService getApplicationSourceService() {
    return sAppSourceService;
  }
  
  /**
   * Created at class load, so never null. It is started near the end of start and stopped first in
   * stop.
   */
  public static IReminderAppRefreshQueue getReminderAppRefreshQueue() {
    return sReminderAppRefreshQueue;
  }
}
