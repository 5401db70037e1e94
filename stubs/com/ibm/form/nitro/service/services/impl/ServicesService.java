// Stand-in for the forms platform (not its real code): the "services" REST service: generates service descriptions from JSON requests with its generators and invokes services through the service manager.
package com.ibm.form.nitro.service.services.impl;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceDescriptionGenerator;
import com.ibm.form.nitro.service.services.IServiceManager;
import com.ibm.form.nitro.service.services.ServiceException;
import com.ibm.form.nitro.service.services.ServiceResult;
import com.ibm.form.nitro.service.services.factory.ServiceDescriptionWriter;
import com.ibm.form.nitro.util.JSONUtils;
import com.ibm.javax.ws.rs.Consumes;
import com.ibm.javax.ws.rs.POST;
import com.ibm.javax.ws.rs.Path;
import com.ibm.javax.ws.rs.PathParam;
import com.ibm.javax.ws.rs.Produces;
import com.ibm.javax.ws.rs.core.Context;
import com.ibm.javax.ws.rs.core.MediaType;
import com.ibm.javax.ws.rs.core.Response;
import com.ibm.json.saj.JSONValue;
import com.ibm.json.saj.ast.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServicesService {
	private final List<IServiceDescriptionGenerator> mGenerators = new CopyOnWriteArrayList<IServiceDescriptionGenerator>();
	private IServiceManager mServiceManager;

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setServiceManager(IServiceManager pServiceManager) {
		mServiceManager = pServiceManager;
	}

	public IServiceManager getServiceManager() {
		return mServiceManager;
	}

	public void addServiceDescriptionGenerator(IServiceDescriptionGenerator pGenerator) {
		mGenerators.add(pGenerator);
	}

	/**
	 * The description made by the first generator (in the order added) that can handle the request;
	 * null when none can.
	 */
	public IServiceDescription generateServiceDescription(JSONValue pRequest) {
		if (pRequest == null || !pRequest.isObject()) {
			return null;
		}
		for (IServiceDescriptionGenerator generator : mGenerators) {
			if (generator.canHandle(pRequest)) {
				synchronized (generator) {
					generator.setModel((ObjectNode)pRequest.getRootNode());
					return generator.generate();
				}
			}
		}
		return null;
	}

	/**
	 * POST .../services/generate with the JSON request: answers {"id", "transportId", "xml"}.
	 */
	@POST
	@Path("generate")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response generate(JSONValue pRequest) {
		IServiceDescription description = generateServiceDescription(pRequest);
		if (description == null) {
			return Response.status(Response.Status.BAD_REQUEST).build();
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("id", description.getId());
		result.put("transportId", description.getTransportId());
		result.put("xml", ServiceDescriptionWriter.getXML(description));
		return Response.status(Response.Status.OK).entity(JSONUtils.convertObjectToJSON(null, result, null).getValue())
				.type(MediaType.APPLICATION_JSON_TYPE).build();
	}

	/**
	 * POST .../services/invoke/{id} with a JSON object of parameters: answers {"status", "parameters"}
	 * (the parameters after the run).
	 */
	@POST
	@Path("invoke/{id}")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response invoke(@Context IUser pUser, @PathParam("id") String pId, JSONValue pParameters) {
		IServiceDescription description = mServiceManager.getServiceDescription(null, pUser, pId);
		if (description == null) {
			return Response.status(Response.Status.BAD_REQUEST).build();
		}
		Map<String, Object> parameters = new LinkedHashMap<String, Object>();
		if (pParameters != null && pParameters.isObject()) {
			for (Map.Entry<String, JSONValue> entry : pParameters.getObjectValue().entrySet()) {
				parameters.put(entry.getKey(), toObject(entry.getValue()));
			}
		}
		ServiceResult serviceResult;
		try {
			serviceResult = mServiceManager.invoke(description, pUser, parameters, null);
		} catch (ServiceException ex) {
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(ex.getMessage()).build();
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("status", serviceResult == null ? null : serviceResult.getStatusCode());
		result.put("message", serviceResult == null ? null : serviceResult.getMessage());
		result.put("parameters", parameters);
		return Response.status(Response.Status.OK).entity(JSONUtils.convertObjectToJSON(null, result, null).getValue())
				.type(MediaType.APPLICATION_JSON_TYPE).build();
	}

	/**
	 * Scalars become their text (null for JSON null), objects maps and arrays lists.
	 */
	private static Object toObject(JSONValue pValue) {
		if (pValue.isObject()) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, JSONValue> entry : pValue.getObjectValue().entrySet()) {
				map.put(entry.getKey(), toObject(entry.getValue()));
			}
			return map;
		}
		if (pValue.isArray()) {
			List<Object> list = new ArrayList<Object>();
			for (JSONValue element : pValue.getArrayValue()) {
				list.add(toObject(element));
			}
			return list;
		}
		return pValue.getStringValue();
	}
}
