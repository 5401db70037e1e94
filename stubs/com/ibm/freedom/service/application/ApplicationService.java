// Stand-in for the forms platform (not its real code): the org "app" REST service that holds the per-application sub-services.
package com.ibm.freedom.service.application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.ibm.form.builder.service.events.IEventEmitter;
import com.ibm.form.nitro.datastore.model.IApp;
import com.ibm.form.nitro.service.ApplicationHistoryService;
import com.ibm.form.nitro.service.application.files.local.LocalApplicationFilesService;
import com.ibm.form.nitro.service.application.view.ApplicationViewService;
import com.ibm.form.nitro.service.archive.ApplicationImportService;
import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.IApplication;
import com.ibm.form.nitro.service.model.IDataEntryApplication;
import com.ibm.form.nitro.service.model.IOrg;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.form.nitro.service.preview.ApplicationPreviewService;
import com.ibm.form.nitro.service.source.ISourceParser;
import com.ibm.form.nitro.service.storage.IStorageFile;
import com.ibm.form.nitro.service.upgrade.ApplicationUpgrader;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.javax.ws.rs.DELETE;
import com.ibm.javax.ws.rs.GET;
import com.ibm.javax.ws.rs.Path;
import com.ibm.javax.ws.rs.PathParam;
import com.ibm.javax.ws.rs.core.Response;

public class ApplicationService {
	/** Sub-services by their "service.name" property. */
	private final Map<String, Object> mServices = new ConcurrentHashMap<String, Object>();
	private final Map<String, Map<String, Object>> mServiceProps = new ConcurrentHashMap<String, Map<String, Object>>();
	private ISourceParser mParser;

	public void addService(Object pService, Map<String, Object> pProperties) {
		Object name = pProperties == null ? null : pProperties.get("service.name");
		if (pService == null || name == null) {
			return;
		}
		mServices.put(name.toString(), pService);
		mServiceProps.put(name.toString(), pProperties);
	}

	/** The sub-service registered under pName, or null. */
	public Object getService(String pName) {
		return pName == null ? null : mServices.get(pName);
	}

	/** The properties the sub-service pName was registered with, or null. */
	public Map<String, Object> getServiceProperties(String pName) {
		return pName == null ? null : mServiceProps.get(pName);
	}

	/**
	 * Saves a changed definition of an application: the new content is stored through the
	 * application, then the save hook runs with the previous and the new source.
	 */
	public void saveApplication(IDataEntryApplication pApp, String pNewContent) {
		ApplicationSource oldSource = parse(pApp.getContent());
		pApp.setContent(pNewContent);
		pApp.save();
		ApplicationSource newSource = parse(pNewContent);
		saveApplicationInternal(pApp, oldSource, newSource, newSource != null && newSource.isSchemaValid());
	}

	/** Creates an application: it is stored through the application, then the create hook runs. */
	public void createApplication(IApplication pApp) {
		pApp.save();
		ApplicationSource source = parse(pApp.getContent());
		createApplicationInternal(pApp, source != null && source.isSchemaValid());
	}

	private ApplicationSource parse(String pContent) {
		return pContent == null || pContent.trim().isEmpty() ? null
				: mParser.parse(pContent, ApplicationSource.class, ISourceParser.sREADONLY_REPEATEDACCESS);
	}

	/** Hook run after an application was saved. */
	protected void saveApplicationInternal(IDataEntryApplication pExistingApp, ApplicationSource pOldSource, ApplicationSource pNewSource,
			boolean pXmlIsValid) {
	}

	/** Hook run after an application was created. */
	protected void createApplicationInternal(IApplication pApp, boolean pXmlIsValid) {
	}

	public void setApplicationFilesService(LocalApplicationFilesService pApplicationFilesService) {
	}

	public void setApplicationImportService(ApplicationImportService pApplicationImportService) {
	}

	public void setApplicationUpgrader(ApplicationUpgrader pApplicationUpgrader) {
	}

	public void setApplicationViewService(ApplicationViewService pApplicationViewService) {
	}

	public void setEventEmitter(IEventEmitter pEventEmitter) {
	}

	public void setFilterAndSortApplicationService(FilterAndSortApplicationService pService) {
	}

	public void setHistoryService(ApplicationHistoryService pHistoryService) {
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setParser(ISourceParser pParser) {
		mParser = pParser;
	}

	private ApplicationPreviewService mPreviewService;

	public void setPreviewService(ApplicationPreviewService pPreviewService) {
		mPreviewService = pPreviewService;
	}

	/** The names of the application's preview folders (one per user who previewed it). */
	@GET
	@Path("{appId}/preview")
	public List<String> getPreviewFolders(@PathParam("appId") String pAppId) {
		final List<String> names = new ArrayList<String>();
		for (final IStorageFile dir : mPreviewService.getApplicationPreviewDirs(null, pAppId)) {
			names.add(dir.getName());
		}
		return names;
	}

	/** Removes every preview of a stored application (204), or 404 for an unknown one. */
	@DELETE
	@Path("{appId}/preview")
	public Response removePreviews(@PathParam("appId") String pAppId) {
		final IApp app = RootModelImpl.sDataStoreFactory.getApplicationData().getApplicationById(null, pAppId);
		if (app == null) {
			return Response.status(Response.Status.NOT_FOUND).build();
		}
		mPreviewService.removeAllPreview(new IApplication() {
			public String getUid() {
				return app.getUuid();
			}

			public String getLabel() {
				return app.getLabel();
			}

			public IOrg getOrg() {
				return null;
			}

			public String getContent() {
				return app.getContent();
			}

			public void setContent(String pContent) {
			}

			public void setStatus(String pStatus) {
			}

			public void save() {
			}
		});
		return null;
	}
}
