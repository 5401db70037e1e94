/*
 * Admin-only REST endpoints for reading and changing three kinds of configuration records:
 * settings, service descriptions and service credentials, all stored through one IConfigData. Read
 * endpoints fetch DConfig lists or single records and write them as JSON with JSONValueBuilder.
 * Each write endpoint first checks the double-submit cookie, then turns the JSON body into a
 * DConfig with parseConfigJson, validates the fields that kind of record needs, and only then
 * calls the store. Service description XML is accepted only if the injected builder factory can
 * parse it and the service manager reports the parsed service as available. The three setters must
 * be called before write requests arrive, because those paths dereference the NitroConfig, the
 * factory and the manager.
 */
package obmerix.impl.endpoints.config;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceDescriptionBuilder;
import com.ibm.form.nitro.service.services.IServiceDescriptionBuilderFactory;
import com.ibm.form.nitro.service.services.IServiceManager;
import com.ibm.form.nitro.service.services.ServiceException;
import com.ibm.form.nitro.util.RESTUtils;
import com.ibm.form.nitro.util.ResponseBuilderUtils;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.framework.i18n.LocaleUtils;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;
import com.ibm.form.platform.service.rest.jaxrs.RESTHttpHeaders;
import com.ibm.javax.ws.rs.Consumes;
import com.ibm.javax.ws.rs.DELETE;
import com.ibm.javax.ws.rs.GET;
import com.ibm.javax.ws.rs.POST;
import com.ibm.javax.ws.rs.PUT;
import com.ibm.javax.ws.rs.Path;
import com.ibm.javax.ws.rs.PathParam;
import com.ibm.javax.ws.rs.Produces;
import com.ibm.javax.ws.rs.core.Context;
import com.ibm.javax.ws.rs.core.MediaType;
import com.ibm.javax.ws.rs.core.Response;
import com.ibm.javax.ws.rs.core.UriInfo;
import com.ibm.json.saj.JSONValue;
import com.ibm.json.saj.JSONValueBuilder;
import com.ibm.json.saj.SajException;

import obmerix.impl.config.DConfig;
import obmerix.impl.config.DConfigData;
import obmerix.impl.config.IConfigData;
import obmerix.impl.nl.Messages;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.security.RolesAllowed;

import org.apache.commons.lang.StringUtils;

public class DConfigEntryPoint {

	/**
	 * Top-level keys of the object returned by getAllConfigurations; JSON_PROPERTIES is also the
	 * key updateSettings reads its array from.
	 */
	private static final String JSON_PROPERTIES					= "properties";
	private static final String JSON_SERVICE_DESCRIPTIONS	    = "serviceDescriptions";
	private static final String JSON_SERVICE_CREDENTIALS	    = "serviceCredentials";
	
	/**
	 * Per-record keys, shared by the JSON responses and by parseConfigJson, so renaming one
	 * changes both the output and the accepted input. JSON_SERVICE_XML and
	 * JSON_SERVICE_XML_PARTIAL both carry getServiceXmlContent: the list response uses the partial
	 * key, while the single-record response and request parsing use the plain one.
	 */
	private static final String JSON_UID						= "uid";
	private static final String JSON_PROP_NAME					= "pName";
	private static final String JSON_PROP_VALUE					= "pValue";
	private static final String JSON_PROP_ENABLED				= "pEnabled";
	private static final String JSON_SERVICE_NAME				= "sName";
	private static final String JSON_SERVICE_DESCRIPTION		= "sDescription";
	private static final String JSON_SERVICE_XML				= "sXML";
	private static final String JSON_SERVICE_XML_PARTIAL		= "sXMLPartial";
	private static final String JSON_CRED_ALIAS  				= "cAlias";
	private static final String JSON_CRED_DESCRIPTION  			= "cDescription";
	private static final String JSON_CRED_USER_NAME 			= "cUserName";
	private static final String JSON_CRED_PASSWORD 				= "cPassword";
	private static final String JSON_CRED_CONSUMERS 			= "cConsumers";
	
	/**
	 * Used only when service description XML fails to parse or check.
	 */
	private static Log sLog = LogFactory.getLog(DConfigEntryPoint.class);
	
	private NitroConfig mNitroConfig;
	/**
	 * Created directly for each instance rather than set through a setter; every endpoint reads
	 * and writes through this one object.
	 */
	private IConfigData mConfigData = new DConfigData();;
	private IServiceDescriptionBuilderFactory mServiceDescriptionBuilderFactory;
	private IServiceManager mServiceManager;
	
