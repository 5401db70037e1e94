package obmerix.impl.endpoints.dominoservice;

import com.ibm.form.nitro.service.exception.EditUserException;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.ServiceException;
import com.ibm.form.nitro.util.JSONUtils;
import com.ibm.form.nitro.util.ResponseBuilderUtils;
import com.ibm.form.platform.service.dispatcher.Request;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.framework.i18n.LocalizedStringDelegator;
import com.ibm.form.platform.service.rest.jaxrs.RESTHttpHeaders;
import com.ibm.form.platform.service.rest.jaxrs.RESTLanguageType;
import com.ibm.javax.ws.rs.DefaultValue;
import com.ibm.javax.ws.rs.GET;
import com.ibm.javax.ws.rs.HeaderParam;
import com.ibm.javax.ws.rs.Path;
import com.ibm.javax.ws.rs.PathParam;
import com.ibm.javax.ws.rs.Produces;
import com.ibm.javax.ws.rs.QueryParam;
import com.ibm.javax.ws.rs.core.Context;
import com.ibm.javax.ws.rs.core.MediaType;
import com.ibm.javax.ws.rs.core.Response;
import com.ibm.javax.ws.rs.core.Response.ResponseBuilder;
import com.ibm.javax.ws.rs.core.UriInfo;
import com.ibm.json.saj.JSONValue;

import obmerix.impl.nl.Messages;
import obmerix.impl.services.dominoservice.DominoServiceConstants;
import obmerix.impl.services.dominoservice.DominoServiceUtils;
import obmerix.util.DNSF2VoltUtils;
import obmerix.util.NSFUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import javax.annotation.security.RolesAllowed;

import lotus.domino.Database;
import lotus.domino.NotesException;
import lotus.domino.Session;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Endpoint class for DominoService REST operations.
 * 
 * The DominoService endpoint provides a REST API for interacting with Domino databases. Using this API, 
 * users can browse Domino databases, views, forms and agents, and register a Domino application.
 */
@SuppressWarnings("nls")
public class DominoServiceEndpoint implements DominoServiceConstants {
	
