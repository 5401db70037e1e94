// Stand-in for the forms platform (not its real code): the HTTP headers of a REST request.
package com.ibm.form.platform.service.rest.jaxrs;

import com.ibm.javax.ws.rs.core.MediaType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class RESTHttpHeaders {

	private final HttpServletRequest mRequest;

	public RESTHttpHeaders(HttpServletRequest pRequest) {
		mRequest = pRequest;
	}

	/**
	 * The media types of the Accept headers, in the order given (quality values are not weighed).
	 */
	public List<MediaType> getAcceptableMediaTypes() {
		final List<MediaType> result = new ArrayList<MediaType>();
		final Enumeration<String> headers = mRequest.getHeaders("Accept");
		if (headers != null) {
			for (final String header : Collections.list(headers)) {
				for (final String part : header.split(",")) {
					final MediaType type = MediaType.valueOf(part);
					if (type != null) {
						result.add(type);
					}
				}
			}
		}
		if (result.isEmpty()) {
			result.add(MediaType.WILDCARD_TYPE);
		}
		return result;
	}
}