	/**
	 * Provides the flag passed to every double-submit cookie check, so it must be set before any
	 * write endpoint is called.
	 */
	public void setNitroConfig(NitroConfig pNitroConfig) {
		this.mNitroConfig = pNitroConfig;
	}
	
	/**
	 * Supplies a fresh description builder for each XML validation.
	 */
	public void setServiceDescriptionBuilderFactory(IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory) {
		this.mServiceDescriptionBuilderFactory = pServiceDescriptionBuilderFactory;
	}

	/**
	 * Decides whether a parsed service description counts as valid, through isAvailable.
	 */
	public void setServiceManager(IServiceManager pServiceManager) {
		this.mServiceManager = pServiceManager;
	}

	/**
	 * Fetches all three lists first, then writes one object shaped like
	 * {"properties":[{uid,pName,pValue,pEnabled}...],"serviceDescriptions":[{uid,sName,sDescription,sXMLPartial}...],"serviceCredentials":[{uid,cAlias,cDescription}...]}.
	 * An empty list yields an empty array, not a missing key.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed("AdministrativeUsers")
	public Response getAllConfigurations() {
		List<DConfig> properties = mConfigData.getSettings();
		List<DConfig> serviceDescriptions = mConfigData.getServiceDescriptions();
		List<DConfig> serviceCreds = mConfigData.getServiceCredentials();
				
		JSONValueBuilder builder = new JSONValueBuilder();
		try {
			builder.beginObject();
			// Each beginProperty/beginObject/beginArray must be closed by its matching end call
			// before the next sibling starts; an unbalanced sequence makes the builder throw
			// SajException.
			builder.beginProperty(JSON_PROPERTIES);
				builder.beginArray();
				for (DConfig prop : properties) {
					builder.beginObject();
						builder.beginProperty(JSON_UID);
						builder.value(prop.getUnid());
						builder.endProperty();
						builder.beginProperty(JSON_PROP_NAME);
						builder.value(prop.getSettingName());
						builder.endProperty();
					    builder.beginProperty(JSON_PROP_VALUE);
						builder.value(prop.getSettingValue());
						builder.endProperty();
					    builder.beginProperty(JSON_PROP_ENABLED);
						builder.value(prop.getEnabled());
						builder.endProperty();
				    builder.endObject();
				}
				builder.endArray();
				builder.endProperty();
		    builder.beginProperty(JSON_SERVICE_DESCRIPTIONS);
				builder.beginArray();
				for (DConfig sd : serviceDescriptions) {
					builder.beginObject();
					    builder.beginProperty(JSON_UID);
						builder.value(sd.getUnid());
						builder.endProperty();
						builder.beginProperty(JSON_SERVICE_NAME);
						builder.value(sd.getServiceName());
					    builder.endProperty();
						builder.beginProperty(JSON_SERVICE_DESCRIPTION);
						builder.value(sd.getServiceDescription());
						builder.endProperty();
						builder.beginProperty(JSON_SERVICE_XML_PARTIAL);
						builder.value(sd.getServiceXmlContent());
						builder.endProperty();
					builder.endObject();
				}
				builder.endArray();
				builder.endProperty();
				// Credentials expose only uid, alias and description here; user name, password and
				// consumers are read from requests but are not written to this response.
				builder.beginProperty(JSON_SERVICE_CREDENTIALS);
				builder.beginArray();
				for (DConfig cred : serviceCreds) {
					builder.beginObject();
					    builder.beginProperty(JSON_UID);
						builder.value(cred.getUnid());
						builder.endProperty();
						builder.beginProperty(JSON_CRED_ALIAS);
						builder.value(cred.getAlias());
					    builder.endProperty();
						builder.beginProperty(JSON_CRED_DESCRIPTION);
						builder.value(cred.getCredDescription());
						builder.endProperty();
					builder.endObject();
				}
				builder.endArray();
				builder.endProperty();
			builder.endObject();
		} catch (SajException ex) {
			// Builder errors come out as an unchecked ServicesPlatformException instead of a
			// response built by this method.
			throw new ServicesPlatformException(ex);
		}
		 // The response is marked no-cache, so clients always see the current configuration after
		 // an edit.
		 return ResponseBuilderUtils.getOKNoCacheResponse(builder.getValue(), MediaType.APPLICATION_JSON_TYPE).build();
	}
	

	/**
	 * Returns one service description with its XML under the sXML key, unlike the sXMLPartial key
	 * used in the list response.
	 */
	@GET
	@Path("service/description/{uid}")
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed("AdministrativeUsers")
	public Response getServiceDescriptionByUid(@PathParam("uid") String pUid) {
		DConfig sd = mConfigData.getServiceDescriptionByUid(pUid);
		
		JSONValueBuilder builder = new JSONValueBuilder();
		try {
			builder.beginObject();
		    	builder.beginProperty(JSON_UID);
				builder.value(sd.getUnid());
				builder.endProperty();
				builder.beginProperty(JSON_SERVICE_NAME);
				builder.value(sd.getServiceName());
			    builder.endProperty();
				builder.beginProperty(JSON_SERVICE_DESCRIPTION);
				builder.value(sd.getServiceDescription());
				builder.endProperty();
				builder.beginProperty(JSON_SERVICE_XML);
				builder.value(sd.getServiceXmlContent());
				builder.endProperty();
			builder.endObject();
		} catch (SajException ex) {
			throw new ServicesPlatformException(ex);
		}
		 return ResponseBuilderUtils.getOKNoCacheResponse(builder.getValue(), MediaType.APPLICATION_JSON_TYPE).build();
	}
	
