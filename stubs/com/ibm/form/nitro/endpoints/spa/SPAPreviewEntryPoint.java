// Stand-in for the forms platform (not its real code): the app service "preview_main" that serves the files of a single-page application preview.
package com.ibm.form.nitro.endpoints.spa;

import com.ibm.form.nitro.endpoints.content.ContentEntryPoint;
import com.ibm.javax.ws.rs.GET;
import com.ibm.javax.ws.rs.Path;
import com.ibm.javax.ws.rs.PathParam;
import com.ibm.javax.ws.rs.core.Response;

public class SPAPreviewEntryPoint extends ContentEntryPoint {

	/** The application id comes from the app route (.../app/<appId>/<service>/...). */
	@GET
	@Path("{previewUserId}/{path: .+}")
	public Response getPreviewContent(@PathParam("appId") String pAppId, @PathParam("previewUserId") String pPreviewUserId,
			@PathParam("path") String pPath) {
		return getPreviewResponse(pAppId, pPreviewUserId, pPath);
	}
}
