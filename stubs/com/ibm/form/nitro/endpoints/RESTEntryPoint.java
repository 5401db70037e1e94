// Stand-in for the forms platform (not its real code): the REST entry point; routes a request through the JAX-RS annotations of the root resources and the services below them, and writes the answer.
package com.ibm.form.nitro.endpoints;

import com.ibm.form.nitro.endpoints.anon.AnonEntryPoint;
import com.ibm.form.nitro.endpoints.content.CMISPageContent;
import com.ibm.form.nitro.endpoints.setup.SetupLogic;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.platform.service.dispatcher.Request;
import com.ibm.form.platform.service.framework.util.ThreadLocalStorage;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;
import com.ibm.form.platform.service.rest.jaxrs.RESTHttpHeaders;
import com.ibm.form.platform.service.rest.jaxrs.impl.RESTApplicationImpl;
import com.ibm.freedom.service.application.ApplicationService;
import com.ibm.javax.ws.rs.DELETE;
import com.ibm.javax.ws.rs.DefaultValue;
import com.ibm.javax.ws.rs.GET;
import com.ibm.javax.ws.rs.HeaderParam;
import com.ibm.javax.ws.rs.POST;
import com.ibm.javax.ws.rs.PUT;
import com.ibm.javax.ws.rs.Path;
import com.ibm.javax.ws.rs.PathParam;
import com.ibm.javax.ws.rs.Produces;
import com.ibm.javax.ws.rs.QueryParam;
import com.ibm.javax.ws.rs.core.Context;
import com.ibm.javax.ws.rs.core.Response;
import com.ibm.javax.ws.rs.core.UriInfo;
import com.ibm.javax.ws.rs.ext.ContextResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Routing (see FrameworkJavaAccess for the URL shape): the root resources are the objects registered
 * in the bundle context under Object with ibm.REST.root=true whose class carries @Path; below them a
 * method with @Path and no HTTP method annotation is a locator whose result routes the rest of the
 * path, and a method with @GET/@POST/@PUT/@DELETE answers. Below the "app" service the path goes
 * on with <appId>/<sub-service name>, and the app id is a path parameter "appId" for the
 * sub-service's methods. The returned Response (or plain object) is written as JSON.
 */
public class RESTEntryPoint {

	/** Thread-local key of the current user (read by the services). */
	private static final String CURRENT_USER_KEY = "NitroCurrentUser";

	private static final Log sLog = LogFactory.getLog(RESTEntryPoint.class);

	private static final int MAX_JSON_DEPTH = 12;

	public void setSetupLogic(SetupLogic pSetupLogic) {
	}

	public void setRESTApplication(RESTApplicationImpl pRESTApplication) {
	}

	/** A routing failure answered with its status. */
	private static final class RouteException extends Exception {
		private static final long serialVersionUID = 1L;
		final int mStatus;

		RouteException(int pStatus, String pMessage) {
			super(pMessage);
			mStatus = pStatus;
		}
	}

	/** What one request carries through the routing. */
	private static final class Call {
		final Request mRequest;
		final HttpServletRequest mServletRequest;
		final HttpServletResponse mServletResponse;
		final Map<String, String> mPathParams = new HashMap<String, String>();
		Map<String, String> mQueryParams;
		boolean mAnonymous;
		byte[] mBody;

		Call(Request pRequest) {
			mRequest = pRequest;
			mServletRequest = pRequest.getServletRequest();
			mServletResponse = pRequest.getServletResponse();
		}
	}

	/** The value a resource method returned, with the method (for @Produces). */
	private static final class Outcome {
		final Object mValue;
		final Method mMethod;

		Outcome(Object pValue, Method pMethod) {
			mValue = pValue;
			mMethod = pMethod;
		}
	}