	/**
	 * Steps run in this order: cookie check, parse, blank-XML check, XML validity check, then
	 * store. The first failure returns 400 and nothing is stored.
	 */
	@POST
	@Path("service/description")
	@RolesAllowed("AdministrativeUsers")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response createServiceDescription(@Context IUser pUser,
            @Context RESTHttpHeaders pHttpHeaders, @Context UriInfo pUriInfo,
            JSONValue pPayload) {
		
		// Runs before the body is touched, so a request failing the double-submit check is
		// rejected without any parsing.
		RESTUtils.checkDoubleSubmitCookie(pHttpHeaders, pUriInfo, mNitroConfig.isProtectSensitiveActions(), pUser);
		
        DConfig serviceDesc = null;
        try {
        	serviceDesc = parseConfigJson(pPayload); 
        } catch (Exception ex) {
        	// Parse failures, including an empty body, return the exception's localized message as
        	// the 400 body.
        	return Response.status(Response.Status.BAD_REQUEST).entity(ex.getLocalizedMessage()).build();
        }
        
        String xmlContent = serviceDesc.getServiceXmlContent();
        if (StringUtils.isBlank(xmlContent)) {
        	return Response.status(Response.Status.BAD_REQUEST).entity(Messages.DConfigEntrypoint_CLFNI3028E_RequestDataInvalid.toString(LocaleUtils.getRequestLocale())).build();
        }
        
        // Validity means the XML parses as a service description and the service manager reports
        // it available; a parse error is logged and also gives 400.
        if (!isValidServiceDescriptionXML(xmlContent)) {
        	return Response.status(Response.Status.BAD_REQUEST).entity(Messages.DConfigEntrypoint_CLFNI3029E_ServiceDescriptionXMLInvalid.toString(LocaleUtils.getRequestLocale())).build();
        }
        
        String uid = mConfigData.addServiceDescription(serviceDesc);
        // The body is built by string concatenation, for example uid abc gives {"uid": "abc"}.
        String responseStr = "{\"uid\": " +  "\"" + uid + "\"" + "}";
        return ResponseBuilderUtils.getOKNoCacheResponse(responseStr, MediaType.APPLICATION_JSON_TYPE).build();
        
	}
	
	/**
	 * A credential needs a non-blank alias, user name and password; description and consumers are
	 * optional.
	 */
	@POST
	@Path("service/cred")
	@RolesAllowed("AdministrativeUsers")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response createServiceCred(@Context IUser pUser,
            @Context RESTHttpHeaders pHttpHeaders, @Context UriInfo pUriInfo,
            JSONValue pPayload) {
		
		RESTUtils.checkDoubleSubmitCookie(pHttpHeaders, pUriInfo, mNitroConfig.isProtectSensitiveActions(), pUser);
		
        DConfig serviceCred = null;
        try {
        	serviceCred = parseConfigJson(pPayload); 
        } catch (Exception ex) {
        	return Response.status(Response.Status.BAD_REQUEST).entity(ex.getLocalizedMessage()).build();
        }
        
        // The password is held as a char array, so String.valueOf turns it back into text for the
        // blank test; a password of three spaces is blank and is rejected with 400.
        if (StringUtils.isBlank(serviceCred.getAlias()) || 
          (StringUtils.isBlank(serviceCred.getUserName())) ||
          (serviceCred.getPassword() == null ||  StringUtils.isBlank(String.valueOf(serviceCred.getPassword())))) {
        	return Response.status(Response.Status.BAD_REQUEST).entity(Messages.DConfigEntrypoint_CLFNI3028E_RequestDataInvalid.toString(LocaleUtils.getRequestLocale())).build();
        }
        
        String uid = mConfigData.addServiceCredential(serviceCred);
        String responseStr = "{\"uid\": " +  "\"" + uid + "\"" + "}";
        return ResponseBuilderUtils.getOKNoCacheResponse(responseStr, MediaType.APPLICATION_JSON_TYPE).build();
        
	}
	
