// Stand-in for the forms platform (not its real code): helpers that build REST responses.
package com.ibm.form.nitro.util;

import com.ibm.javax.ws.rs.core.MediaType;
import com.ibm.javax.ws.rs.core.Response;
import com.ibm.javax.ws.rs.core.Response.ResponseBuilder;

public class ResponseBuilderUtils {

	public static ResponseBuilder getOKNoCacheResponse(Object pEntity, MediaType pType) {
		ResponseBuilder builder = Response.status(Response.Status.OK);
		builder.type(pType);
		builder.entity(pEntity);
		setNoCache(builder);
		return builder;
	}

	public static Response getOKNoCacheResponse() {
		ResponseBuilder builder = Response.status(Response.Status.OK);
		setNoCache(builder);
		return builder.build();
	}

	/** Cache headers are not modelled by the stand-in responses. */
	public static void setNoCache(ResponseBuilder pBuilder) {
	}
}
