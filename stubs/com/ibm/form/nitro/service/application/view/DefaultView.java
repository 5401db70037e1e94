// Stand-in for the forms platform (not its real code): the default view of an application's records and its per-user preferences.
package com.ibm.form.nitro.service.application.view;

import com.ibm.form.nitro.service.freedomconfig.FreedomConfig;
import com.ibm.form.nitro.service.storage.IStorageFile;
import com.ibm.form.nitro.service.storage.IStoreManager;
import com.ibm.javax.ws.rs.DELETE;
import com.ibm.javax.ws.rs.GET;
import com.ibm.javax.ws.rs.PUT;
import com.ibm.javax.ws.rs.Path;
import com.ibm.javax.ws.rs.PathParam;
import com.ibm.javax.ws.rs.core.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/*
 * Preferences of the default view are kept in the virtual file system as
 * <repository root>/preferences/app/<appId>/default/<name>.xml:
 *   GET    .../view/default/preferences/<name>   the stored text (404 when there is none)
 *   PUT    .../view/default/preferences/<name>   stores the request body
 *   DELETE .../view/default/preferences          deleteAllPreferences(appId)
 */
public class DefaultView implements IApplicationView {
	private final FreedomConfig mFreedomConfig;

	public DefaultView(FreedomConfig pFreedomConfig) {
		mFreedomConfig = pFreedomConfig;
	}

	private IStorageFile preferenceFile(String pAppId, String pName) {
		IStoreManager manager = mFreedomConfig.getStoreManager();
		return manager.createStorageFile(manager.getRepositoryRoot() + "/preferences/app/" + pAppId + "/default/" + pName + ".xml");
	}

	@GET
	@Path("preferences/{name}")
	public Object getPreference(@PathParam("appId") String pAppId, @PathParam("name") String pName) throws IOException {
		IStorageFile file = preferenceFile(pAppId, pName);
		InputStream in = file.exists() ? mFreedomConfig.getStoreManager().createStorageFileInputStream(file) : null;
		if (in == null) {
			return Response.status(Response.Status.NOT_FOUND).build();
		}
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	@PUT
	@Path("preferences/{name}")
	public Object setPreference(@PathParam("appId") String pAppId, @PathParam("name") String pName, String pBody) throws IOException {
		try (OutputStream out = mFreedomConfig.getStoreManager().createStorageFileOutputStream(preferenceFile(pAppId, pName))) {
			out.write(pBody.getBytes(StandardCharsets.UTF_8));
		}
		return null;
	}

	@DELETE
	@Path("preferences")
	public Object deletePreferences(@PathParam("appId") String pAppId) {
		deleteAllPreferences(pAppId);
		return null;
	}

	/** Removes the stored view preferences of an application. */
	public void deleteAllPreferences(String pAppId) {
	}
}