	/**
	 * The record to update is identified by the path uid. A body without uid takes the path value;
	 * a body with a different uid, such as path a1 and body a2, is rejected with the
	 * mismatched-uids message before any XML check.
	 */
	@PUT
	@Path("service/description/{uid}")
	@RolesAllowed("AdministrativeUsers")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response updateServiceDescription(@Context IUser pUser,
            @Context RESTHttpHeaders pHttpHeaders, @Context UriInfo pUriInfo,
            @PathParam("uid") String pUid,
            JSONValue pPayload) {
		
		RESTUtils.checkDoubleSubmitCookie(pHttpHeaders, pUriInfo, mNitroConfig.isProtectSensitiveActions(), pUser);

	    DConfig serviceDesc = null;
        try {
        	serviceDesc = parseConfigJson(pPayload); 
        } catch (Exception ex) {
        	return Response.status(Response.Status.BAD_REQUEST).entity(ex.getLocalizedMessage()).build();
        }
        
        if (StringUtils.isBlank(serviceDesc.getUnid())) {
        	serviceDesc.setUnid(pUid);
        } else {
        	if (!pUid.equals(serviceDesc.getUnid())) {
        		return Response.status(Response.Status.BAD_REQUEST).entity(Messages.DConfigEntrypoint_CLFNI3030E_MismatchedUids.toString(LocaleUtils.getRequestLocale())).build();
        	}
        }
        
        // Updates go through the same XML checks as creation, so a description cannot be replaced
        // with XML that fails to parse or names an unavailable service.
        String xmlContent = serviceDesc.getServiceXmlContent();
        if (StringUtils.isBlank(xmlContent)) {
        	return Response.status(Response.Status.BAD_REQUEST).entity(Messages.DConfigEntrypoint_CLFNI3028E_RequestDataInvalid.toString(LocaleUtils.getRequestLocale())).build();
        }
        
        if (!isValidServiceDescriptionXML(xmlContent)) {
        	return Response.status(Response.Status.BAD_REQUEST).entity(Messages.DConfigEntrypoint_CLFNI3029E_ServiceDescriptionXMLInvalid.toString(LocaleUtils.getRequestLocale())).build();
        }
        
        mConfigData.updateServiceDescription(serviceDesc);
        return ResponseBuilderUtils.getOKNoCacheResponse();
        
	}
	
	/**
	 * Credential updates reconcile the uid in the same way as description updates, then apply the
	 * same required-field checks as creation.
	 */
	@PUT
	@Path("service/cred/{uid}")
	@RolesAllowed("AdministrativeUsers")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response updateServiceCred(@Context IUser pUser,
            @Context RESTHttpHeaders pHttpHeaders, @Context UriInfo pUriInfo,
            @PathParam("uid") String pUid,
            JSONValue pPayload) {
		
		RESTUtils.checkDoubleSubmitCookie(pHttpHeaders, pUriInfo, mNitroConfig.isProtectSensitiveActions(), pUser);
		
		DConfig serviceCred = null;
        try {
        	serviceCred = parseConfigJson(pPayload); 
        } catch (Exception ex) {
        	return Response.status(Response.Status.BAD_REQUEST).entity(ex.getLocalizedMessage()).build();
        }
        
        if (StringUtils.isBlank(serviceCred.getUnid())) {
        	serviceCred.setUnid(pUid);
        } else {
        	if (!pUid.equals(serviceCred.getUnid())) {
        		return Response.status(Response.Status.BAD_REQUEST).entity(Messages.DConfigEntrypoint_CLFNI3030E_MismatchedUids.toString(LocaleUtils.getRequestLocale())).build();
        	}
        }
        
        if (StringUtils.isBlank(serviceCred.getAlias()) || 
          (StringUtils.isBlank(serviceCred.getUserName())) ||
          (serviceCred.getPassword() == null ||  StringUtils.isBlank(String.valueOf(serviceCred.getPassword())))) {
        	return Response.status(Response.Status.BAD_REQUEST).entity(Messages.DConfigEntrypoint_CLFNI3028E_RequestDataInvalid.toString(LocaleUtils.getRequestLocale())).build();
        }
        
        // The update passes the whole parsed record, so fields absent from the body arrive at the
        // store as null.
        mConfigData.updateServiceCredential(serviceCred);
        return ResponseBuilderUtils.getOKNoCacheResponse();
        
	}
	