	/**
	 * Handles the request when a root resource's @Path matches its path; false when none does.
	 */
	public boolean process(Request pRequest, BundleContext pBundleContext) throws IOException {
		final String path = trimSlashes(rawPath(pRequest.getServletRequest()));
		Object root = null;
		Matcher rootMatch = null;
		List<String> rootVars = null;
		for (final Object candidate : rootResources(pBundleContext)) {
			final Path rootPath = candidate.getClass().getAnnotation(Path.class);
			if (rootPath == null) {
				continue;
			}
			final List<String> vars = new ArrayList<String>();
			final Matcher matcher = compile(rootPath.value(), true, vars).matcher(path);
			if (matcher.matches()) {
				root = candidate;
				rootMatch = matcher;
				rootVars = vars;
				break;
			}
		}
		if (root == null) {
			return false;
		}
		final Call call = new Call(pRequest);
		call.mAnonymous = root instanceof AnonEntryPoint;
		final String rest = takeParams(rootMatch, rootVars, call);
		setCurrentUser(pBundleContext);
		try {
			write(call, route(root, rest, call));
		} catch (RouteException ex) {
			final Map<String, Object> error = new HashMap<String, Object>();
			error.put("errorMsg", ex.getMessage());
			writeEntity(call, ex.mStatus, "application/json", error);
		}
		return true;
	}

	/**
	 * Asks the context resolvers registered in the bundle context for the user of the current
	 * request, and keeps the first answer for the request under CURRENT_USER_KEY.
	 */
	@SuppressWarnings("rawtypes")
	public static void setCurrentUser(BundleContext pBundleContext) {
		if (pBundleContext == null) {
			return;
		}
		try {
			for (final ServiceReference<ContextResolver> ref : pBundleContext.getServiceReferences(ContextResolver.class, null)) {
				final ContextResolver resolver = pBundleContext.getService(ref);
				final Object user = resolver == null ? null : resolver.getContext(IUser.class);
				if (user instanceof IUser) {
					ThreadLocalStorage.setThreadLocal(CURRENT_USER_KEY, user, null, new Integer[] { ThreadLocalStorage.ON_REQUEST_COMPLETE });
					return;
				}
			}
		} catch (InvalidSyntaxException ex) {
			throw new IllegalStateException(ex);
		} catch (RuntimeException ex) {
			sLog.debug("Current user not resolved", ex);
		}
	}

	private static List<Object> rootResources(BundleContext pBundleContext) {
		final List<Object> result = new ArrayList<Object>();
		if (pBundleContext == null) {
			return result;
		}
		try {
			for (final ServiceReference<Object> ref : pBundleContext.getServiceReferences(Object.class, "(ibm.REST.root=true)")) {
				final Object service = pBundleContext.getService(ref);
				if (service != null) {
					result.add(service);
				}
			}
		} catch (InvalidSyntaxException ex) {
			throw new IllegalStateException(ex);
		}
		return result;
	}