	/**
	 * Gets a list of databases for the given server.
	 * 
	 * @return A JSON response containing the databases for the given server.
	 * @param pServer - path to remote domino server (e.g. cluster/myorg)
	 * @param pPageSize - integer representing number of records to return per pageNumber.  Defaults to 100.
	 * @param pPageNumber - integer representing the results page to return entries for.  Defaults to 1.
	 * @param pSearchFilter - filter applied to the db list
	 * @param pInclVoltApps - boolean when true, includes Volt Applications in results, otherwise does not.	 
	 * @exception ServiceException
	 */
	@GET
	@Path("databases")
	@Produces("application/json")
	@RolesAllowed("EditApplicationsUsers")
	public Object getDatabases(@QueryParam("server") String pServer, @DefaultValue("100") @QueryParam("pageSize") int pPageSize, @DefaultValue("1") @QueryParam("page") int pPageNumber,
			@QueryParam("filter") String pSearchFilter, @DefaultValue("false") @QueryParam("inclVoltApps") boolean pInclVoltApps) throws ServiceException {

		// jval is set only inside the try. A NotesException leaves through EditUserException, so
		// jval is always assigned after this block.
		JSONValue jval;
		Map<String, Object> dbResults = null;	
		Session session = NSFUtils.getSession(true);
		try {
			// A missing filter is passed as an empty string, so getDatabases never receives null
			// here.
			String searchFilter = (pSearchFilter != null ? pSearchFilter : "");
			dbResults = DominoServiceUtils.getDatabases(searchFilter, session, pPageNumber, pPageSize, pServer, pInclVoltApps);
			jval = JSONUtils.convertObjectToJSON(null, dbResults, "databases").getValue();
		} catch (NotesException ne) {
			throw new EditUserException(ne);
		}
		
		ResponseBuilder builder = Response.status(Response.Status.OK);
        builder.type(MediaType.APPLICATION_JSON_TYPE);
        builder.entity(jval);
        // No-cache keeps clients from reusing stale listings of databases, which can change
        // between calls.
        ResponseBuilderUtils.setNoCache(builder);

        return builder.build();
	}
	
	
	/**
	 * Gets a list of Domino views for a specified Domino database.
	 * 
	 * @return A JSON response containing list of views for a given database.
	 * @param pDbId - real name of Domino database (e.g. /identifier/personalid.nsf)
	 * @param pServer - string representing server CN (e.g. in CN=ibm/O=example ibm is server CN)
	 * @param pPageSize - integer representing number of records to return per pageNumber.  Defaults to 100.
	 * @param pPageNumber - integer representing the results page to return entries for.  
	 *                      (e.g. if pagesize is 50 and pagenumber is 2, list items 51-100
	 *                       Defaults to 1.
	 * @param pFilterText - filter text; not applied to the results
	 * @param pInclHidden - boolean when true, includes hidden views in results, otherwise does not
	 * @param pInclSystem - boolean when true, include system views in results, otherwise does not.
	 * @exception ServiceException
	 */
	@GET
	@Path("databases/{dbId}/views")
	@Produces("application/json")
	@RolesAllowed("EditApplicationsUsers")
	public Object getViews(@PathParam("dbId") String pDbId, @QueryParam("server") String pServer, @DefaultValue("100") @QueryParam("pageSize") int pPageSize, @DefaultValue("1") @QueryParam("page") int pPageNumber,
			@QueryParam("filter") String pFilterText, @DefaultValue("false") @QueryParam("inclHidden") boolean pInclHidden, @DefaultValue("false") @QueryParam("inclSystem") boolean pInclSystem) throws ServiceException {

		Session session = NSFUtils.getSession(true);
		// A null database is reported below as the generic no-access error, which names the
		// requested dbId.
		Database db = DominoServiceUtils.getDBFromId(pDbId, pServer, session);

		JSONValue jval = null;
		List<Map<String, Object>> viewList = null;
		if (db != null) {
			viewList = DominoServiceUtils.getViews(db, pPageNumber, pPageSize, pInclHidden, pInclSystem);
			// The database handle is recycled as soon as the views are read. Nothing after this
			// line may use db.
			NSFUtils.safeRecycle(db);			
			jval = JSONUtils.convertObjectToJSON(null, viewList, "views").getValue();
			
			ResponseBuilder builder = Response.status(Response.Status.OK);
	        builder.type(MediaType.APPLICATION_JSON_TYPE);
	        builder.entity(jval);
	        ResponseBuilderUtils.setNoCache(builder);
	        return builder.build();

		} else {
			throw new EditUserException(new LocalizedStringDelegator(Messages.DominoServiceTransport_CLFNI3010E_DatabaseGenericNoAccess, 
					new Object[] { pDbId }).toStringAsApp());
		}
	}

	
	