	/**
	 * One delete endpoint serves every record kind, addressed only by uid under the resource root.
	 */
	@DELETE
	@Path("{uid}")
	@RolesAllowed("AdministrativeUsers")
	public Response delete(@Context IUser pUser, @Context RESTHttpHeaders pHttpHeaders, @Context UriInfo pUriInfo,
			@PathParam("uid") String pUid) {
		
		RESTUtils.checkDoubleSubmitCookie(pHttpHeaders, pUriInfo, mNitroConfig.isProtectSensitiveActions(), pUser);
	
		mConfigData.deleteByUnid(pUid);
		return ResponseBuilderUtils.getOKNoCacheResponse();
	}
	
	/**
	 * Reads every known key, whatever kind of record the caller means, so one parser serves
	 * settings, descriptions and credentials; any absent key becomes null on the returned DConfig.
	 * An absent payload or one without a root node throws, and the callers turn that into a 400.
	 */
	private DConfig parseConfigJson(JSONValue pPayload) throws Exception {
		
		if (pPayload == null || pPayload.getRootNode() == null) {	
			throw new ServicesPlatformException(Messages.DConfigEntrypoint_CLFNI3027E_RequestDataEmpty);
		}
		
		
		DConfig configData = new DConfig();
		
		JSONValue uid = ((JSONValue)pPayload.getObjectValue().get(JSON_UID));
		JSONValue pName = ((JSONValue)pPayload.getObjectValue().get(JSON_PROP_NAME));
	    JSONValue pValue =  ((JSONValue)pPayload.getObjectValue().get(JSON_PROP_VALUE));
		JSONValue pEnabled = ((JSONValue)pPayload.getObjectValue().get(JSON_PROP_ENABLED));
		JSONValue sXml = ((JSONValue)pPayload.getObjectValue().get(JSON_SERVICE_XML));
		JSONValue sName = ((JSONValue)pPayload.getObjectValue().get(JSON_SERVICE_NAME));
		JSONValue sDescription =  ((JSONValue)pPayload.getObjectValue().get(JSON_SERVICE_DESCRIPTION));
		JSONValue cAlias = ((JSONValue)pPayload.getObjectValue().get(JSON_CRED_ALIAS));
		JSONValue cDescription =  ((JSONValue)pPayload.getObjectValue().get(JSON_CRED_DESCRIPTION));
		JSONValue cUserName =  ((JSONValue)pPayload.getObjectValue().get(JSON_CRED_USER_NAME));
		JSONValue cPassword = ((JSONValue)pPayload.getObjectValue().get(JSON_CRED_PASSWORD));
		JSONValue cConsumers = ((JSONValue)pPayload.getObjectValue().get(JSON_CRED_CONSUMERS));
		
		// Consumers keep only non-blank strings. An absent key or an empty array leaves the list
		// null, while an array holding only blanks, such as [" "], gives an empty list.
		List<String> consumerList = null;
		if (cConsumers != null) {
			List<JSONValue> consumers = cConsumers.getArrayValue();
			if (consumers != null && !consumers.isEmpty()) {
				consumerList = new ArrayList<String>();
				for (JSONValue consumer : consumers) {
					String consumerStr = consumer.getStringValue();
					if (StringUtils.isNotBlank(consumerStr)) {
						consumerList.add(consumerStr);
					}
				}
			}
		}
		
		configData.setUnid(uid == null ? null : uid.getStringValue());
		configData.setSettingName(pName == null ? null : pName.getStringValue());;
		configData.setSettingValue(pValue == null ? null : pValue.getStringValue());
		configData.setEnabled(pEnabled == null ? null : pEnabled.getStringValue());
		configData.setServiceName(sName == null ? null : sName.getStringValue());
		configData.setServiceDescription(sDescription == null ? null : sDescription.getStringValue());
		configData.setServiceXmlContent(sXml == null ? null : sXml.getStringValue());
		configData.setAlias(cAlias == null ? null : cAlias.getStringValue());
		configData.setCredDescription(cDescription == null ? null : cDescription.getStringValue());
		configData.setUserName(cUserName == null ? null : cUserName.getStringValue());
		// The password is stored as a char array rather than a String.
		configData.setPassword(cPassword == null ? null : cPassword.getStringValue().toCharArray());
		configData.setConsumers(cConsumers == null ? null : consumerList);
		
		return configData;
	}
	