	private Outcome route(Object pResource, String pRest, Call pCall) throws RouteException, IOException {
		// Below the application service: <appId>/<sub-service>/...
		if (pResource instanceof ApplicationService) {
			final String[] segments = pRest.split("/", 3);
			if (segments.length >= 2) {
				final ApplicationService appService = (ApplicationService) pResource;
				final String name = decode(segments[1]);
				final Object sub = appService.getService(name);
				if (sub != null) {
					final Map<String, Object> props = appService.getServiceProperties(name);
					if (pCall.mAnonymous && (props == null || !"all".equals(props.get("nitro.security")))) {
						throw new RouteException(HttpServletResponse.SC_FORBIDDEN, "Service " + name + " needs an authenticated user");
					}
					pCall.mPathParams.put("appId", decode(segments[0]));
					return route(sub, segments.length > 2 ? segments[2] : "", pCall);
				}
			}
		}

		final String verb = pCall.mServletRequest.getMethod();
		Method best = null;
		Method bestAnnotated = null;
		Matcher bestMatch = null;
		List<String> bestVars = null;
		int bestRank = -1;
		boolean pathMatched = false;
		// Resource methods first (whole path), then locators (path prefix).
		for (int pass = 0; pass < 2 && best == null; pass++) {
			final boolean locators = pass == 1;
			for (final Method method : pResource.getClass().getMethods()) {
				if (method.isBridge() || method.isSynthetic() || Modifier.isStatic(method.getModifiers())) {
					continue;
				}
				final Method annotated = annotatedMethod(pResource.getClass(), method);
				if (annotated == null) {
					continue;
				}
				final String httpMethod = httpMethod(annotated);
				if (locators != (httpMethod == null)) {
					continue;
				}
				final Path path = annotated.getAnnotation(Path.class);
				final String template = path == null ? "" : path.value();
				final List<String> vars = new ArrayList<String>();
				final Matcher matcher = compile(template, locators, vars).matcher(pRest);
				if (!matcher.matches()) {
					continue;
				}
				pathMatched = true;
				if (!locators && !httpMethod.equals(verb)) {
					continue;
				}
				final int rank = literalLength(template) * 100 + vars.size();
				if (rank > bestRank) {
					bestRank = rank;
					best = method;
					bestAnnotated = annotated;
					bestMatch = matcher;
					bestVars = vars;
				}
			}
			if (!locators && best == null && pathMatched) {
				throw new RouteException(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "Method " + verb + " not allowed");
			}
		}
		if (best == null) {
			throw new RouteException(HttpServletResponse.SC_NOT_FOUND, "No resource at " + pCall.mServletRequest.getRequestURI());
		}
		final String rest = takeParams(bestMatch, bestVars, pCall);
		final Object result = invoke(pResource, best, bestAnnotated, pCall);
		if (httpMethod(bestAnnotated) != null) {
			return new Outcome(result, bestAnnotated);
		}
		if (result == null) {
			throw new RouteException(HttpServletResponse.SC_NOT_FOUND, "No resource at " + pCall.mServletRequest.getRequestURI());
		}
		return route(result, rest, pCall);
	}

	/** The method itself or the one it overrides that carries the JAX-RS annotations. */
	private static Method annotatedMethod(Class<?> pClass, Method pMethod) {
		for (Class<?> type = pClass; type != null; type = type.getSuperclass()) {
			final Method found = declared(type, pMethod);
			if (found != null && isAnnotated(found)) {
				return found;
			}
			for (final Class<?> itf : type.getInterfaces()) {
				final Method inItf = declared(itf, pMethod);
				if (inItf != null && isAnnotated(inItf)) {
					return inItf;
				}
			}
		}
		return null;
	}

	private static Method declared(Class<?> pType, Method pMethod) {
		try {
			return pType.getDeclaredMethod(pMethod.getName(), pMethod.getParameterTypes());
		} catch (NoSuchMethodException ex) {
			return null;
		}
	}

	private static boolean isAnnotated(Method pMethod) {
		return pMethod.isAnnotationPresent(Path.class) || httpMethod(pMethod) != null;
	}

	/**
	 * Only GET, POST, PUT and DELETE are recognised, so a HEAD or OPTIONS request to a matched
	 * path gets 405 in this stub; JAX-RS answers HEAD through the GET method (dropping the body)
	 * and answers OPTIONS automatically.
	 */
	private static String httpMethod(Method pMethod) {
		if (pMethod.isAnnotationPresent(GET.class)) {
			return "GET";
		}
		if (pMethod.isAnnotationPresent(POST.class)) {
			return "POST";
		}
		if (pMethod.isAnnotationPresent(PUT.class)) {
			return "PUT";
		}
		if (pMethod.isAnnotationPresent(DELETE.class)) {
			return "DELETE";
		}
		return null;
	}

	/**
	 * Turns a URI template ("databases/{dbId}/views", "{path: .*}") into a pattern over the path
	 * without its outer slashes; a prefix pattern leaves the rest of the path in its last group.
	 */
	private static Pattern compile(String pTemplate, boolean pPrefix, List<String> pVars) {
		final String template = trimSlashes(pTemplate);
		final StringBuilder regex = new StringBuilder();
		int i = 0;
		while (i < template.length()) {
			final int open = template.indexOf('{', i);
			if (open < 0) {
				regex.append(Pattern.quote(template.substring(i)));
				break;
			}
			if (open > i) {
				regex.append(Pattern.quote(template.substring(i, open)));
			}
			int depth = 0;
			int close = open;
			for (; close < template.length(); close++) {
				final char c = template.charAt(close);
				if (c == '{') {
					depth++;
				} else if (c == '}' && --depth == 0) {
					break;
				}
			}
			final String var = template.substring(open + 1, close);
			final int colon = var.indexOf(':');
			pVars.add((colon < 0 ? var : var.substring(0, colon)).trim());
			regex.append('(').append(colon < 0 ? "[^/]+" : var.substring(colon + 1).trim()).append(')');
			i = close + 1;
		}
		if (pPrefix) {
			if (regex.length() == 0) {
				regex.append("(.*)");
			} else {
				regex.append("(?:/(.*))?");
			}
		}
		return Pattern.compile(regex.toString());
	}

