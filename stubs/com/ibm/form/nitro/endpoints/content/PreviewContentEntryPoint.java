// Stand-in for the forms platform (not its real code): the org service "preview" that serves the files of an application's preview.
package com.ibm.form.nitro.endpoints.content;

import com.ibm.javax.ws.rs.GET;
import com.ibm.javax.ws.rs.Path;
import com.ibm.javax.ws.rs.PathParam;
import com.ibm.javax.ws.rs.core.Response;

public class PreviewContentEntryPoint extends ContentEntryPoint {

	@GET
	@Path("{appId}/{previewUserId}/{path: .+}")
	public Response getPreviewContent(@PathParam("appId") String pAppId, @PathParam("previewUserId") String pPreviewUserId,
			@PathParam("path") String pPath) {
		return getPreviewResponse(pAppId, pPreviewUserId, pPath);
	}
}