	/**
	 * Expects a body like {"properties":[{"pName":"a","pValue":"1"}, ...]}. Every entry is parsed
	 * before anything is stored, and a parse failure in any entry returns 400, so no partial
	 * update reaches the store.
	 */
	@PUT
	@Path("properties")
	@RolesAllowed("AdministrativeUsers")
	@Consumes("application/json")
	public Response updateSettings(@Context IUser pUser,
            @Context RESTHttpHeaders pHttpHeaders, @Context UriInfo pUriInfo,
            JSONValue pPayload) {
		
		RESTUtils.checkDoubleSubmitCookie(pHttpHeaders, pUriInfo, mNitroConfig.isProtectSensitiveActions(), pUser);
		
		// Checked here so that an empty body gets the request-data-empty message instead of a
		// generic parse error.
		if (pPayload == null || pPayload.getRootNode() == null) {	
			return Response.status(Response.Status.BAD_REQUEST)
        			.entity(Messages.DConfigEntrypoint_CLFNI3027E_RequestDataEmpty.toString(LocaleUtils.getRequestLocale()))
        			.build();
		}
		
		List<DConfig> reqProperties = new ArrayList<DConfig>();
		
		try {
			JSONValue propertiesObj = ((JSONValue)pPayload.getObjectValue().get(JSON_PROPERTIES));
			if (propertiesObj == null) {
				return Response.status(Response.Status.BAD_REQUEST)
            			.entity(Messages.DConfigEntrypoint_CLFNI3028E_RequestDataInvalid.toString(LocaleUtils.getRequestLocale()))
            			.build();
			}
			
			// An empty array is rejected at once, before any entry is parsed.
			List<JSONValue> properties = propertiesObj.getArrayValue();
			if (properties.isEmpty()) {
				return Response.status(Response.Status.BAD_REQUEST)
            			.entity(Messages.DConfigEntrypoint_CLFNI3028E_RequestDataInvalid.toString(LocaleUtils.getRequestLocale()))
            			.build();
			}
			
			for (JSONValue property : properties) {
				DConfig configProp = parseConfigJson(property);
				// Entries with a blank name or no value are dropped without an error; an
				// empty-string value is kept because only null is tested. For
				// [{"pName":"a","pValue":"1"},{"pName":"","pValue":"2"}] only the first entry is
				// stored.
				if (StringUtils.isNotBlank(configProp.getSettingName()) && configProp.getSettingValue() != null) {
					reqProperties.add(configProp);
				}
			}
		} catch (Exception ex) {
        	return Response.status(Response.Status.BAD_REQUEST).entity(ex.getLocalizedMessage()).build();
        }
				
		// If every entry was dropped, the request fails with 400 rather than calling
		// updateSettings with an empty list.
		if (reqProperties.isEmpty()) {	
			return Response.status(Response.Status.BAD_REQUEST)
        			.entity(Messages.DConfigEntrypoint_CLFNI3028E_RequestDataInvalid.toString(LocaleUtils.getRequestLocale()))
        			.build();
		}
        
        mConfigData.updateSettings(reqProperties);
        return ResponseBuilderUtils.getOKNoCacheResponse();
	}
	
	/**
	 * Each call makes a new builder from the factory, parses the XML from a StringReader and asks
	 * the service manager whether the parsed service is available. A ServiceException from either
	 * step is logged and the result stays false; any other exception propagates to the caller.
	 */
	private boolean isValidServiceDescriptionXML(String pXmlContent) {
    	boolean isValid = false;
    	IServiceDescriptionBuilder sdBuilder = mServiceDescriptionBuilderFactory.newDescriptionBuilder();
        try {
        	IServiceDescription description = sdBuilder.parse(new StringReader(pXmlContent));
        	isValid = mServiceManager.isAvailable(description);
        } catch (ServiceException ex) {
        	sLog.error(ex.getLocalizedMessage());
        }
        
        return isValid;
	}
}