	/**
	 * Gets a list of Domino Forms for a specified Domino database.
	 * 
	 * @return A JSON response containing list of forms for a given database.
	 * @param pDbId - real name of Domino database (e.g. /identifier/personalid.nsf)
	 * @param pServer - string representing server CN (e.g. in CN=ibm/O=example ibm is server CN)
	 * @param pPageSize - integer representing number of records to return per pageNumber.  Defaults to 100.
	 * @param pPageNumber - integer representing the results page to return entries for.  
	 *                      (e.g. if pagesize is 50 and pagenumber is 2, list items 51-100
	 *                       Defaults to 1.	 
	 * @exception ServiceException
	 */
	@GET
	@Path("databases/{dbId}/forms")
	@Produces("application/json")
	@RolesAllowed("EditApplicationsUsers")
	public Object getForms(@PathParam("dbId") String pDbId, @QueryParam("server") String pServer, @DefaultValue("100") @QueryParam("pageSize") int pPageSize, 
			@DefaultValue("1") @QueryParam("page") int pPageNumber) throws ServiceException {
		
		JSONValue jval = null;
		 // Only a null list is an error. An empty list is still returned as 200 with an empty
		 // "forms" array.
		 List<Map<String, Object>> formList = DominoServiceUtils.getForms(pDbId, pServer, pPageNumber, pPageSize);
		if (formList != null) {
			jval = JSONUtils.convertObjectToJSON(null, formList, "forms").getValue();
			ResponseBuilder builder = Response.status(Response.Status.OK);
	        builder.type(MediaType.APPLICATION_JSON_TYPE);
	        builder.entity(jval);
	        ResponseBuilderUtils.setNoCache(builder);
	        return builder.build();

		} else {
			throw new EditUserException(new LocalizedStringDelegator(Messages.DominoServiceTransport_CLFNI3010E_DatabaseGenericNoAccess, 
					new Object[] { pDbId }).toStringAsApp());
		}
	}

	
	/**
	 * Gets a list of Domino Agents for a specified Domino database.
	 * 
	 * @return A JSON response containing list of agents for a given database.
	 * @param pDbId - real name of Domino database (e.g. /identifier/personalid.nsf)
	 * @param pServer - string representing server CN (e.g. in CN=ibm/O=example ibm is server CN)
	 * @param pPageSize - integer representing number of records to return per pageNumber.  Defaults to 100.
	 * @param pPageNumber - integer representing the results page to return entries for.  
	 *                      (e.g. if pagesize is 50 and pagenumber is 2, list items 51-100
	 *                       Defaults to 1.
	 * @exception ServiceException
	 */
	@GET
	@Path("databases/{dbId}/agents")
	@Produces("application/json")
	@RolesAllowed("EditApplicationsUsers")
	public Object getAgents(@PathParam("dbId") String pDbId, @QueryParam("server") String pServer, @DefaultValue("100") @QueryParam("pageSize") int pPageSize,
			@DefaultValue("1") @QueryParam("page") int pPageNumber) throws ServiceException {

		JSONValue jval = null;
		// A null agent list maps to the same no-access message as the other lookups. An empty list
		// is a normal result.
		List<Map<String, Object>> agentList = DominoServiceUtils.getAgents(pDbId, pServer, pPageNumber, pPageSize);
		if (agentList != null) {
			jval = JSONUtils.convertObjectToJSON(null, agentList, "agents").getValue();
			ResponseBuilder builder = Response.status(Response.Status.OK);
			builder.type(MediaType.APPLICATION_JSON_TYPE);
			builder.entity(jval);
			ResponseBuilderUtils.setNoCache(builder);
			return builder.build();

		} else {
			throw new EditUserException(new LocalizedStringDelegator(Messages.DominoServiceTransport_CLFNI3010E_DatabaseGenericNoAccess,
					new Object[] { pDbId }).toStringAsApp());
		}
	}
	
	/**
	 * Returns the fields of one form as a JSON list under "fields". Unlike the listing calls, it
	 * takes no paging parameters.
	 */
	@GET
	@Path("databases/{dbId}/forms/{formId}")
	@Produces("application/json")
	@RolesAllowed("EditApplicationsUsers")
	public Object getFormFields(@PathParam("dbId") String pDbId, @PathParam("formId") String pFormId, @QueryParam("server") String pServer) throws ServiceException {

		JSONValue jval = null;
		// A null result is reported as no access to the database, not as a missing form.
		List<Map<String, Object>> fieldList = DominoServiceUtils.getFormFields(pDbId, pServer, pFormId);
		if (fieldList != null) {
			jval = JSONUtils.convertObjectToJSON(null, fieldList, "fields").getValue();
			ResponseBuilder builder = Response.status(Response.Status.OK);
			builder.type(MediaType.APPLICATION_JSON_TYPE);
			builder.entity(jval);
			ResponseBuilderUtils.setNoCache(builder);
			return builder.build();

		} else {
			throw new EditUserException(new LocalizedStringDelegator(Messages.DominoServiceTransport_CLFNI3010E_DatabaseGenericNoAccess,
					new Object[] { pDbId }).toStringAsApp());
		}
	}

	
	/**
	 * Gets a set of Domino View columns for a specified Domino specified db/view
	 * 
	 * @return A JSON response containing list of columns for a given view
	 * @param pDbId - real name of Domino database (e.g. /identifier/personalid.nsf)
	 * @param pViewName - name of view (e.g. xyz/abc)
	 * @param pServer - string representing server CN (e.g. in CN=ibm/O=example ibm is server CN)
	 * @exception ServiceException
	 */
	@GET
	@Path("databases/{dbId}/views/{viewName}")
	@Produces("application/json")
	@RolesAllowed("EditApplicationsUsers")
	public Object getViewColumns(@PathParam("dbId") String pDbId, @PathParam("viewName") String pViewName , @QueryParam("server") String pServer) throws ServiceException {
        JSONValue jval      = null;
		
		// Returns the view's metadata as a single object wrapped under "View", not as a paged
		// list.
		Map<String, Object> viewMeta = DominoServiceUtils.getViewMetadata(pDbId, pServer, pViewName);
		if ( viewMeta!=null) {
			jval = JSONUtils.convertObjectToJSON( null, viewMeta, "View" ).getValue() ;
			ResponseBuilder builder = Response.status(Response.Status.OK);
	        builder.type(MediaType.APPLICATION_JSON_TYPE);
	        builder.entity(jval);
	        ResponseBuilderUtils.setNoCache(builder);
	        return builder.build();
		} else {
			throw new EditUserException(new LocalizedStringDelegator(Messages.DominoServiceTransport_CLFNI3010E_DatabaseGenericNoAccess, 
					new Object[] { pDbId}).toStringAsApp());
		}	
	}