	/** Stores the template variables of a match as path parameters and returns the unmatched rest. */
	private static String takeParams(Matcher pMatch, List<String> pVars, Call pCall) {
		for (int i = 0; i < pVars.size(); i++) {
			pCall.mPathParams.put(pVars.get(i), decode(pMatch.group(i + 1)));
		}
		if (pMatch.groupCount() > pVars.size()) {
			final String rest = pMatch.group(pMatch.groupCount());
			return rest == null ? "" : rest;
		}
		return "";
	}

	private static int literalLength(String pTemplate) {
		return trimSlashes(pTemplate).replaceAll("\\{[^}]*\\}", "").length();
	}

	private Object invoke(Object pResource, Method pMethod, Method pAnnotated, Call pCall) throws RouteException, IOException {
		final Class<?>[] types = pMethod.getParameterTypes();
		final Annotation[][] annotations = pAnnotated.getParameterAnnotations();
		final Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			args[i] = argument(types[i], annotations[i], pCall);
		}
		try {
			return pMethod.invoke(pResource, args);
		} catch (IllegalAccessException ex) {
			throw new RouteException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.toString());
		} catch (InvocationTargetException ex) {
			final Throwable cause = ex.getCause() == null ? ex : ex.getCause();
			if (cause instanceof com.ibm.xsp.acl.NoAccessSignal || cause instanceof Error) {
				throw (RuntimeException) rethrow(cause);
			}
			sLog.warn("REST call " + pCall.mServletRequest.getMethod() + " " + pCall.mServletRequest.getRequestURI() + " failed", cause);
			final String message = cause.getLocalizedMessage();
			throw new RouteException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message == null ? cause.toString() : message);
		}
	}

	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException rethrow(Throwable pError) throws E {
		throw (E) pError;
	}

	private Object argument(Class<?> pType, Annotation[] pAnnotations, Call pCall) throws RouteException, IOException {
		String defaultValue = null;
		for (final Annotation annotation : pAnnotations) {
			if (annotation instanceof DefaultValue) {
				defaultValue = ((DefaultValue) annotation).value();
			}
		}
		// Only @PathParam, @QueryParam, @HeaderParam and @Context are read here. A parameter with
		// any other annotation, such as the @FormParam, @CookieParam or @MatrixParam of JAX-RS,
		// falls through to entity() and gets the request body as if it had no annotation.
		for (final Annotation annotation : pAnnotations) {
			if (annotation instanceof PathParam) {
				return convert(pCall.mPathParams.get(((PathParam) annotation).value()), defaultValue, pType);
			}
			if (annotation instanceof QueryParam) {
				return convert(queryParams(pCall).get(((QueryParam) annotation).value()), defaultValue, pType);
			}
			if (annotation instanceof HeaderParam) {
				return convert(pCall.mServletRequest.getHeader(((HeaderParam) annotation).value()), defaultValue, pType);
			}
			if (annotation instanceof Context) {
				return context(pType, pCall);
			}
		}
		return entity(pType, pCall);
	}

	private static Object context(Class<?> pType, Call pCall) {
		if (pType.isInstance(pCall.mServletRequest)) {
			return pCall.mServletRequest;
		}
		if (pType.isInstance(pCall.mServletResponse)) {
			return pCall.mServletResponse;
		}
		if (pType == Request.class) {
			return pCall.mRequest;
		}
		if (pType == RESTHttpHeaders.class) {
			return new RESTHttpHeaders(pCall.mServletRequest);
		}
		if (pType == UriInfo.class) {
			return new UriInfo();
		}
		if (pType == IUser.class) {
			return ThreadLocalStorage.getThreadLocal(CURRENT_USER_KEY, IUser.class);
		}
		return null;
	}

	/** The request body as the type of the parameter without annotations. */
	private static Object entity(Class<?> pType, Call pCall) throws RouteException, IOException {
		if (pCall.mBody == null) {
			pCall.mBody = readAll(pCall.mServletRequest.getInputStream());
		}
		if (pType == byte[].class) {
			return pCall.mBody;
		}
		if (pType == InputStream.class) {
			return new java.io.ByteArrayInputStream(pCall.mBody);
		}
		final String text = new String(pCall.mBody, StandardCharsets.UTF_8);
		if (pType == String.class) {
			return text;
		}
		if (pType == com.ibm.json.saj.JSONValue.class) {
			if (text.trim().isEmpty()) {
				return null;
			}
			try (com.ibm.json.saj.JSONReader reader = new com.ibm.json.saj.JSONReader(new StringReader(text))) {
				return new com.ibm.json.saj.JSONValue(reader.readJSON());
			} catch (Exception ex) {
				throw new RouteException(HttpServletResponse.SC_BAD_REQUEST, "Request body is no JSON: " + ex.getMessage());
			}
		}
		// Body types other than byte[], InputStream, String and JSONValue get null here, and
		// neither @Consumes nor the Content-Type header is checked. JAX-RS answers 415 when no
		// message body reader fits the type.
		return null;
	}

	/**
	 * Only String, Object, int, long, boolean and double (with their wrappers) are converted; any
	 * other type gets null. JAX-RS also converts types with a String constructor or a valueOf or
	 * fromString method, and List, Set or SortedSet of those.
	 */
	private static Object convert(String pValue, String pDefault, Class<?> pType) throws RouteException {
		final String value = pValue != null ? pValue : pDefault;
		try {
			if (pType == String.class || pType == Object.class) {
				return value;
			}
			if (pType == int.class || pType == Integer.class) {
				return value == null ? (pType == int.class ? Integer.valueOf(0) : null) : Integer.valueOf(value.trim());
			}
			if (pType == long.class || pType == Long.class) {
				return value == null ? (pType == long.class ? Long.valueOf(0) : null) : Long.valueOf(value.trim());
			}
			if (pType == boolean.class || pType == Boolean.class) {
				return value == null ? (pType == boolean.class ? Boolean.FALSE : null) : Boolean.valueOf(value.trim());
			}
			if (pType == double.class || pType == Double.class) {
				return value == null ? (pType == double.class ? Double.valueOf(0) : null) : Double.valueOf(value.trim());
			}
		} catch (NumberFormatException ex) {
			// Every failed conversion gives 404 here, including @HeaderParam values, whereas
			// JAX-RS gives 400 for header and cookie parameters and keeps 404 for path, query and
			// matrix parameters.
			throw new RouteException(HttpServletResponse.SC_NOT_FOUND, "Bad parameter value: " + value);
		}
		return null;
	}

	private static Map<String, String> queryParams(Call pCall) {
		if (pCall.mQueryParams == null) {
			pCall.mQueryParams = new HashMap<String, String>();
			final String query = pCall.mServletRequest.getQueryString();
			if (query != null) {
				for (final String pair : query.split("&")) {
					if (pair.isEmpty()) {
						continue;
					}
					final int eq = pair.indexOf('=');
					final String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
					final String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
					// Only the first value of a repeated query name is kept. JAX-RS can inject all
					// of its values into a List<String> parameter.
					pCall.mQueryParams.putIfAbsent(name, value);
				}
			}
		}
		return pCall.mQueryParams;
	}

	private void write(Call pCall, Outcome pOutcome) throws IOException {
		final Object value = pOutcome.mValue;
		int status;
		String type;
		Object entity;
		if (value instanceof Response) {
			final Response response = (Response) value;
			status = response.getStatus();
			type = response.getMediaType();
			entity = response.getEntity();
		} else {
			status = value == null ? HttpServletResponse.SC_NO_CONTENT : HttpServletResponse.SC_OK;
			type = null;
			entity = value;
		}
		if (type == null && pOutcome.mMethod != null) {
			final Produces produces = pOutcome.mMethod.getAnnotation(Produces.class);
			// The first @Produces type without a wildcard is used and the Accept header is
			// ignored. JAX-RS picks the response type by negotiating the @Produces list against
			// Accept.
			if (produces != null && produces.value().length > 0 && !produces.value()[0].contains("*")) {
				type = produces.value()[0];
			}
		}
		writeEntity(pCall, status, type, entity);
	}

	private static void writeEntity(Call pCall, int pStatus, String pType, Object pEntity) throws IOException {
		final HttpServletResponse response = pCall.mServletResponse;
		if (pEntity instanceof CMISPageContent) {
			if (!((CMISPageContent) pEntity).write(response, pStatus)) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
			return;
		}
		response.setStatus(pStatus);
		if (pEntity == null) {
			if (pType != null) {
				response.setContentType(pType);
			}
			return;
		}
		byte[] bytes;
		String type = pType;
		if (pEntity instanceof byte[]) {
			bytes = (byte[]) pEntity;
			type = type == null ? "application/octet-stream" : type;
		} else if (pEntity instanceof InputStream) {
			try (InputStream in = (InputStream) pEntity) {
				bytes = readAll(in);
			}
			type = type == null ? "application/octet-stream" : type;
		} else if (pEntity instanceof CharSequence) {
			bytes = pEntity.toString().getBytes(StandardCharsets.UTF_8);
			type = withCharset(type == null ? "text/plain" : type);
		} else {
			bytes = toJSON(pEntity).getBytes(StandardCharsets.UTF_8);
			type = withCharset(type == null ? "application/json" : type);
		}
		response.setContentType(type);
		response.setContentLength(bytes.length);
		final OutputStream out = response.getOutputStream();
		out.write(bytes);
		out.flush();
	}

	private static String withCharset(String pType) {
		return pType.toLowerCase().contains("charset") ? pType : pType + ";charset=UTF-8";
	}

	/** Writes an entity as JSON text: JSON values as they are, maps, lists, arrays, scalars, and other objects by their getters. */
	public static String toJSON(Object pEntity) {
		final StringBuilder out = new StringBuilder();
		appendJSON(pEntity, out, 0);
		return out.toString();
	}

	private static void appendJSON(Object pValue, StringBuilder pOut, int pDepth) {
		if (pValue == null) {
			pOut.append("null");
		} else if (pValue instanceof com.ibm.json.saj.JSONValue) {
			final StringWriter text = new StringWriter();
			try {
				final com.ibm.json.saj.JSONWriter writer = new com.ibm.json.saj.JSONWriter(text);
				writer.writeJSON(((com.ibm.json.saj.JSONValue) pValue).getRootNode());
				writer.close();
			} catch (IOException ex) {
				throw new IllegalStateException(ex);
			}
			pOut.append(text.toString());
		} else if (pValue instanceof Boolean) {
			pOut.append(pValue.toString());
		} else if (pValue instanceof Number) {
			final double number = ((Number) pValue).doubleValue();
			pOut.append(Double.isNaN(number) || Double.isInfinite(number) ? "null" : pValue.toString());
		} else if (pValue instanceof CharSequence || pValue instanceof Character || pValue instanceof Enum) {
			appendString(pValue.toString(), pOut);
		} else if (pValue instanceof Date) {
			appendString(((Date) pValue).toInstant().toString(), pOut);
		} else if (pDepth >= MAX_JSON_DEPTH) {
			appendString(pValue.toString(), pOut);
		} else if (pValue instanceof Map) {
			pOut.append('{');
			boolean first = true;
			for (final Map.Entry<?, ?> entry : ((Map<?, ?>) pValue).entrySet()) {
				if (!first) {
					pOut.append(',');
				}
				first = false;
				appendString(String.valueOf(entry.getKey()), pOut);
				pOut.append(':');
				appendJSON(entry.getValue(), pOut, pDepth + 1);
			}
			pOut.append('}');
		} else if (pValue instanceof Iterable) {
			pOut.append('[');
			boolean first = true;
			for (final Object item : (Iterable<?>) pValue) {
				if (!first) {
					pOut.append(',');
				}
				first = false;
				appendJSON(item, pOut, pDepth + 1);
			}
			pOut.append(']');
		} else if (pValue.getClass().isArray()) {
			pOut.append('[');
			for (int i = 0; i < Array.getLength(pValue); i++) {
				if (i > 0) {
					pOut.append(',');
				}
				appendJSON(Array.get(pValue, i), pOut, pDepth + 1);
			}
			pOut.append(']');
		} else {
			appendBean(pValue, pOut, pDepth);
		}
	}

	private static void appendBean(Object pValue, StringBuilder pOut, int pDepth) {
		pOut.append('{');
		boolean first = true;
		for (final Method method : pValue.getClass().getMethods()) {
			final String name = method.getName();
			if (method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) {
				continue;
			}
			String property;
			if (name.startsWith("get") && name.length() > 3) {
				property = name.substring(3);
			} else if (name.startsWith("is") && name.length() > 2 && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
				property = name.substring(2);
			} else {
				continue;
			}
			Object propertyValue;
			try {
				method.setAccessible(true);
				propertyValue = method.invoke(pValue);
			} catch (ReflectiveOperationException | RuntimeException ex) {
				continue;
			}
			if (!first) {
				pOut.append(',');
			}
			first = false;
			appendString(Character.toLowerCase(property.charAt(0)) + property.substring(1), pOut);
			pOut.append(':');
			appendJSON(propertyValue, pOut, pDepth + 1);
		}
		pOut.append('}');
	}

	private static void appendString(String pText, StringBuilder pOut) {
		pOut.append('"');
		for (int i = 0; i < pText.length(); i++) {
			final char c = pText.charAt(i);
			switch (c) {
			case '"':
				pOut.append("\\\"");
				break;
			case '\\':
				pOut.append("\\\\");
				break;
			case '\n':
				pOut.append("\\n");
				break;
			case '\r':
				pOut.append("\\r");
				break;
			case '\t':
				pOut.append("\\t");
				break;
			default:
				if (c < 0x20 || c == 0x2028 || c == 0x2029) {
					pOut.append(String.format("\\u%04x", (int) c));
				} else {
					pOut.append(c);
				}
			}
		}
		pOut.append('"');
	}

	private static byte[] readAll(InputStream pIn) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (pIn != null) {
			pIn.transferTo(out);
		}
		return out.toByteArray();
	}

	/** The request path below the servlet, still URL-encoded (so an encoded '/' stays in its segment). */
	private static String rawPath(HttpServletRequest pRequest) {
		String uri = pRequest.getRequestURI();
		if (uri == null) {
			return pRequest.getPathInfo() == null ? "" : pRequest.getPathInfo();
		}
		final String contextPath = pRequest.getContextPath();
		if (contextPath != null && uri.startsWith(contextPath)) {
			uri = uri.substring(contextPath.length());
		}
		final String servletPath = pRequest.getServletPath();
		if (servletPath != null && uri.startsWith(servletPath)) {
			uri = uri.substring(servletPath.length());
		} else if (pRequest.getPathInfo() != null) {
			return pRequest.getPathInfo();
		}
		final int semi = uri.indexOf(';');
		return semi < 0 ? uri : uri.substring(0, semi);
	}

	private static String trimSlashes(String pPath) {
		int start = 0;
		int end = pPath.length();
		while (start < end && pPath.charAt(start) == '/') {
			start++;
		}
		while (end > start && pPath.charAt(end - 1) == '/') {
			end--;
		}
		return pPath.substring(start, end);
	}

	/** Decodes %XX escapes of a path segment ('+' stays a plus). */
	private static String decode(String pSegment) {
		if (pSegment == null || pSegment.indexOf('%') < 0) {
			return pSegment;
		}
		return URLDecoder.decode(pSegment.replace("+", "%2B"), StandardCharsets.UTF_8);
	}
}