	/**
	 * Gets a set of Domino View Categories for a specified Domino db/view.
	 * @param pDbId real name of Domino database (e.g. /identifier/personalid.nsf)
	 * @param pViewName real name of view (e.g.xyx) to return categories for
	 * @param pServer - string representing server CN (e.g. in CN=ibm/O=example ibm is server CN)
	 * @param pPageSize - integer representing number of records to return per pageNumber.  Defaults to 100.
	 * @param pPageNumber - integer representing the results page to return entries for.  
	 *                       (e.g. if pagesize is 50 and pagenumber is 2, list items 51-100
	 * @return A JSON response containing the categories of the given view
	 * @throws ServiceException
	 */
	@GET
	@Path("databases/{dbId}/views/{viewName}/categories")
	@Produces("application/json")
	@RolesAllowed("EditApplicationsUsers")
	public Object getViewCategories(@PathParam("dbId") String pDbId, @PathParam("viewName") String pViewName, @QueryParam("server") String pServer, 
			@DefaultValue("100") @QueryParam("pageSize") int pPageSize, @DefaultValue("1") @QueryParam("page") int pPageNumber) throws ServiceException {
		
		JSONValue jval = null;
		// Categories are paged by pPageNumber and pPageSize. A null result becomes the no-access
		// error.
		List<Map<String, Object>> viewCategories = DominoServiceUtils.getViewCategories( pDbId, pServer, pViewName, null, pPageNumber, pPageSize);
		if (viewCategories != null) {
			jval = JSONUtils.convertObjectToJSON(null,  viewCategories, "View Categories" ).getValue() ;
			ResponseBuilder builder = Response.status(Response.Status.OK);
	        builder.type(MediaType.APPLICATION_JSON_TYPE);
	        builder.entity(jval);
	        ResponseBuilderUtils.setNoCache(builder);
	        return builder.build();

		} else {
			throw new EditUserException(new LocalizedStringDelegator(Messages.DominoServiceTransport_CLFNI3010E_DatabaseGenericNoAccess, 
					new Object[] { pDbId }).toStringAsApp());
		}
	}

	
	/**
	 * Imports the Domino application identified by appId. Overwrite is on only when the parameter
	 * equals "true" in any case; a missing or other value means no overwrite. The Accept header
	 * chooses an HTML or JSON body.
	 */
	@GET
	@Path("application/{appId}/register")
	@Produces("application/json")
	@RolesAllowed("EditApplicationsUsers")
	public Object register(@PathParam("appId") String pAppId,
			 @QueryParam("overwrite") String pOverwrite, 
			 @QueryParam("nl") String pQueryLocale,
			 @HeaderParam("Accept-Language") SortedSet<RESTLanguageType> pAcceptLanguages,
			 @Context IUser pUser,
			 @Context RESTHttpHeaders pHttpHeaders, 
			 @Context UriInfo pUriInfo,
			 @Context Request pFSPRequest) {
		// Register the new Volt App from the given appId
		
		boolean isHTMLResponse = false;
		// These flags carry the outcome of the import into the response step below, so the error
		// body can be built after the catch.
		boolean isTrappedError = false;
		String trappedErrorMsg = null;
		boolean overWrite = false;

		if (pOverwrite != null && pOverwrite.equalsIgnoreCase("true")) {
			overWrite = true;

		}

		// The scan stops at the first acceptable type compatible with text/xml. Otherwise the
		// response defaults to JSON.
		List<MediaType> acceptableMediaTypes = pHttpHeaders.getAcceptableMediaTypes();
		for (MediaType mediaType : acceptableMediaTypes) {
			if (mediaType.isCompatible(MediaType.TEXT_XML_TYPE)) {
				isHTMLResponse = true;
				break;
			}
		}


		// Only ServicesPlatformException is turned into an error response. Any other exception
		// leaves the method unhandled.
		try {
			DNSF2VoltUtils.importDominoDbToVoltBuilder(pAppId, overWrite);

		} catch (ServicesPlatformException spe) {
			isTrappedError = true;
			trappedErrorMsg = spe.getLocalizedMessage();
			// When there is no localized message, the plain exception message is used instead.
			if (StringUtils.isEmpty(trappedErrorMsg)) {
				// fall back to the plain message if there is no localized one
				trappedErrorMsg = spe.getMessage();
			}
			if (trappedErrorMsg.startsWith(spe.getClass().getName())) {
				// for standard java exceptions, there isn't a useful
				// localization for the exception name,
				// so we mustn't include it.
				trappedErrorMsg = trappedErrorMsg.substring(1 + spe.getClass().getName().length()).trim();
			}

		}
		
		// Success returns 200 and a trapped error returns 400. The JSON body has the same three
		// keys in both cases.
		if (!isTrappedError) {
			// return status code ok and a response depending on the dataType of
			// the message
			ResponseBuilder builder = Response.status(Response.Status.OK);
			if (isHTMLResponse) {
				builder.type("text/html");
				builder.entity("<html><body><h1>" + Messages.DNSF2VoltUtils_CLFNI3044I_ResponseSuccessTitle + "</h1><p>"
						+ Messages.DNSF2VoltUtils_CLFNI3045I_ResponseSuccessMessage + "</p></body></html>");
				return builder.build();

			} else {
				// default to JSON
				builder.type(MediaType.APPLICATION_JSON_TYPE);
				builder.type(MediaType.APPLICATION_JSON_TYPE);
				Map<String, Object> resultMap = new HashMap<String, Object>();
				resultMap.put("status", "success");
				// "result" is 1 on success and -1 on error. "errorMsg" is empty on success, so
				// clients can read it unconditionally.
				resultMap.put("result", Integer.parseInt("1"));
				resultMap.put("errorMsg", "");
				JSONValue jval = JSONUtils.convertObjectToJSON(null, resultMap, "result").getValue();
				builder.entity(jval);
				return builder.build();
			}
			
		} else {
			// return status code error and a response depending on the dataType of
			// the message
			ResponseBuilder builder = Response.status(Response.Status.BAD_REQUEST);
			if (isHTMLResponse) {
				builder.type("text/html");
				// The error text comes from the exception, so it is HTML-escaped before being
				// placed in the page.
				builder.entity("<html><body><h1>" + Messages.DNSF2VoltUtils_CLFNI3043E_ResponseErrorTitle + "</h1>" + StringEscapeUtils.escapeHtml(trappedErrorMsg)
						+ "</body></html>");
				return builder.build();

			} else {
				// default to JSON
				builder.type(MediaType.APPLICATION_JSON_TYPE);
				Map<String, Object> resultMap = new HashMap<String, Object>();
				resultMap.put("status", "error");
				resultMap.put("result", Integer.parseInt("-1"));
				// This carries the localized message with any leading exception class name already
				// stripped.
				resultMap.put("errorMsg", trappedErrorMsg);
				JSONValue jval = JSONUtils.convertObjectToJSON(null, resultMap, "result").getValue();
				builder.entity(jval);
				return builder.build();
			}
		}

	}

}
