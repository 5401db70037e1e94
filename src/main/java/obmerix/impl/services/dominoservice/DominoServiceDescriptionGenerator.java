/*
 * Turns a JSON service configuration into service descriptions for views, documents and agents.
 * generate reads the root object's scalar settings and its fields array, wraps each field in a
 * DominoServiceViewColumn, and routes on whether a view, a form or an agent is named. The view and
 * document paths pack those values into a DominoServiceConfig and dispatch on the action name to
 * one of the static builders. Each builder starts from initializeServiceDescription and fills an
 * inbound binding, where caller parameters and fixed constants are mapped onto transport names,
 * and an outbound binding, where transport names are mapped back onto result parameters, using
 * LIST parameters for repeated rows. getApplicableLocales supplies the locale set for every
 * localized name and description, and a ServiceException raised by a builder reaches callers
 * wrapped in ServicesPlatformException.
 */
package obmerix.impl.services.dominoservice;

import com.ibm.form.nitro.service.services.IServiceBindingBuilder;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceDescriptionBuilder;
import com.ibm.form.nitro.service.services.IServiceDescriptionBuilderFactory;
import com.ibm.form.nitro.service.services.IServiceDescriptionGenerator;
import com.ibm.form.nitro.service.services.IServiceMappingBuilder;
import com.ibm.form.nitro.service.services.IServiceMappingElement;
import com.ibm.form.nitro.service.services.IServiceParameter;
import com.ibm.form.nitro.service.services.ServiceDescriptionBuilderUtils;
import com.ibm.form.nitro.service.services.ServiceException;
import com.ibm.form.nitro.service.services.ServiceMappingElementType;
import com.ibm.form.nitro.service.services.ServiceParameterType;
import com.ibm.form.nitro.service.services.factory.ServiceDescriptionBuilderFactory;
import com.ibm.form.nitro.service.services.factory.ServiceDescriptionWriter;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.framework.i18n.LocalizedStringDelegator;
import com.ibm.form.platform.service.framework.util.ThreadLocalStorage;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;
import com.ibm.freedom.common.utils.JSONUtils;
import com.ibm.json.saj.JSONValue;
import com.ibm.json.saj.ast.ArrayNode;
import com.ibm.json.saj.ast.ObjectNode;
import com.ibm.json.saj.ast.PropertyNode;

import obmerix.impl.nl.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

/**
 * Instance state is just the payload root and the injected builder factory; every builder below is
 * static and works only from its arguments, so the view and document entry points can also be
 * called without an instance. The constants interface is implemented to bring its shared names
 * into scope.
 */
public class DominoServiceDescriptionGenerator implements IServiceDescriptionGenerator, DominoServiceConstants {

	/**
	 * Shared by the static builders for their debug dumps and by the document dispatcher for its
	 * error message, so it is static rather than per instance.
	 */
	private static Log sLog = LogFactory.getLog(DominoServiceDescriptionGenerator.class);
	
	/**
	 * Stays null until setServiceDescriptionBuilderFactory is called; generate passes this value
	 * to each view, document or agent builder it reaches, where it goes into every
	 * buildServiceParameter and buildServiceMapping call.
	 */
	private IServiceDescriptionBuilderFactory mServiceDescriptionBuilderFactory;
	
	/**
	 * Root object of the configuration payload; generate reads every setting from it and returns
	 * null while it is null.
	 */
	private ObjectNode mJSONPayloadRoot;
	
	/**
	 * Leaves both fields null, so generate returns null until setModel supplies a root; the
	 * factory must also be set through its setter before the builders receive a usable one.
	 */
	public DominoServiceDescriptionGenerator() {
		
	}
	
	/**
	 * A null payload leaves the root null, which makes generate return null. A payload whose root
	 * node is not a JSON object makes the cast throw ClassCastException here, at construction time
	 * rather than in generate.
	 */
	public DominoServiceDescriptionGenerator(JSONValue pPayload) {
		if(pPayload != null)
			mJSONPayloadRoot = (ObjectNode)pPayload.getRootNode();
	}

	/**
	 * @param pServiceDescriptionBuilderFactory the serviceDescriptionBuilderFactory to set
	 */
	public void setServiceDescriptionBuilderFactory(
			IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory) {
		// Replaces the factory used by the next generate call; nothing else in this class reads
		// the field.
		this.mServiceDescriptionBuilderFactory = pServiceDescriptionBuilderFactory;
	}
	
	public ObjectNode getJSONPayloadRoot()
	{
		// Returns the stored node reference itself, so changes made by the caller to the returned
		// node are seen by the next generate call.
		return mJSONPayloadRoot;
	}
	
	public void setModel(ObjectNode pJSONPayloadRoot)
	{
		// Replaces the configuration root; the next generate reads the new node and its serialized
		// text becomes the service-description-body constant.
		mJSONPayloadRoot = pJSONPayloadRoot;
	}

	/**
	 * Builds at most one description per call from the current root. Every lookup below tolerates
	 * a missing property, but a property whose value is present and of the wrong shape fails the
	 * casts. When the root is null, or none of the view, form, delete-by-UNID or agent conditions
	 * holds, the result is null and no exception is raised.
	 */
	@Override
	public IServiceDescription generate() {
		// Stays null when the root is absent or no routing branch matches, which is how callers
		// learn that the payload described nothing buildable.
		IServiceDescription serviceDescription = null;

		if(mJSONPayloadRoot != null)
		{
			// getProperty gives null for a missing key; each such null is turned into an empty
			// string a few lines down, so absence and an empty value are treated the same by the
			// routing checks.
			PropertyNode serviceIdNode = mJSONPayloadRoot.getProperty("id");
			PropertyNode dbNode = mJSONPayloadRoot.getProperty("database");
			PropertyNode viewNode = mJSONPayloadRoot.getProperty("view");
			PropertyNode formNode = mJSONPayloadRoot.getProperty("form");
			PropertyNode serviceTypeNode = mJSONPayloadRoot.getProperty("serviceType");
			PropertyNode isCategorizedNode = mJSONPayloadRoot.getProperty("isCategorized");
			PropertyNode categoryNameNode = mJSONPayloadRoot.getProperty("categoryName");
			PropertyNode sortColumnNode = mJSONPayloadRoot.getProperty("sortByColumn");
			PropertyNode sortDirectionNode = mJSONPayloadRoot.getProperty("sortDirection");
			PropertyNode agentNode = mJSONPayloadRoot.getProperty("agentId");
			PropertyNode fieldsPNode = mJSONPayloadRoot.getProperty("fields");
			// Only the array form is accepted for fields: a missing property leaves this null and
			// the column loop is skipped, while a non-array value makes the cast throw
			// ClassCastException.
			ArrayNode fieldsNode = null;
			if(fieldsPNode != null)
				fieldsNode = (ArrayNode)fieldsPNode.getValue();
			
			// Missing settings collapse to "", never null. This matters further on:
			// getDocumentServiceDescriptionImpl and getViewServiceDescriptionImpl only test their
			// names for null, so an empty database or view name from here still passes those
			// checks.
			String dbStr = dbNode!=null? dbNode.getValue().getValue() : "";
			String agentStr = agentNode!=null? agentNode.getValue().getValue() : "";
			String viewStr = viewNode!=null? viewNode.getValue().getValue() : "";
			String formStr = formNode!=null? formNode.getValue().getValue() : "";
			// isCategorized stays a string until routing, where Boolean.parseBoolean turns it into
			// the flag; any text other than a case-insensitive "true" (including "" for a missing
			// key) becomes false.
			String isCategorizedStr = isCategorizedNode!=null? isCategorizedNode.getValue().getValue() : "";
			String categoryNameStr = categoryNameNode!=null? categoryNameNode.getValue().getValue() : "";
			String serviceIdStr = serviceIdNode!=null? serviceIdNode.getValue().getValue() : "";
			String serviceTypeStr = serviceTypeNode!=null? serviceTypeNode.getValue().getValue() : "";
			String sortColumnStr = sortColumnNode!=null? sortColumnNode.getValue().getValue() : "";
			String sortDirectionStr = sortDirectionNode!=null? sortDirectionNode.getValue().getValue() : "";

			// Collects the column definitions in payload order; the view and document builders
			// keep that order when they emit parameters.
			List<DominoServiceViewColumn> fieldList = new ArrayList<DominoServiceViewColumn>();
			if(fieldsNode !=null)
			{
				// The raw Iterator hands back plain objects, so each element is cast to
				// ObjectNode; an array element that is not an object stops generate with
				// ClassCastException.
				Iterator fieldIter = fieldsNode.iterator();
				while(fieldIter.hasNext())
				{
					ObjectNode tmpNode = (ObjectNode)fieldIter.next();
					PropertyNode title = tmpNode.getProperty("title");
					PropertyNode itemName = tmpNode.getProperty("itemName");
					PropertyNode dataType = tmpNode.getProperty("dataType");
					PropertyNode isSortedNode = tmpNode.getProperty("isSorted");
					PropertyNode innerSortDirectionNode = tmpNode.getProperty("sortDirection");
					// Each column attribute follows the same rule as the top-level settings: a
					// missing key becomes "".
					String titleStr = title!=null? title.getValue().getValue() : "";
					String itemNameStr = itemName!=null? itemName.getValue().getValue() : "";
					String dataTypeStr = dataType!=null? dataType.getValue().getValue() : "";
					String isSortedStr = isSortedNode!=null? isSortedNode.getValue().getValue() : "";
					String innerSortDirectionStr = innerSortDirectionNode!=null? innerSortDirectionNode.getValue().getValue() : "";
					
					DominoServiceViewColumn col = new DominoServiceViewColumn();
					col.setTitle(titleStr);
					col.setItemName(itemNameStr);
					col.setDataType(dataTypeStr);
					// Boolean.parseBoolean accepts "true" in any letter case; "", "yes" and "1"
					// all give false. For example isSorted "True" with sortDirection "descending"
					// marks the column sorted with that direction.
					boolean isSorted = Boolean.parseBoolean(isSortedStr);
					// Sort attributes are copied only for a sorted column, so a sortDirection
					// given on an unsorted column is dropped and the column keeps its default sort
					// state.
					if(isSorted)
					{
						col.setIsSorted(isSorted);
						col.setSortDirection(innerSortDirectionStr);
					}
					// Exact, case-sensitive match: "RICH_TEXT" sets the flag but "rich_text" does
					// not. buildGetDocumentService reads this flag to emit the plain-text, HTML
					// and attachment outputs instead of the single and multi-value pair.
					if("RICH_TEXT".equals(dataTypeStr))
						col.setIsRichText(true);
					fieldList.add(col);
				}
			}

			// The whole root, including keys that were not read above, is serialized once here and
			// embedded as the service-description-body constant, so the resulting description
			// carries the configuration it was built from.
			String origJSONPayload = JSONUtils.toString(mJSONPayloadRoot);
			// Routing precedence is view, then document, then agent. A payload naming both a view
			// and a form builds a view service; a payload with no form but serviceType
			// deleteDocumentByUNID still takes the document path; an agent is only considered when
			// view and form are both empty and the action is not deleteDocumentByUNID.
			if(!viewStr.isEmpty()) // view Service
				serviceDescription = getViewServiceDescription(mServiceDescriptionBuilderFactory, dbStr, viewStr, "volt-domino-view-", serviceTypeStr, Boolean.parseBoolean(isCategorizedStr), categoryNameStr, sortColumnStr, sortDirectionStr, fieldList, serviceIdStr, origJSONPayload);
			else if(!formStr.isEmpty() || serviceTypeStr.equals("deleteDocumentByUNID")) // document service
				serviceDescription = getDocumentServiceDescription(mServiceDescriptionBuilderFactory, dbStr, formStr, "volt-domino-document-", serviceTypeStr, fieldList, serviceIdStr, origJSONPayload);
			else if(!agentStr.isEmpty()) // agent service
			{
				try
				{
					// The payload's serviceType becomes the agent action constant; the agent
					// builder is the only one called here that declares ServiceException, so this
					// call alone needs the catch below.
					serviceDescription = buildDAgentServiceDescription(mServiceDescriptionBuilderFactory, dbStr, agentStr, serviceTypeStr, serviceIdStr, origJSONPayload);
				}
				catch(ServiceException e)
				{
					// Rewraps the checked exception so that generate can pass it on without
					// declaring ServiceException; the view and document dispatchers do the same
					// wrapping internally.
					throw new ServicesPlatformException(e);
				}
			}
		}
		
		// Null when no branch matched, or when a dispatcher rejected the action or found a null
		// name.
		return serviceDescription;
	}
	/**
	 * Builds an agent call description: an optional document id input, a set of fixed constants
	 * mapped onto transport names, and an outbound binding with no parameters or mapping elements.
	 * Its id comes from the payload id as given, with no default when that id is empty.
	 */
	private IServiceDescription buildDAgentServiceDescription(	IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory, 
																String pDatabaseName, String pAgentId, String pAction, String pServiceId, String pOrigJSONPayload) throws ServiceException
	{
		IServiceDescriptionBuilder sdb = initializeServiceDescription(pServiceId);
		
		// The agent id fills the first placeholder of the localized service name; the description
		// message gets no arguments.
		ServiceDescriptionBuilderUtils.addLocalizedServiceNameDescription(sdb, Messages.DAgentService_NON_CLF_Service_Name
		, new Object[]{pAgentId}, Messages.DAgentService_NON_CLF_Service_Description, null, getApplicableLocales());

		sdb.setTransportId("DominoServiceTransport");
		
		sdb.setDefaultLocale(Locale.ENGLISH);
		
		// Every builder obtains its inbound and outbound binding builders from the description
		// builder, and each binding gets its own mapping builder from the binding builder.
		IServiceBindingBuilder inboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder inMapBuilder = inboundBindingBuilder.newMappingBuilder();
		
		// The only caller-supplied input of the agent service; the false marks it as not required,
		// so callers may omit the document id.
		inboundBindingBuilder.addParameter(
				ServiceDescriptionBuilderUtils.buildServiceParameter(pServiceDescriptionBuilderFactory, 
						"agentParamDocId",
						Messages.DAgentServiceInput_NON_CLF_AgentParamDocId_Name,
						Messages.DAgentServiceInput_NON_CLF_AgentParamDocId_Description,
						false, ServiceParameterType.STRING, null,
						getApplicableLocales()));
		// Inbound mappings run from a parameter: or constant: source to a transport: target, which
		// is how a caller's value reaches the transport under the same name.
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, 
						"parameter:agentParamDocId",
						null, ServiceMappingElementType.STRING,
						"transport:agentParamDocId",
						null, ServiceMappingElementType.STRING,
						null));
		//used to pass config info when generating the service description
		inMapBuilder.addConstant("service-description-body", pOrigJSONPayload);
		// The action is the serviceType string from the payload, or "" when the payload had none;
		// unlike the body constant above, it is mapped onto the transport.
		inMapBuilder.addConstant("action", pAction);
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, 
						"constant:action",
						null, ServiceMappingElementType.STRING,
						"transport:action",
						null, ServiceMappingElementType.STRING,
						null));

		// Database name and agent id are fixed at description time as constants rather than
		// offered as inputs, so each configured agent gets its own description.
		inMapBuilder.addConstant("databaseName", pDatabaseName);
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, 
						"constant:databaseName",
						null, ServiceMappingElementType.STRING,
						"transport:databaseName",
						null, ServiceMappingElementType.STRING,
						null));
		inMapBuilder.addConstant("agentId", pAgentId);
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, 
						"constant:agentId",
						null, ServiceMappingElementType.STRING,
						"transport:agentId",
						null, ServiceMappingElementType.STRING,
						null));
		// A fixed service type, separate from the action above, that is also passed to the
		// transport with each call; every other builder sets its own fixed value the same way.
		inMapBuilder.addConstant("serviceType", "domino_agent_service");
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, 
						"constant:serviceType",
						null, ServiceMappingElementType.STRING,
						"transport:serviceType",
						null, ServiceMappingElementType.STRING,
						null));
		
		// The mapping is taken from its builder only after every element and constant has been
		// added, and the binding is attached to the description after its mapping is set; this
		// order is repeated in every builder.
		inboundBindingBuilder.setMapping(inMapBuilder.getServiceMapping());
		sdb.setInbound(inboundBindingBuilder.getServiceBinding());
		
		// An outbound binding with an empty mapping is still attached, so the agent service
		// declares no result parameters.
		IServiceBindingBuilder outboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder outMapBuilder = outboundBindingBuilder.newMappingBuilder();

		outboundBindingBuilder.setMapping(outMapBuilder.getServiceMapping());
		sdb.setOutbound(outboundBindingBuilder.getServiceBinding());

		// The returned description is whatever the builder holds at this point; nothing else keeps
		// a reference to the builder.
		return sdb.getServiceDescription();
	}

	/**
	 * Claims a payload only when its root object has a "type" property whose value equals "domino"
	 * exactly, including case. pValue must not be null, and a root that is not a JSON object makes
	 * the cast throw ClassCastException.
	 */
	@Override
	public boolean canHandle(JSONValue pValue) {
		PropertyNode name = null;
		// A null root leaves name null, so the method answers false instead of failing on the
		// lookup.
		if(pValue.getRootNode() != null)
		{
			ObjectNode root = (ObjectNode)pValue.getRootNode();
			name = root.getProperty("type");
		}
		// The && is evaluated before the conditional, so this reads as (name present and matching)
		// ? true : false.
		return name != null && "domino".equals(name.getValue().getValue()) ? true : false;
	}
	

	/**
	 * Gives the locales for which localized names and descriptions are resolved: English always,
	 * plus the locale of the current request when one is stored on this thread and it is not
	 * English. For example a French request yields {fr, en}; Locale.US is not equal to
	 * Locale.ENGLISH, so it yields {en_US, en}; no stored locale yields {en}.
	 */
	private static Set<Locale> getApplicableLocales() {
		Set<Locale> result = new HashSet<Locale>();
		// Reads the request locale from thread-local storage, so the result depends on the thread
		// that builds the description, not on any argument.
		Locale currentLocale = (Locale)ThreadLocalStorage.getThreadLocal(
				"Locale_Request", Locale.class);
		// Skipping English here avoids relying on the set to merge a duplicate; English is added
		// unconditionally on the next step.
		if(currentLocale != null && !currentLocale.equals(Locale.ENGLISH)) {
			result.add(currentLocale);
		}
		result.add(Locale.ENGLISH);
		return result;
	}

	/**
	 * Describes a column listing for one fixed database and view: both names are constants, so
	 * callers supply no inputs, and the output is a columnList of rows holding itemName, dataType
	 * and title.
	 */
	public static IServiceDescription buildDynamicGetViewColumnsService(
			IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory,
			String pServer, String pDatabaseName, String pViewName)
					throws ServiceException {
		
		// With pServer null the id becomes the dynamic-columns prefix, then "localhost", then a
		// hyphen with the converted database name and a hyphen with the converted view name; the
		// same shape is used by the get-view-data, find-view-data and get-document ids.
		IServiceDescriptionBuilder sdb = initializeServiceDescription(
				"volt-domino-view-dynamicGetViewColumns--" + (pServer != null ? pServer : "localhost")
				+ "-" + ServiceDescriptionBuilderUtils.getParamNameForID(pDatabaseName)
				+ "-" + ServiceDescriptionBuilderUtils.getParamNameForID(pViewName));
		
		// Placeholder order is view name first, then database name, so the localized message text
		// has to match that order.
		ServiceDescriptionBuilderUtils
				.addLocalizedServiceNameDescription(
						sdb,
						Messages.DominoData_Dynamic_GetViewColumns_Service_NON_CLF_Service_Name,
						new Object[] { pViewName, pDatabaseName },
						Messages.DominoData_Dynamic_GetViewColumns_Service_NON_CLF_Service_Description,
						null, getApplicableLocales());

		// Inbound holds constants only; the four mappings below copy database, view, action and
		// service type onto the transport with each call.
		IServiceBindingBuilder inboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder inMapBuilder = inboundBindingBuilder.newMappingBuilder();

		//hard coded database name input
		inMapBuilder.addConstant("databaseName", pDatabaseName);
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:databaseName", null, ServiceMappingElementType.STRING, 
						"transport:databaseName", null, ServiceMappingElementType.STRING,
						null));
		
		// Binds the view fixed at description time; changing the view requires a new description
		// with a new id.
		inMapBuilder.addConstant("viewName", pViewName);
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:viewName", null, ServiceMappingElementType.STRING, 
						"transport:viewName", null, ServiceMappingElementType.STRING,
						null));
		
		//hardcode action name input
		inMapBuilder.addConstant("action", "getViewColumns");
		// The fixed action tells the transport to list columns; the same action string is used by
		// buildGetViewColumnsService, which takes the names as inputs instead.
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:action", null, ServiceMappingElementType.STRING, 
						"transport:action", null, ServiceMappingElementType.STRING,
						null));
		
		//serviceType specified in constant
		inMapBuilder.addConstant("serviceType", "domino_view_service");
		// The view service type is shared by all view-side builders, while document-side builders
		// use their own service type.
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:serviceType", null, ServiceMappingElementType.STRING, 
						"transport:serviceType", null, ServiceMappingElementType.STRING,
						null));
		// The inbound mapping is frozen here, before any outbound work starts.
		inboundBindingBuilder.setMapping(inMapBuilder.getServiceMapping());
		sdb.setInbound(inboundBindingBuilder.getServiceBinding());

		IServiceBindingBuilder outboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder outMapBuilder = outboundBindingBuilder.newMappingBuilder();

		// sampleChildren describes the fields of one columnList row and childrenMappings maps
		// those fields; both lists are passed into the LIST parameter and its NOOP mapping below.
		List<IServiceParameter> sampleChildren = new ArrayList<IServiceParameter>();
		List<IServiceMappingElement> childrenMappings = new ArrayList<IServiceMappingElement>();

		// First row field; the false marks each row field as optional.
		sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "itemName", 
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListName_Name,
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListName_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
				
		// Row-field mappings read from transport: and write to parameter:, the reverse of inbound;
		// the source type is left null and only the target is typed as STRING.
		childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
				"transport:itemName", null, null, "parameter:itemName", null, ServiceMappingElementType.STRING, null));
		
		sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "dataType", 
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListType_Name,
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListType_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
		childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
				"transport:dataType", null, null, "parameter:dataType", null, ServiceMappingElementType.STRING, null));
		
		sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "title", 
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListTitle_Name,
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListTitle_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
		childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
				"transport:title", null, null, "parameter:title", null, ServiceMappingElementType.STRING, null));
		
		// The LIST type with sampleChildren makes columnList a repeated structure whose rows have
		// the three fields added above.
		outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "columnList",
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnList_Name,
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnList_Description,
				false, ServiceParameterType.LIST, sampleChildren,
				getApplicableLocales()));
		
		// NOOP on both sides leaves the list itself untyped and delegates each row's fields to
		// childrenMappings.
		outMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(
						pServiceDescriptionBuilderFactory, "transport:columnList",
						null, ServiceMappingElementType.NOOP,
						"parameter:columnList", null,
						ServiceMappingElementType.NOOP, childrenMappings));
		outboundBindingBuilder.setMapping(outMapBuilder.getServiceMapping());
		sdb.setOutbound(outboundBindingBuilder.getServiceBinding());

		// getXML is evaluated while building the log argument, so the description is rendered as
		// XML on every call whether or not debug output is enabled.
		sLog.debug("Generated Service Description: "	+ ServiceDescriptionWriter.getXML(sdb.getServiceDescription()));

		// Returns the description from the same builder that was logged.
		return sdb.getServiceDescription();
	}

/**
 * Describes a database listing with a fixed id, so every call yields a description with the same
 * id and layout; outputs are a databaseList of rows plus page and pageSize values.
 */
public static IServiceDescription buildGetDatabasesService(
		IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory)
				throws ServiceException {
	
	// No server, database or view is part of this id, unlike the configured-view builders.
	IServiceDescriptionBuilder sdb = initializeServiceDescription(
			"volt-domino-view-getDatabases");
	
	// null arguments mean neither the name nor the description message gets placeholder values.
	ServiceDescriptionBuilderUtils
			.addLocalizedServiceNameDescription(
					sdb,
					Messages.DominoData_GetDatabases_Service_NON_CLF_Service_Name,
					null,
					Messages.DominoData_GetDatabases_Service_NON_CLF_Service_Description,
					null, getApplicableLocales());

	IServiceBindingBuilder inboundBindingBuilder = sdb.newBindingBuilder();
	IServiceMappingBuilder inMapBuilder = inboundBindingBuilder.newMappingBuilder();

	// Optional string input for a database name; the mapping for it follows on the next step.
	inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
			pServiceDescriptionBuilderFactory, "databaseName", 
			Messages.DominoData_GetDatabases_Service_NON_CLF_IN_DatabaseName_Name,
			Messages.DominoData_GetDatabases_Service_NON_CLF_IN_DatabaseName_Description,
			false, ServiceParameterType.STRING, null, getApplicableLocales()));
	inMapBuilder.addServiceMappingElement(
			ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
					"parameter:databaseName", null, ServiceMappingElementType.STRING,
					"parameter:databaseName", null, ServiceMappingElementType.STRING, null));
	
	//hardcode action name input
	inMapBuilder.addConstant("action", "getDatabases");
	// The action constant is registered on the previous line and then mapped, so the transport
	// receives "getDatabases" with every call.
	inMapBuilder.addServiceMappingElement(
			ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
					"constant:action", null, ServiceMappingElementType.STRING, 
					"transport:action", null, ServiceMappingElementType.STRING, null));
	
	//serviceType specified in constant
	inMapBuilder.addConstant("serviceType", "domino_view_service");
	// Same fixed view service type as the other view-side builders.
	inMapBuilder.addServiceMappingElement(
			ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
					"constant:serviceType", null, ServiceMappingElementType.STRING, 
					"transport:serviceType", null, ServiceMappingElementType.STRING, null));

	// A second optional string input declared on the inbound binding.
	inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
			pServiceDescriptionBuilderFactory, "inclVoltApps", 
			Messages.DominoData_GetDatabases_Service_NON_CLF_IN_IncludeVoltApps_Name,
			Messages.DominoData_GetDatabases_Service_NON_CLF_IN_IncludeVoltApps_Description,
			false, ServiceParameterType.STRING, null, getApplicableLocales()));
	inMapBuilder.addServiceMappingElement(
			ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
			"parameter:databaseName", null, ServiceMappingElementType.STRING,
			"parameter:databaseName", null, ServiceMappingElementType.STRING, null));		
	
	// Mapping and binding are frozen before outbound work starts, as in every builder.
	inboundBindingBuilder.setMapping(inMapBuilder.getServiceMapping());
	sdb.setInbound(inboundBindingBuilder.getServiceBinding());

	IServiceBindingBuilder outboundBindingBuilder = sdb.newBindingBuilder();
	IServiceMappingBuilder outMapBuilder = outboundBindingBuilder.newMappingBuilder();

	// Row layout for databaseList: four string fields, each optional.
	List<IServiceParameter> sampleChildren = new ArrayList<IServiceParameter>();

	List<IServiceMappingElement> childrenMappings = new ArrayList<IServiceMappingElement>();

	// Row field carrying a database's file name.
	sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
			pServiceDescriptionBuilderFactory, "databaseName", 
			Messages.DominoData_GetDatabases_Service_NON_CLF_OUT_DBListName_Name,
			Messages.DominoData_GetDatabases_Service_NON_CLF_OUT_DBListName_Description,
			false, ServiceParameterType.STRING, null, getApplicableLocales()));
			
	// Row mapping from the transport value of the same name, typed as STRING on the parameter side
	// only.
	childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
			"transport:databaseName", null, null, "parameter:databaseName", null, ServiceMappingElementType.STRING, null));
	
	// Row field for a database title.
	sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
			pServiceDescriptionBuilderFactory, "databaseTitle", 
			Messages.DominoData_GetDatabases_Service_NON_CLF_OUT_DBListTitle_Name,
			Messages.DominoData_GetDatabases_Service_NON_CLF_OUT_DBListTitle_Description,
			false, ServiceParameterType.STRING, null, getApplicableLocales()));
	childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
			"transport:databaseDisplay", null, null, "parameter:databaseDisplay", null, ServiceMappingElementType.STRING, null));
	
	// Row field for a display form of the database.
	sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
			pServiceDescriptionBuilderFactory, "databaseDisplay", 
			Messages.DominoData_GetDatabases_Service_NON_CLF_OUT_DBListDisplay_Name,
			Messages.DominoData_GetDatabases_Service_NON_CLF_OUT_DBListDisplay_Description,
			false, ServiceParameterType.STRING, null, getApplicableLocales()));
	childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
			"transport:databaseDisplay", null, null, "parameter:databaseDisplay", null, ServiceMappingElementType.STRING, null));
	
	// Row field for the last indexing information, carried as a string.
	sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
			pServiceDescriptionBuilderFactory, "lastIndexed",
			Messages.DominoData_GetDatabases_Service_NON_CLF_OUT_DBListLastIndexed_Name,
			Messages.DominoData_GetDatabases_Service_NON_CLF_OUT_BListLastIndexed_Description,
			false, ServiceParameterType.STRING, null, getApplicableLocales()));
	childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
			"transport:lastIndexed", null, null, "parameter:lastIndexed", null, ServiceMappingElementType.STRING, null));
	
	// databaseList is the repeated output; its rows use the four fields gathered above.
	outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
			pServiceDescriptionBuilderFactory, "databaseList",
			Messages.DominoData_GetDatabases_Service_NON_CLF_OUT_DBList_Name,
			Messages.DominoData_GetDatabases_Service_NON_CLF_OUT_DBList_Description,
			false, ServiceParameterType.LIST, sampleChildren,
			getApplicableLocales()));
	
    // page and pageSize are declared on the outbound binding as STRING here, whereas the category
    // and view-data builders declare them as INTEGER inputs on the inbound binding.
    outboundBindingBuilder
	        .addParameter(ServiceDescriptionBuilderUtils
	                .buildServiceParameter(
	                        pServiceDescriptionBuilderFactory,
	                        "page",
	                        Messages.DominoData_Shared_Service_NON_CLF_IN_Page_Name,
	                        Messages.DominoData_Shared_Service_NON_CLF_IN_Page_Description,
	                        false, ServiceParameterType.STRING, null,
	                        getApplicableLocales()));

    outboundBindingBuilder
	        .addParameter(ServiceDescriptionBuilderUtils
	                .buildServiceParameter(
	                        pServiceDescriptionBuilderFactory,
	                        "pageSize",
	                        Messages.DominoData_Shared_Service_NON_CLF_IN_PageSize_Name,
	                        Messages.DominoData_Shared_Service_NON_CLF_IN_PageSize_Description,
	                        false, ServiceParameterType.STRING, null,
	                        getApplicableLocales()));
		
	// NOOP on both sides leaves the list untyped and hands its rows to childrenMappings.
	outMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils.buildServiceMapping(
					pServiceDescriptionBuilderFactory, "transport:databaseList", null, ServiceMappingElementType.NOOP,
					"parameter:databaseList", null, ServiceMappingElementType.NOOP, childrenMappings));
	
    // Copies the transport's pageSize onto the result parameter of the same name, both typed as
    // STRING.
    outMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
            .buildServiceMapping(
            		pServiceDescriptionBuilderFactory,
                    "transport:pageSize",
                    null, ServiceMappingElementType.STRING,
                    "parameter:pageSize",
                    null, ServiceMappingElementType.STRING,
                    null));

    // Same transport-to-parameter copy for the page value.
    outMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
            .buildServiceMapping(
            		pServiceDescriptionBuilderFactory,
                    "transport:page",
                    null, ServiceMappingElementType.STRING,
                    "parameter:page",
                    null, ServiceMappingElementType.STRING,
                    null));
	
	// Attaches the outbound binding only after all its mapping elements have been added.
	outboundBindingBuilder.setMapping(outMapBuilder.getServiceMapping());
	sdb.setOutbound(outboundBindingBuilder.getServiceBinding());

	sLog.debug("Generated Service Description: " + ServiceDescriptionWriter.getXML(sdb.getServiceDescription()));

	return sdb.getServiceDescription();
}

	/**
	 * Describes a field listing for a database and form that the caller supplies at call time; the
	 * output is a fieldList of rows, each with a field name and field type.
	 */
	public static IServiceDescription buildGetDocumentFieldsService(
			IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory)
					throws ServiceException {
		
		// Fixed id on the document prefix; the database and form are inputs, so one description
		// serves any of them.
		IServiceDescriptionBuilder sdb = initializeServiceDescription(
				"volt-domino-document-getDocumentFields");
		
		ServiceDescriptionBuilderUtils
				.addLocalizedServiceNameDescription(
						sdb,
						Messages.DominoData_GetDocumentFields_Service_NON_CLF_Service_Name,
						null,
						Messages.DominoData_GetDocumentFields_Service_NON_CLF_Service_Description,
						null, getApplicableLocales());

		IServiceBindingBuilder inboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder inMapBuilder = inboundBindingBuilder.newMappingBuilder();

		//database name must be provided
		inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "databaseName", 
				Messages.DominoData_Shared_Service_NON_CLF_IN_Database_Name,
				Messages.DominoData_Shared_Service_NON_CLF_IN_Database_Description,
				true, ServiceParameterType.STRING, null, getApplicableLocales()));
		// The true on the parameter above marks the database name as required; this mapping
		// forwards it under the same name.
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"parameter:databaseName", null, ServiceMappingElementType.STRING, 
						"transport:databaseName", null, ServiceMappingElementType.STRING, null));

		//form name must be provided
		inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "formName", 
				Messages.DominoData_Shared_Service_NON_CLF_IN_Form_Name,
				Messages.DominoData_Shared_Service_NON_CLF_IN_Form_Description,
				true, ServiceParameterType.STRING, null, getApplicableLocales()));
		// Forwards the required form name as supplied by the caller.
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"parameter:formName", null, ServiceMappingElementType.STRING, 
						"transport:formName", null, ServiceMappingElementType.STRING, null));
		
		//hardcode action name input
		inMapBuilder.addConstant("action", "getDocumentFields");
		// Fixed action constant, mapped like every other constant in this file.
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:action", null, ServiceMappingElementType.STRING, 
						"transport:action", null, ServiceMappingElementType.STRING, null));
		
		//serviceType specified in constant
		inMapBuilder.addConstant("serviceType", "domino_document_service");
		// Document-side builders use the document service type instead of the view one.
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:serviceType", null, ServiceMappingElementType.STRING, 
						"transport:serviceType", null, ServiceMappingElementType.STRING, null));
		
		// The inbound mapping is frozen here.
		inboundBindingBuilder.setMapping(inMapBuilder.getServiceMapping());
		sdb.setInbound(inboundBindingBuilder.getServiceBinding());

		IServiceBindingBuilder outboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder outMapBuilder = outboundBindingBuilder.newMappingBuilder();

		// Row layout for fieldList; the field labels reuse the column-list name and description
		// messages.
		List<IServiceParameter> sampleChildren = new ArrayList<IServiceParameter>();
		List<IServiceMappingElement> childrenMappings = new ArrayList<IServiceMappingElement>();
		// Row field named fieldName, labeled with the column-list name message.
		sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "fieldName", 
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListName_Name,
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListName_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
				
		// Both types are left null on this row mapping, unlike the view row mappings, which type
		// the target as STRING.
		childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
				"transport:fieldName", null, null, "parameter:fieldName", null, null, null));
		
		sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "fieldType", 
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListType_Name,
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListType_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
		childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
				"transport:fieldType", null, null, "parameter:fieldType", null, null, null));
		
		// fieldList is a LIST output whose rows hold the fieldName and fieldType fields.
		outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "fieldList",
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnList_Name,
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnList_Description,
				false, ServiceParameterType.LIST, sampleChildren,
				getApplicableLocales()));
		
		// NOOP list mapping that delegates each row to childrenMappings.
		outMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(
						pServiceDescriptionBuilderFactory, "transport:fieldList",
						null, ServiceMappingElementType.NOOP,
						"parameter:fieldList", null,
						ServiceMappingElementType.NOOP, childrenMappings));
		// Outbound is frozen only after the list mapping has been added.
		outboundBindingBuilder.setMapping(outMapBuilder.getServiceMapping());
		sdb.setOutbound(outboundBindingBuilder.getServiceBinding());

		sLog.debug("Generated Service Description: "	+ ServiceDescriptionWriter.getXML(sdb.getServiceDescription()));

		return sdb.getServiceDescription();
	}

	/**
	 * Describes a fetch of one document by universal ID for a configured database and form.
	 * Outputs are the universal ID, one parameter per global column, and for each kept form column
	 * either a single and multi-value pair or, for rich text, plain-text and HTML variants, with
	 * mappings for attachments and optionally a rich-text form.
	 */
	public static IServiceDescription buildGetDocumentService(
			IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory, DominoServiceConfig pConfig)
			throws ServiceException {
		
		String server = pConfig.getServer();
		String databaseName = pConfig.getDatabaseName();
		String formName = pConfig.getFormName();
		// The document columns, joined into a single string by the config, are sent as the
		// fieldList constant so the transport knows which items to return.
		String docFieldsFromUI = pConfig.getDocColumnsAsDelimitedString();
		String serviceId = pConfig.getServiceId();
		
		// A configured id wins; otherwise the id is built from the server (or "localhost"), the
		// converted database name and the converted form name, so one database and form pair gives
		// a stable id.
		if(serviceId == null)
			serviceId = "volt-domino-document-getDocumentByUNID--" + (server != null ? server : "localhost")
					+ "-" + ServiceDescriptionBuilderUtils.getParamNameForID(databaseName)
					+ "-" + ServiceDescriptionBuilderUtils.getParamNameForID(formName);
		
		IServiceDescriptionBuilder sdb = initializeServiceDescription(serviceId);
		
		// The form name fills the first placeholder and the database name the second.
		ServiceDescriptionBuilderUtils
				.addLocalizedServiceNameDescription(
						sdb,
						Messages.DominoData_Dynamic_GetDocByUNID_Service_NON_CLF_Service_Name,
						new Object[] { formName, databaseName },
						Messages.DominoData_Dynamic_GetDocByUNID_Service_NON_CLF_Service_Description,
						null, getApplicableLocales());

		IServiceBindingBuilder inboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder inMapBuilder = inboundBindingBuilder.newMappingBuilder();

		// The universal ID is the only caller input, and it is required.
		inboundBindingBuilder.addParameter(
				ServiceDescriptionBuilderUtils.buildServiceParameter(
						pServiceDescriptionBuilderFactory, 
						"input_universalID",
						Messages.DominoData_GetDocumentService_Service_NON_CLF_ByUniversalID_Name,
						Messages.DominoData_GetDocumentService_Service_NON_CLF_ByUniversalID_Description,
						true, ServiceParameterType.STRING, null, getApplicableLocales()));
		// Forwards the caller's ID to the transport under the input_universalID name.
		inMapBuilder
				.addServiceMappingElement(ServiceDescriptionBuilderUtils
						.buildServiceMapping(pServiceDescriptionBuilderFactory,
								"parameter:input_universalID", null, ServiceMappingElementType.STRING,
								"transport:input_universalID", null, ServiceMappingElementType.STRING, null));
		
		//used to pass config info when generating the service description
		inMapBuilder.addConstant("service-description-body", pConfig.getOrigJSONPayload());

		// Database and form are fixed constants, so each configured form needs its own
		// description.
		inMapBuilder.addConstant("databaseName", databaseName);
		inMapBuilder
				.addServiceMappingElement(ServiceDescriptionBuilderUtils
						.buildServiceMapping(pServiceDescriptionBuilderFactory,
								"constant:databaseName", null, ServiceMappingElementType.STRING,
								"transport:databaseName", null, ServiceMappingElementType.STRING, null));

		inMapBuilder.addConstant("formName", formName);
		inMapBuilder
				.addServiceMappingElement(ServiceDescriptionBuilderUtils
						.buildServiceMapping(pServiceDescriptionBuilderFactory,
								"constant:formName",
								null, ServiceMappingElementType.STRING,
								"transport:formName",
								null, ServiceMappingElementType.STRING, null));

		// The action constant selects the fetch-by-ID operation on the transport side.
		inMapBuilder.addConstant("action", "getDocumentByUNID");
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
				.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:action",
						null, ServiceMappingElementType.STRING,
						"transport:action",
						null, ServiceMappingElementType.STRING, null));

		// Document service type, shared with the other document builders.
		inMapBuilder.addConstant("serviceType", "domino_document_service");
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
				.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:serviceType",
						null, ServiceMappingElementType.STRING,
						"transport:serviceType",
						null, ServiceMappingElementType.STRING, null));

		// Sends the joined column list as a constant; an empty config gives whatever the config's
		// join returns for no columns.
		inMapBuilder.addConstant("fieldList", docFieldsFromUI);
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
				.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:fieldList",
						null, ServiceMappingElementType.STRING,
						"transport:fieldList",
						null, ServiceMappingElementType.STRING, null));

		// Inbound is complete: one input and six constants, five of them mapped onto transport
		// names.
		inboundBindingBuilder.setMapping(inMapBuilder.getServiceMapping());
		sdb.setInbound(inboundBindingBuilder.getServiceBinding());

		IServiceBindingBuilder outboundBindingBuilder = sdb
				.newBindingBuilder();
		IServiceMappingBuilder outMapBuilder = outboundBindingBuilder.newMappingBuilder();

		// The fetched document's universal ID comes back as an optional string output.
		outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(pServiceDescriptionBuilderFactory, 
				"universalID", 
				Messages.DominoData_Dynamic_GetDocByUNID_Service_NON_CLF_OUT_UniversalID_Name,
				Messages.DominoData_Dynamic_GetDocByUNID_Service_NON_CLF_OUT_UniversalID_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
		outMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, 
						"transport:universalID",
						null, ServiceMappingElementType.STRING,
						"parameter:universalID",
						null, ServiceMappingElementType.STRING,
						null));
		
		//add the global columns as parameters
		Vector<DominoServiceViewColumn> globalCols = pConfig.getDocGlobalColumns();
		// Global columns are emitted before the form columns, and their item names are used
		// unconverted as parameter names, unlike the form columns below.
		for(int i = 0; i < globalCols.size(); i++)
		{
			// The same item name is used for the parameter and for both ends of its mapping, with
			// the column's own localized title, description and data type.
			String pname = globalCols.get(i).getItemName();
			outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(pServiceDescriptionBuilderFactory, 
					pname, 
					globalCols.get(i).getLocalizedTitle(),
					globalCols.get(i).getDesc(),
					false, globalCols.get(i).getDataType(), null, getApplicableLocales()));
			outMapBuilder.addServiceMappingElement(
					ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, 
							"transport:" + pname,
							null, ServiceMappingElementType.STRING,
							"parameter:" + pname,
							null, ServiceMappingElementType.STRING,
							null));
		}
		
		// Form-specific columns; each is either skipped, treated as rich text, or treated as a
		// plain item.
		Vector<DominoServiceViewColumn> cols = pConfig.getDocColumns();
			
		for(int m = 0; m < cols.size(); m++)
		{
			String pnameDisplay = cols.get(m).getTitle();
			// The parameter name is the converted item name, while the untouched title is kept for
			// display text.
			String pname = ServiceDescriptionBuilderUtils.getParamNameForID(cols.get(m).getItemName());
			DominoServiceViewColumn colObj = cols.get(m);
			
			// Skips columns whose converted name is empty or contains "Hidden" (case-sensitive);
			// for example "HiddenFlag" is skipped and "hidden" is kept. The continue also skips
			// the shared mapping after the branches.
			if(pname.equals("") || pname.indexOf("Hidden") != -1)
				continue;
			else if(colObj.isRichText())
			{
				// Rich text is exposed twice: a _text output and an _html output, both labeled
				// with the title through a message placeholder and typed by the column's data
				// type.
				outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(pServiceDescriptionBuilderFactory, 
						pname + "_text", 
						Messages.DominoData_GetDocumentService_Service_NON_CLF_RTasPlainText_Name,
						new Object[]{pnameDisplay},
						Messages.DominoData_GetDocumentService_Service_NON_CLF_RTasPlainText_Description,
						null,
						false, colObj.getDataType(), null, getApplicableLocales()));
				// Copies the plain-text rendering from the transport under the _text suffix.
				outMapBuilder.addServiceMappingElement(
						ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, 
								"transport:" + pname + "_text",
								null, ServiceMappingElementType.STRING,
								"parameter:" + pname + "_text",
								null, ServiceMappingElementType.STRING,
								null));

				outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(pServiceDescriptionBuilderFactory, 
						pname + "_html", 
						Messages.DominoData_GetDocumentService_Service_NON_CLF_RTasHTML_Name,
						new Object[]{pnameDisplay},
						Messages.DominoData_GetDocumentService_Service_NON_CLF_RTasHTML_Description,
						null,
						false, colObj.getDataType(), null, getApplicableLocales()));
				// Copies the HTML rendering under the _html suffix.
				outMapBuilder.addServiceMappingElement(
						ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, 
								"transport:" + pname + "_html",
								null, ServiceMappingElementType.STRING,
								"parameter:" + pname + "_html",
								null, ServiceMappingElementType.STRING,
								null));

				// Attachments get a mapping under the _attachments suffix but no parameter
				// declaration of their own in this builder.
				outMapBuilder.addServiceMappingElement(
					ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, 
							"transport:" + pname + "_attachments",
							null, ServiceMappingElementType.STRING,
							"parameter:" + pname + "_attachments",
							null, ServiceMappingElementType.STRING,
							null));

				// The extra _dominoRichText mapping depends on a runtime switch, so the same
				// configuration can produce different outbound mappings depending on that setting.
				if(DominoServiceUtils.isWriteDominoRichTextEnabled())
				{
					outMapBuilder.addServiceMappingElement(
						ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, 
							"transport:" + pname + "_dominoRichText",
							null, ServiceMappingElementType.STRING,
							"parameter:" + pname + "_dominoRichText",
							null, ServiceMappingElementType.STRING,
							null));
				}
			}
			else
			{
				// Plain items get a single-value parameter whose display text is the raw title
				// with English as the only locale, and whose description is rendered once for the
				// current request.
				outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(pServiceDescriptionBuilderFactory,
						Locale.ENGLISH, pname, pnameDisplay,
						Messages.DominoData_NON_CLF_SingleValueDesc.toStringAsRequest(), false, cols.get(m).getDataType(), null));

				// Each plain item also gets a _multiValue companion of STRING type, labeled by
				// formatting the title into the multi-value suffix message.
				outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(pServiceDescriptionBuilderFactory, 
						pname + "_multiValue", 
						new LocalizedStringDelegator(Messages.DominoData_NON_CLF_MultiValueSuffix, new Object[]{pnameDisplay}),
						Messages.DominoData_NON_CLF_MultiValueDesc, false,
						true, ServiceParameterType.STRING, null, getApplicableLocales()));
				// Only the _multiValue companion is mapped inside this branch; the single-value
				// mapping comes after the branches.
				outMapBuilder.addServiceMappingElement(
					ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, 
							"transport:" + pname + "_multiValue",
							null, ServiceMappingElementType.STRING,
							"parameter:" + pname + "_multiValue",
							null, ServiceMappingElementType.STRING,
							null));
			}		
			
				// Runs for every column that passed the filter, rich text or not, copying the
				// transport value of the converted name onto the parameter of the same name.
				outMapBuilder.addServiceMappingElement(
					ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, 
							"transport:" + pname, null, ServiceMappingElementType.STRING,
							"parameter:" + pname, null, ServiceMappingElementType.STRING, null));
		}

		// Outbound holds the universal ID, the global columns and the per-column outputs in config
		// order.
		outboundBindingBuilder.setMapping(outMapBuilder.getServiceMapping());
		sdb.setOutbound(outboundBindingBuilder.getServiceBinding());

		sLog.debug("Generated Service Description: "
				+ ServiceDescriptionWriter.getXML(sdb.getServiceDescription()));

		return sdb.getServiceDescription();
	}

	/**
	 * Describes a form listing for a database the caller names; the output is a formList of rows,
	 * each with a form name, an alias and a list of aliases.
	 */
	public static IServiceDescription buildGetFormsService(
			IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory)
					throws ServiceException {
		
		// Fixed id; the database is an input, so this description does not vary with
		// configuration.
		IServiceDescriptionBuilder sdb = initializeServiceDescription(
				"volt-domino-document-getForms");
		
		ServiceDescriptionBuilderUtils
				.addLocalizedServiceNameDescription(
						sdb,
						Messages.DominoData_GetForms_Service_NON_CLF_Service_Name,
						null,
						Messages.DominoData_GetForms_Service_NON_CLF_Service_Description,
						null, getApplicableLocales());

		IServiceBindingBuilder inboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder inMapBuilder = inboundBindingBuilder.newMappingBuilder();

		// Required database name input, forwarded under the same name.
		inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "databaseName", 
				Messages.DominoData_Shared_Service_NON_CLF_IN_Database_Name,
				Messages.DominoData_Shared_Service_NON_CLF_IN_Database_Description,
				true, ServiceParameterType.STRING, null, getApplicableLocales()));
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"parameter:databaseName", null, ServiceMappingElementType.STRING, 
						"transport:databaseName", null, ServiceMappingElementType.STRING, null));

		//hardcode action name input
		inMapBuilder.addConstant("action", "getForms");
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:action", null, ServiceMappingElementType.STRING, 
						"transport:action", null, ServiceMappingElementType.STRING, null));
		
		//serviceType specified in constant
		inMapBuilder.addConstant("serviceType", "domino_document_service");
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:serviceType", null, ServiceMappingElementType.STRING, 
						"transport:serviceType", null, ServiceMappingElementType.STRING, null));
		
		inboundBindingBuilder.setMapping(inMapBuilder.getServiceMapping());
		sdb.setInbound(inboundBindingBuilder.getServiceBinding());

		IServiceBindingBuilder outboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder outMapBuilder = outboundBindingBuilder.newMappingBuilder();

		List<IServiceParameter> sampleChildren = new ArrayList<IServiceParameter>();
		List<IServiceMappingElement> childrenMappings = new ArrayList<IServiceMappingElement>();
		// Row field for the form name.
		sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "formName", 
				Messages.DominoData_GetForms_Service_NON_CLF_OUT_FormName_Name,
				Messages.DominoData_GetForms_Service_NON_CLF_OUT_FormName_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
				
		// Form row mappings type both sides as STRING, unlike the column and category rows, whose
		// sources are untyped.
		childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
				"transport:formName", null, ServiceMappingElementType.STRING, "parameter:formName", null, ServiceMappingElementType.STRING, null));
		
		// Row field for a single alias.
		sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "formAlias", 
				Messages.DominoData_GetForms_Service_NON_CLF_OUT_FormListAlias_Name,
				Messages.DominoData_GetForms_Service_NON_CLF_OUT_FormListAlias_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
		childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
				"transport:formAlias", null, ServiceMappingElementType.STRING, "parameter:formAlias", null, ServiceMappingElementType.STRING, null));
		
		// Row field for the full alias set, carried as one string.
		sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "formAliases", 
				Messages.DominoData_GetForms_Service_NON_CLF_OUT_FormListAliases_Name,
				Messages.DominoData_GetForms_Service_NON_CLF_OUT_FormListAliases_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
		childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
				"transport:formAliases", null, ServiceMappingElementType.STRING, "parameter:formAliases", null, ServiceMappingElementType.STRING, null));
		
		// formList is the repeated output.
		outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "formList",
				Messages.DominoData_GetForms_Service_NON_CLF_OUT_FormList_Name,
				Messages.DominoData_GetForms_Service_NON_CLF_OUT_FormList_Description,
				false, ServiceParameterType.LIST, sampleChildren,
				getApplicableLocales()));
		
		
		outMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(
						pServiceDescriptionBuilderFactory, "transport:formList",
						null, ServiceMappingElementType.NOOP,
						"parameter:formList", null,
						ServiceMappingElementType.NOOP, childrenMappings));
		outboundBindingBuilder.setMapping(outMapBuilder.getServiceMapping());
		sdb.setOutbound(outboundBindingBuilder.getServiceBinding());

		sLog.debug("Generated Service Description: "
				+ ServiceDescriptionWriter.getXML(sdb.getServiceDescription()));

		return sdb.getServiceDescription();

	}

		/**
		 * Describes a category listing where database and view are required inputs and category,
		 * page and pageSize are optional, so the same description serves any view; outputs are
		 * rows with name, child count, parent and path.
		 */
		public static IServiceDescription buildGenericViewCategoriesService(
				IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory)
				throws ServiceException {

			//always return the same service description
			IServiceDescriptionBuilder sdb = initializeServiceDescription(
					"volt-domino-view-getGenericViewCategories");
			
			// The name message takes no arguments, while the description message is shared with
			// the configured-view variant.
			ServiceDescriptionBuilderUtils
					.addLocalizedServiceNameDescription(
							sdb,
							Messages.DominoData_GetGenericViewCategories_Service_NON_CLF_Service_Name, null,
							Messages.DominoData_GetViewCategories_Service_NON_CLF_Service_Description,
							null, getApplicableLocales());

			IServiceBindingBuilder inboundBindingBuilder = sdb.newBindingBuilder();
			IServiceMappingBuilder inMapBuilder = inboundBindingBuilder.newMappingBuilder();

			// Required database name, forwarded under the same name.
			inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils
					.buildServiceParameter(pServiceDescriptionBuilderFactory,
							"databaseName",
							Messages.DominoData_Shared_Service_NON_CLF_IN_Database_Name,
							Messages.DominoData_Shared_Service_NON_CLF_IN_Database_Description,
							true, ServiceParameterType.STRING, null,
							getApplicableLocales()));
			inMapBuilder
					.addServiceMappingElement(ServiceDescriptionBuilderUtils
							.buildServiceMapping(pServiceDescriptionBuilderFactory,
									"parameter:databaseName", null, ServiceMappingElementType.STRING,
									"transport:databaseName", null, ServiceMappingElementType.STRING, null));

			// Required view name; this is the main difference from buildGetViewCategoriesService,
			// which fixes the view as a constant.
			inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils
					.buildServiceParameter(pServiceDescriptionBuilderFactory,
							"viewName",
							Messages.DominoData_Shared_Service_NON_CLF_IN_View_Name,
							Messages.DominoData_Shared_Service_NON_CLF_IN_View_Description,
							true, ServiceParameterType.STRING, null,
							getApplicableLocales()));
			inMapBuilder
					.addServiceMappingElement(ServiceDescriptionBuilderUtils
							.buildServiceMapping(pServiceDescriptionBuilderFactory,
									"parameter:viewName", null, ServiceMappingElementType.STRING,
									"transport:viewName", null, ServiceMappingElementType.STRING, null));

			// Optional category name, presumably narrowing the listing; it is passed to the
			// transport unchanged.
			inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils
					.buildServiceParameter(pServiceDescriptionBuilderFactory,
							"categoryName",
							Messages.DominoData_Shared_Service_NON_CLF_IN_CategoryName_Name,
							Messages.DominoData_GetViewCategories_Service_NON_CLF_IN_CategoryName_Description,
							false, ServiceParameterType.STRING, null,
							getApplicableLocales()));
			inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
					.buildServiceMapping(pServiceDescriptionBuilderFactory,
							"parameter:categoryName", null,
							ServiceMappingElementType.STRING, "transport:categoryName", null,
							ServiceMappingElementType.STRING, null));

		    // Paging inputs are declared as INTEGER, but their mappings below are typed STRING on
		    // both ends.
		    inboundBindingBuilder
		            .addParameter(ServiceDescriptionBuilderUtils
		                    .buildServiceParameter(
		                            pServiceDescriptionBuilderFactory,
		                            "page",
		                            Messages.DominoData_Shared_Service_NON_CLF_IN_Page_Name,
		                            Messages.DominoData_Shared_Service_NON_CLF_IN_Page_Description,
		                            false, ServiceParameterType.INTEGER, null,
		                            getApplicableLocales()));

		    // Forwards the page number under the same name.
		    inMapBuilder
		            .addServiceMappingElement(ServiceDescriptionBuilderUtils
		                    .buildServiceMapping(
		                    		pServiceDescriptionBuilderFactory,
		                            "parameter:page",
		                            null, ServiceMappingElementType.STRING,
		                            "transport:page",
		                            null, ServiceMappingElementType.STRING,
		                            null));

		    inboundBindingBuilder
	        .addParameter(ServiceDescriptionBuilderUtils
	                .buildServiceParameter(
	                        pServiceDescriptionBuilderFactory,
	                        "pageSize",
	                        Messages.DominoData_Shared_Service_NON_CLF_IN_PageSize_Name,
	                        Messages.DominoData_Shared_Service_NON_CLF_IN_PageSize_Description,
	                        false, ServiceParameterType.INTEGER, null,
	                        getApplicableLocales()));

	        // Forwards the page size under the same name.
	        inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
	            .buildServiceMapping(
	                    pServiceDescriptionBuilderFactory,
	                    "parameter:pageSize",
	                    null, ServiceMappingElementType.STRING,
	                    "transport:pageSize",
	                    null, ServiceMappingElementType.STRING,
	                    null));
				
			// The generic action string keeps this service apart from the configured-view category
			// action on the transport side.
			inMapBuilder.addConstant("action", "getGenericViewCategories");
			inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
					.buildServiceMapping(pServiceDescriptionBuilderFactory,
							"constant:action", null,
							ServiceMappingElementType.STRING, "transport:action", null,
							ServiceMappingElementType.STRING, null));

			//serviceType specified in constant
			inMapBuilder.addConstant("serviceType", "domino_view_service");
			// View service type constant, mapped onto the transport with each call.
			inMapBuilder.addServiceMappingElement(
					ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
							"constant:serviceType", null, ServiceMappingElementType.STRING, 
							"transport:serviceType", null, ServiceMappingElementType.STRING, null));
			
			inboundBindingBuilder.setMapping(inMapBuilder.getServiceMapping());
			sdb.setInbound(inboundBindingBuilder.getServiceBinding());

			IServiceBindingBuilder outboundBindingBuilder = sdb
					.newBindingBuilder();
			IServiceMappingBuilder outMapBuilder = outboundBindingBuilder
					.newMappingBuilder();

			// Row layout for categoryList: name, child count, parent and path.
			List<IServiceParameter> sampleChildren = new ArrayList<IServiceParameter>();
			List<IServiceMappingElement> childrenMappings = new ArrayList<IServiceMappingElement>();

			// Row field for the category name.
			sampleChildren
					.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
							pServiceDescriptionBuilderFactory,
							"categoryName",
							Messages.DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListName_Name,
							Messages.DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListName_Description,
							false, ServiceParameterType.STRING, null, getApplicableLocales()));
			// Source type null and target STRING, the same pattern as the column rows.
			childrenMappings
					.add(ServiceDescriptionBuilderUtils.buildServiceMapping(
							pServiceDescriptionBuilderFactory,
							"transport:categoryName", null, null,
							"parameter:categoryName", null,
							ServiceMappingElementType.STRING, null));
			
			// The child count is declared as INTEGER while its mapping is typed STRING.
			sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
					pServiceDescriptionBuilderFactory,
					"categoryChildrenCount",
					Messages.DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListCount_Name,
					Messages.DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListCount_Description,
					false, ServiceParameterType.INTEGER, null, getApplicableLocales()));
			childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(
					pServiceDescriptionBuilderFactory,
					"transport:categoryChildrenCount", null, null, "parameter:categoryChildrenCount", null,
					ServiceMappingElementType.STRING, null));
			
			// Row field for the parent category.
			sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
					pServiceDescriptionBuilderFactory,
					"categoryParent",
					Messages.DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListParent_Name,
					Messages.DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListParent_Description,
					false, ServiceParameterType.STRING, null, getApplicableLocales()));
			childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(
					pServiceDescriptionBuilderFactory,
					"transport:categoryParent", null, null, "parameter:categoryParent", null,
					ServiceMappingElementType.STRING, null));
			
			// Row field for the full category path.
			sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
					pServiceDescriptionBuilderFactory,
					"categoryPath",
					Messages.DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListPath_Name,
					Messages.DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListPath_Description,
					false, ServiceParameterType.STRING, null, getApplicableLocales()));
			childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(
					pServiceDescriptionBuilderFactory,
					"transport:categoryPath", null, null, "parameter:categoryPath", null,
					ServiceMappingElementType.STRING, null));

			// categoryList is the repeated output built from the four row fields.
			outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils
					.buildServiceParameter(pServiceDescriptionBuilderFactory,
							"categoryList",
							Messages.DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryList_Name,
							Messages.DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryList_Description,
							false, ServiceParameterType.LIST, sampleChildren,
							getApplicableLocales()));

			// NOOP list mapping delegating each row's fields to childrenMappings.
			outMapBuilder.addServiceMappingElement(
					ServiceDescriptionBuilderUtils.buildServiceMapping(
							pServiceDescriptionBuilderFactory, "transport:categoryList",
							null, ServiceMappingElementType.NOOP,
							"parameter:categoryList", null,
							ServiceMappingElementType.NOOP, childrenMappings));

			outboundBindingBuilder.setMapping(outMapBuilder.getServiceMapping());
			sdb.setOutbound(outboundBindingBuilder.getServiceBinding());

			sLog.debug("Generated Service Description: "
					+ ServiceDescriptionWriter.getXML(sdb.getServiceDescription()));

			return sdb.getServiceDescription();
		}


	/**
	 * Describes a category listing for one configured database and view; only category, page and
	 * pageSize are left to the caller, and the configuration payload is embedded as the body
	 * constant.
	 */
	public static IServiceDescription buildGetViewCategoriesService(
			IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory, DominoServiceConfig pConfig)
					throws ServiceException {

		// A configured id is used as is; otherwise a fixed id is used that carries no database or
		// view, so two unconfigured views would share one id.
		String serviceId = pConfig.getServiceId();
		
		if(serviceId == null)
			serviceId = "volt-domino-view-getViewCategories";
		
		IServiceDescriptionBuilder sdb = initializeServiceDescription(serviceId);
		
		// Placeholders are the view name first, then the database name.
		ServiceDescriptionBuilderUtils
				.addLocalizedServiceNameDescription(
						sdb,
						Messages.DominoData_GetViewCategories_Service_NON_CLF_Service_Name, 
						new Object[]{pConfig.getViewName(), pConfig.getDatabaseName()},
						Messages.DominoData_GetViewCategories_Service_NON_CLF_Service_Description,
						null, getApplicableLocales());

		IServiceBindingBuilder inboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder inMapBuilder = inboundBindingBuilder.newMappingBuilder();

		//used to pass config info when generating the service description
		inMapBuilder.addConstant("service-description-body", pConfig.getOrigJSONPayload());

		//hardcoded database input
		inMapBuilder.addConstant("databaseName", pConfig.getDatabaseName());
		// The configured database is a constant instead of an input.
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
				.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:databaseName", null,
						ServiceMappingElementType.STRING, "transport:databaseName", null,
						ServiceMappingElementType.STRING, null));

		//hardcoded view input
		inMapBuilder.addConstant("viewName", pConfig.getViewName());
		// The configured view is a constant too.
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
				.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:viewName", null,
						ServiceMappingElementType.STRING, "transport:viewName", null,
						ServiceMappingElementType.STRING, null));

		// Optional category input, described with the same messages as the generic variant.
		inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils
				.buildServiceParameter(pServiceDescriptionBuilderFactory,
						"categoryName",
						Messages.DominoData_Shared_Service_NON_CLF_IN_CategoryName_Name,
						Messages.DominoData_GetViewCategories_Service_NON_CLF_IN_CategoryName_Description,
						false, ServiceParameterType.STRING, null,
						getApplicableLocales()));
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
				.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"parameter:categoryName", null,
						ServiceMappingElementType.STRING, "transport:categoryName", null,
						ServiceMappingElementType.STRING, null));

	    // Paging inputs are declared as INTEGER and mapped as STRING, as in the generic variant.
	    inboundBindingBuilder
	            .addParameter(ServiceDescriptionBuilderUtils
	                    .buildServiceParameter(
	                            pServiceDescriptionBuilderFactory,
	                            "page",
	                            Messages.DominoData_Shared_Service_NON_CLF_IN_Page_Name,
	                            Messages.DominoData_Shared_Service_NON_CLF_IN_Page_Description,
	                            false, ServiceParameterType.INTEGER, null,
	                            getApplicableLocales()));

	    inMapBuilder
	            .addServiceMappingElement(ServiceDescriptionBuilderUtils
	                    .buildServiceMapping(
	                    		pServiceDescriptionBuilderFactory,
	                            "parameter:page",
	                            null, ServiceMappingElementType.STRING,
	                            "transport:page",
	                            null, ServiceMappingElementType.STRING,
	                            null));

	    inboundBindingBuilder
        .addParameter(ServiceDescriptionBuilderUtils
                .buildServiceParameter(
                        pServiceDescriptionBuilderFactory,
                        "pageSize",
                        Messages.DominoData_Shared_Service_NON_CLF_IN_PageSize_Name,
                        Messages.DominoData_Shared_Service_NON_CLF_IN_PageSize_Description,
                        false, ServiceParameterType.INTEGER, null,
                        getApplicableLocales()));

        inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
            .buildServiceMapping(
                    pServiceDescriptionBuilderFactory,
                    "parameter:pageSize",
                    null, ServiceMappingElementType.STRING,
                    "transport:pageSize",
                    null, ServiceMappingElementType.STRING,
                    null));
			
		// Configured-view category action, distinct from the generic action string.
		inMapBuilder.addConstant("action", "getViewCategories");
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
				.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:action", null,
						ServiceMappingElementType.STRING, "transport:action", null,
						ServiceMappingElementType.STRING, null));

		// View service type constant.
		inMapBuilder.addConstant("serviceType", "domino_view_service");
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:serviceType", null, ServiceMappingElementType.STRING, 
						"transport:serviceType", null, ServiceMappingElementType.STRING, null));
		
		inboundBindingBuilder.setMapping(inMapBuilder.getServiceMapping());
		sdb.setInbound(inboundBindingBuilder.getServiceBinding());

		IServiceBindingBuilder outboundBindingBuilder = sdb
				.newBindingBuilder();
		IServiceMappingBuilder outMapBuilder = outboundBindingBuilder
				.newMappingBuilder();

		// Row layout identical to the generic variant: name, child count, parent and path.
		List<IServiceParameter> sampleChildren = new ArrayList<IServiceParameter>();
		List<IServiceMappingElement> childrenMappings = new ArrayList<IServiceMappingElement>();

		sampleChildren
				.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
						pServiceDescriptionBuilderFactory,
						"categoryName",
						Messages.DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListName_Name,
						Messages.DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListName_Description,
						false, ServiceParameterType.STRING, null, getApplicableLocales()));
		childrenMappings
				.add(ServiceDescriptionBuilderUtils.buildServiceMapping(
						pServiceDescriptionBuilderFactory,
						"transport:categoryName", null, null,
						"parameter:categoryName", null,
						ServiceMappingElementType.STRING, null));
		
		sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory,
				"categoryChildrenCount",
				Messages.DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListCount_Name,
				Messages.DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListCount_Description,
				false, ServiceParameterType.INTEGER, null, getApplicableLocales()));
		childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(
				pServiceDescriptionBuilderFactory,
				"transport:categoryChildrenCount", null, null, "parameter:categoryChildrenCount", null,
				ServiceMappingElementType.STRING, null));
		
		sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory,
				"categoryParent",
				Messages.DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListParent_Name,
				Messages.DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListParent_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
		childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(
				pServiceDescriptionBuilderFactory,
				"transport:categoryParent", null, null, "parameter:categoryParent", null,
				ServiceMappingElementType.STRING, null));
		
		sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory,
				"categoryPath",
				Messages.DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListPath_Name,
				Messages.DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryListPath_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
		childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(
				pServiceDescriptionBuilderFactory,
				"transport:categoryPath", null, null, "parameter:categoryPath", null,
				ServiceMappingElementType.STRING, null));

		outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils
				.buildServiceParameter(pServiceDescriptionBuilderFactory,
						"categoryList",
						Messages.DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryList_Name,
						Messages.DominoData_GetViewCategories_Service_NON_CLF_OUT_CategoryList_Description,
						false, ServiceParameterType.LIST, sampleChildren,
						getApplicableLocales()));

		// NOOP list mapping that delegates each category row to childrenMappings.
		outMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(
						pServiceDescriptionBuilderFactory, "transport:categoryList",
						null, ServiceMappingElementType.NOOP,
						"parameter:categoryList", null,
						ServiceMappingElementType.NOOP, childrenMappings));

		outboundBindingBuilder.setMapping(outMapBuilder.getServiceMapping());
		sdb.setOutbound(outboundBindingBuilder.getServiceBinding());

		sLog.debug("Generated Service Description: "
				+ ServiceDescriptionWriter.getXML(sdb.getServiceDescription()));

		return sdb.getServiceDescription();
	}

	/**
	 * Describes a column listing where the caller names the database and view; each output row
	 * reports whether the column is sorted, its item name, its data type and its title.
	 */
	public static IServiceDescription buildGetViewColumnsService(
			IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory)
					throws ServiceException {
		
		// Fixed id; the database and view are supplied at call time.
		IServiceDescriptionBuilder sdb = initializeServiceDescription(
				"volt-domino-view-getViewColumns");
		
		ServiceDescriptionBuilderUtils
				.addLocalizedServiceNameDescription(
						sdb,
						Messages.DominoData_GetViewColumns_Service_NON_CLF_Service_Name, null,
						Messages.DominoData_GetViewColumns_Service_NON_CLF_Service_Description,
						null, getApplicableLocales());

		IServiceBindingBuilder inboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder inMapBuilder = inboundBindingBuilder.newMappingBuilder();

		//database name and view name must be provided
		inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "databaseName", 
				Messages.DominoData_Shared_Service_NON_CLF_IN_Database_Name,
				Messages.DominoData_Shared_Service_NON_CLF_IN_Database_Description,
				true, ServiceParameterType.STRING, null, getApplicableLocales()));
		// Forwards the required database name.
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"parameter:databaseName", null, ServiceMappingElementType.STRING, 
						"transport:databaseName", null, ServiceMappingElementType.STRING, null));
		
		inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "viewName",
				Messages.DominoData_Shared_Service_NON_CLF_IN_View_Name,
				Messages.DominoData_Shared_Service_NON_CLF_IN_View_Description,
				true, ServiceParameterType.STRING, null, getApplicableLocales()));
		// Forwards the required view name.
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
				.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"parameter:viewName", null, ServiceMappingElementType.STRING,
						"transport:viewName", null, ServiceMappingElementType.STRING, null));

		//hardcode action name input
		inMapBuilder.addConstant("action", "getViewColumns");
		// Same action string as buildDynamicGetViewColumnsService, which fixes the names as
		// constants instead.
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:action", null, ServiceMappingElementType.STRING, 
						"transport:action", null, ServiceMappingElementType.STRING, null));
		
		//serviceType specified in constant
		inMapBuilder.addConstant("serviceType", "domino_view_service");
		// View service type constant mapped onto the transport.
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:serviceType", null, ServiceMappingElementType.STRING, 
						"transport:serviceType", null, ServiceMappingElementType.STRING, null));
		
		inboundBindingBuilder.setMapping(inMapBuilder.getServiceMapping());
		sdb.setInbound(inboundBindingBuilder.getServiceBinding());

		IServiceBindingBuilder outboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder outMapBuilder = outboundBindingBuilder.newMappingBuilder();

		List<IServiceParameter> sampleChildren = new ArrayList<IServiceParameter>();
		List<IServiceMappingElement> childrenMappings = new ArrayList<IServiceMappingElement>();
		
		// isSorted is the only BOOLEAN row field in the column listing.
		sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "isSorted", 
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListIndexed_Name,
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListIndexed_Description,
				false, ServiceParameterType.BOOLEAN, null, getApplicableLocales()));
				
		// The isSorted row mapping types its target as STRING even though the field is declared
		// BOOLEAN.
		childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
				"transport:isSorted", null, null, "parameter:isSorted", null, ServiceMappingElementType.STRING, null));
		
		sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "itemName", 
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListName_Name,
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListName_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
				
		// The remaining row mappings leave both types null.
		childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
				"transport:itemName", null, null, "parameter:itemName", null, null, null));
		
		sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "dataType", 
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListType_Name,
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListType_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
		childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
				"transport:dataType", null, null, "parameter:dataType", null, null, null));
		
		sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "title", 
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListTitle_Name,
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnListTitle_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
		childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
				"transport:title", null, null, "parameter:title", null, null, null));
		
		// columnList is the repeated output; its rows hold the four fields above.
		outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "columnList",
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnList_Name,
				Messages.DominoData_GetViewColumns_Service_NON_CLF_OUT_ColumnList_Description,
				false, ServiceParameterType.LIST, sampleChildren,
				getApplicableLocales()));
		
		outMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(
						pServiceDescriptionBuilderFactory, "transport:columnList",
						null, ServiceMappingElementType.NOOP,
						"parameter:columnList", null,
						ServiceMappingElementType.NOOP, childrenMappings));
		outboundBindingBuilder.setMapping(outMapBuilder.getServiceMapping());
		sdb.setOutbound(outboundBindingBuilder.getServiceBinding());

		sLog.debug("Generated Service Description: "	+ ServiceDescriptionWriter.getXML(sdb.getServiceDescription()));

		return sdb.getServiceDescription();
	}
	
	/**
	 * Describes a paged key lookup in one configured view. When any column is sorted it adds a
	 * filterByKey input and either constants or inputs for the sort key and direction; outputs are
	 * an entry count, root_ parameters for the first matching entry, and a viewDataList with one
	 * row per entry.
	 */
	public static IServiceDescription buildFindViewDataService(
			IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory,
			DominoServiceConfig pConfig)
					throws ServiceException {
		
		String serviceId = pConfig.getServiceId();
		
		// Same id scheme as the other configured builders: find-view-data prefix, server or
		// "localhost", then the converted database and view names.
		if(serviceId == null)
			serviceId = "volt-domino-view-findViewData--" + (pConfig.getServer() != null ? pConfig.getServer() : "localhost")
					+ "-" + ServiceDescriptionBuilderUtils.getParamNameForID(pConfig.getDatabaseName())
					+ "-" + ServiceDescriptionBuilderUtils.getParamNameForID(pConfig.getViewName());
		
		IServiceDescriptionBuilder sdb = initializeServiceDescription(
				serviceId);
		
		ServiceDescriptionBuilderUtils
				.addLocalizedServiceNameDescription(
						sdb,
						Messages.DominoData_Dynamic_FindView_Service_NON_CLF_Service_Name,
						new Object[] { pConfig.getViewName(), pConfig.getDatabaseName() },
						Messages.DominoData_Dynamic_FindView_Service_NON_CLF_Service_Description,
						null, getApplicableLocales());

		IServiceBindingBuilder inboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder inMapBuilder = inboundBindingBuilder.newMappingBuilder();

		// Paging inputs are declared as INTEGER and mapped as STRING.
		inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils
                .buildServiceParameter(pServiceDescriptionBuilderFactory,
                        "page",
                        Messages.DominoData_Shared_Service_NON_CLF_IN_Page_Name,
                        Messages.DominoData_Shared_Service_NON_CLF_IN_Page_Description,
                        false, ServiceParameterType.INTEGER, null,
                        getApplicableLocales()));

	    inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
	        .buildServiceMapping(pServiceDescriptionBuilderFactory,
	                "parameter:page",
	                null, ServiceMappingElementType.STRING,
	                "transport:page",
	                null, ServiceMappingElementType.STRING,
	                null));

	    inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils
                .buildServiceParameter(pServiceDescriptionBuilderFactory,
                        "pageSize",
                        Messages.DominoData_Shared_Service_NON_CLF_IN_PageSize_Name,
                        Messages.DominoData_Shared_Service_NON_CLF_IN_PageSize_Description,
                        false, ServiceParameterType.INTEGER, null,
                        getApplicableLocales()));

	    inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
	        .buildServiceMapping(pServiceDescriptionBuilderFactory,
	                "parameter:pageSize",
	                null, ServiceMappingElementType.STRING,
	                "transport:pageSize",
	                null, ServiceMappingElementType.STRING,
	                null));
	    
		/* add the view parameters */
		if(pConfig.isIsSorted())
		{
			// The key filter input exists only for sorted views; getViewServiceDescription sets
			// the flag when at least one column is marked sorted.
			inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
					pServiceDescriptionBuilderFactory, "filterByKey",
					Messages.DominoData_Dynamic_GetView_Service_NON_CLF_IN_FilterByKey_Name,
					Messages.DominoData_Dynamic_GetView_Service_NON_CLF_IN_FilterByKey_Description,
					false, ServiceParameterType.STRING, null, getApplicableLocales()));
			inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, 
						"parameter:filterByKey", null, ServiceMappingElementType.STRING,
						"transport:filterByKey", null, ServiceMappingElementType.STRING, null));

			// A configured sort key becomes a constant and the caller cannot change it; with no
			// key configured, sortBy is offered as an optional input instead.
			if(pConfig.getSortKey() != null && !pConfig.getSortKey().isEmpty())
			{
				inMapBuilder.addConstant("sortBy", pConfig.getSortKey());
				inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
					.buildServiceMapping(pServiceDescriptionBuilderFactory,
							"constant:sortBy", null, ServiceMappingElementType.STRING,
							"transport:sortBy", null, ServiceMappingElementType.STRING, null));
			}	
			else
			{
				// Optional sort key input, forwarded under the same name.
				inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
						pServiceDescriptionBuilderFactory, "sortBy",
						Messages.DominoData_Dynamic_GetView_Service_NON_CLF_SortBy_Name,
						Messages.DominoData_Dynamic_GetView_Service_NON_CLF_SortBy_Description,
						false, ServiceParameterType.STRING, null, getApplicableLocales()));
				inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, 
							"parameter:sortBy", null, ServiceMappingElementType.STRING,
							"transport:sortBy", null, ServiceMappingElementType.STRING, null));
			}

			// Same choice for the sort direction: a configured direction becomes a constant,
			// otherwise it becomes an optional input.
			if(pConfig.getSortDirection() != null && !pConfig.getSortDirection().isEmpty())
			{
				inMapBuilder.addConstant("sortDirection", pConfig.getSortDirection());
				inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
					.buildServiceMapping(pServiceDescriptionBuilderFactory,
							"constant:sortDirection", null, ServiceMappingElementType.STRING,
							"transport:sortDirection", null, ServiceMappingElementType.STRING, null));
			}	
			else
			{
				// Optional sort direction input.
				inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
						pServiceDescriptionBuilderFactory, "sortDirection",
						Messages.DominoData_Dynamic_GetView_Service_NON_CLF_SortByDirection_Name,
						Messages.DominoData_Dynamic_GetView_Service_NON_CLF_SortByDirection_Description,
						false, ServiceParameterType.STRING, null, getApplicableLocales()));
				inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, 
							"parameter:sortDirection", null, ServiceMappingElementType.STRING,
							"transport:sortDirection", null, ServiceMappingElementType.STRING, null));
			}	
        }

		//used to pass config info when generating the service description
		inMapBuilder.addConstant("service-description-body", pConfig.getOrigJSONPayload());

		// Database and view follow the body constant as fixed constants, each mapped onto the
		// transport.
		inMapBuilder.addConstant("databaseName", pConfig.getDatabaseName());
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
				.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:databaseName", null,
						ServiceMappingElementType.STRING, "transport:databaseName", null,
						ServiceMappingElementType.STRING, null));

		inMapBuilder.addConstant("viewName", pConfig.getViewName());
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
				.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:viewName", null,
						ServiceMappingElementType.STRING, "transport:viewName", null,
						ServiceMappingElementType.STRING, null));
		
		// Fixed action for the key lookup.
		inMapBuilder.addConstant("action", "findViewData");
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
				.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:action", null,
						ServiceMappingElementType.STRING, "transport:action", null,
						ServiceMappingElementType.STRING, null));

		// View service type constant.
		inMapBuilder.addConstant("serviceType", "domino_view_service");
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:serviceType", null, ServiceMappingElementType.STRING, 
						"transport:serviceType", null, ServiceMappingElementType.STRING, null));
		
		inboundBindingBuilder.setMapping(inMapBuilder.getServiceMapping());
		sdb.setInbound(inboundBindingBuilder.getServiceBinding());

		IServiceBindingBuilder outboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder outMapBuilder = outboundBindingBuilder.newMappingBuilder();

		// entryCount is an INTEGER output; its mapping is written from parameter: to transport:,
		// the reverse of the outbound mappings in the other builders.
		outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils
				.buildServiceParameter(pServiceDescriptionBuilderFactory,
						"entryCount", 
						Messages.DominoData_Shared_Service_NON_CLF_OUT_EntryCount_Name,
						Messages.DominoData_Shared_Service_NON_CLF_OUT_EntryCount_Description,
						false, ServiceParameterType.INTEGER, null,
						getApplicableLocales()));
		outMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"parameter:entryCount", null, ServiceMappingElementType.STRING, 
						"transport:entryCount", null, ServiceMappingElementType.STRING, null));

		// Rows start with universalID, so the row list is not empty even when every column is
		// filtered out.
		List<IServiceParameter> sampleChildren = new ArrayList<IServiceParameter>();
		List<IServiceMappingElement> childrenMappings = new ArrayList<IServiceMappingElement>();
		//create arraylist of parameters for the Multientry get view  
		//universalID is always present

		sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "universalID", 
				Messages.DominoData_Dynamic_GetViews_Service_NON_CLF_OUT_UniversalID_Name,
				Messages.DominoData_Dynamic_GetViews_Service_NON_CLF_OUT_UniversalID_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
		
		// This row mapping is also written parameter-to-transport.
		childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
				"parameter:universalID", null, ServiceMappingElementType.STRING,
				"transport:universalID", null, ServiceMappingElementType.STRING, null));

		// root_universalID exposes the first entry's ID outside the list; its name and description
		// are produced by formatting the universal-ID messages into the first-entry prefix
		// messages.
		outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "root_universalID", 
				new LocalizedStringDelegator(Messages.DominoData_Dynamic_GetView_Service_NON_CLF_OUT_FirstEntryPrefix,
						new Object[] {Messages.DominoData_Dynamic_GetViews_Service_NON_CLF_OUT_UniversalID_Name}),
				new LocalizedStringDelegator(Messages.DominoData_Dynamic_GetView_Service_NON_CLF_OUT_FirstEntryPrefix_Description,
						new Object[] {Messages.DominoData_Dynamic_GetViews_Service_NON_CLF_OUT_UniversalID_Description}),
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
		
		outMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(
					pServiceDescriptionBuilderFactory, "parameter:root_universalID", 
					null, ServiceMappingElementType.STRING,
					"transport:root_universalID", null, ServiceMappingElementType.STRING, null));

		// Each kept view column contributes four outputs: root_<name>, root_<name>_multiValue, and
		// two row fields, <name> and <name>_multiValue.
		Vector<DominoServiceViewColumn> cols = pConfig.getColumns();
			
		for(int m = 0; m < cols.size(); m++)
		{
			String pnameDisplay = cols.get(m).getTitle();
			String pname = ServiceDescriptionBuilderUtils.getParamNameForID(cols.get(m).getItemName());
			
			// Same skip rule as the other builders: an empty converted name, or one containing
			// "Hidden", adds nothing. For example, with columns Amount, HiddenKey and Owner, the
			// rows hold universalID, Amount, Amount_multiValue, Owner and Owner_multiValue.
			if(pname.equals("") || pname.indexOf("Hidden") != -1)
				continue;

			// First-entry copy of the column, typed by the column's data type and labeled through
			// the first-entry prefix message.
			outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
					pServiceDescriptionBuilderFactory, "root_" + pname, 
					new LocalizedStringDelegator(Messages.DominoData_Dynamic_GetView_Service_NON_CLF_OUT_FirstEntryPrefix,
							new Object[] {pnameDisplay}),
					new LocalizedStringDelegator(Messages.DominoData_Dynamic_GetView_Service_NON_CLF_OUT_FirstEntryPrefix_Description,
							new Object[] {pnameDisplay}),
					false, cols.get(m).getDataType(), null, getApplicableLocales()));
			
			// The first-entry mappings follow the same parameter-to-transport direction as
			// entryCount.
			outMapBuilder.addServiceMappingElement(
					ServiceDescriptionBuilderUtils.buildServiceMapping(
						pServiceDescriptionBuilderFactory, "parameter:" + "root_" + pname, 
						null, ServiceMappingElementType.STRING,
						"transport:" + "root_" + pname, null, ServiceMappingElementType.STRING, null));

			// First-entry multi-value companion, always STRING whatever the column type.
			outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
					pServiceDescriptionBuilderFactory, "root_" + pname + "_multiValue", 
					new LocalizedStringDelegator(Messages.DominoData_Dynamic_GetView_Service_NON_CLF_OUT_FirstEntryPrefixMV,
							new Object[] {pnameDisplay}),
					new LocalizedStringDelegator(Messages.DominoData_Dynamic_GetView_Service_NON_CLF_OUT_FirstEntryPrefixMV_Description,
							new Object[] {pnameDisplay}),
					false, true, ServiceParameterType.STRING, null, getApplicableLocales()));
			
			outMapBuilder.addServiceMappingElement(
					ServiceDescriptionBuilderUtils.buildServiceMapping(
						pServiceDescriptionBuilderFactory, "parameter:" + "root_" + pname + "_multiValue", 
						null, ServiceMappingElementType.STRING,
						"transport:" + "root_" + pname + "_multiValue", null, ServiceMappingElementType.STRING, null));

			// Row field with the raw title as its English-only display name and a description
			// rendered once for the current request.
			sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
					pServiceDescriptionBuilderFactory, Locale.ENGLISH, pname, pnameDisplay,
					Messages.DominoData_NON_CLF_SingleValueDesc.toStringAsRequest(), false, cols.get(m).getDataType(), null));
									
			// Row-field mappings run transport-to-parameter, unlike the root_ mappings above.
			childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
					"transport:" + pname, null, ServiceMappingElementType.STRING,
					"parameter:" + pname, null, ServiceMappingElementType.STRING, null));

			// Row multi-value companion, STRING-typed and labeled through the multi-value suffix
			// message.
			sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
					pServiceDescriptionBuilderFactory, pname + "_multiValue", 
					new LocalizedStringDelegator(Messages.DominoData_NON_CLF_MultiValueSuffix, new Object[]{pnameDisplay}),
					Messages.DominoData_NON_CLF_MultiValueDesc, false,
					true, ServiceParameterType.STRING, null, getApplicableLocales()));
			
			childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
					"transport:" + pname + "_multiValue", null, ServiceMappingElementType.STRING,
					"parameter:" + pname + "_multiValue", null, ServiceMappingElementType.STRING, null));
			
		}
		
		// The list output and its mapping are added together, so the outbound binding never holds
		// one without the other.
		if(!sampleChildren.isEmpty())
		{
			outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
					pServiceDescriptionBuilderFactory, "viewDataList",
					Messages.DominoData_Dynamic_GetView_Service_NON_CLF_ViewDataList_Name,
					Messages.DominoData_Dynamic_GetView_Service_NON_CLF_ViewDataList_Description,
					false, ServiceParameterType.LIST, sampleChildren,
					getApplicableLocales()));
		
			// NOOP list mapping that delegates each entry row to childrenMappings.
			outMapBuilder.addServiceMappingElement(
					ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, "transport:viewDataList",
					null, ServiceMappingElementType.NOOP,
					"parameter:viewDataList", null,
					ServiceMappingElementType.NOOP, childrenMappings));
		}

		// Outbound holds entryCount, the root_ outputs and viewDataList.
		outboundBindingBuilder.setMapping(outMapBuilder.getServiceMapping());
		sdb.setOutbound(outboundBindingBuilder.getServiceBinding());

		sLog.debug("Generated Service Description: "	+ ServiceDescriptionWriter.getXML(sdb.getServiceDescription()));

		return sdb.getServiceDescription();
	}

	/**
	 * Describes a paged read of one configured view. It adds a category constant or input for
	 * categorized views, a sort key and direction constant or input for sorted views, and returns
	 * an entry count plus a viewDataList of rows with universalID and two fields per kept column.
	 */
	public static IServiceDescription buildGetViewDataService(
			IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory,
			DominoServiceConfig pConfig)
					throws ServiceException {
		
		String serviceId = pConfig.getServiceId();
		
		// Same id scheme with the get-view-data prefix; a configured id takes precedence.
		if(serviceId == null)
			serviceId = "volt-domino-view-getViewData--" + (pConfig.getServer() != null ? pConfig.getServer() : "localhost")
					+ "-" + ServiceDescriptionBuilderUtils.getParamNameForID(pConfig.getDatabaseName())
					+ "-" + ServiceDescriptionBuilderUtils.getParamNameForID(pConfig.getViewName());
		
		IServiceDescriptionBuilder sdb = initializeServiceDescription(
				serviceId);
		
		ServiceDescriptionBuilderUtils
				.addLocalizedServiceNameDescription(
						sdb,
						Messages.DominoData_Dynamic_GetView_Service_NON_CLF_Service_Name,
						new Object[] { pConfig.getViewName(), pConfig.getDatabaseName() },
						Messages.DominoData_Dynamic_GetView_Service_NON_CLF_Service_Description,
						null, getApplicableLocales());

		IServiceBindingBuilder inboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder inMapBuilder = inboundBindingBuilder.newMappingBuilder();

		// The category setting applies only to categorized views; for others no categoryName is
		// sent at all.
		if(pConfig.isIsCategorized())
		{
			//allow users to enter a category name if not preconfigured
			if(pConfig.getCategoryName() != null && !pConfig.getCategoryName().isEmpty() )
			{
				// MessageFormat builds the text before the debug call, so this formatting runs
				// whether or not debug output is enabled.
				sLog.debug(MessageFormat.format(
						"Category name was provided in config, setting it up as a service constant with value {0}.", pConfig.getCategoryName()));
				
				// A configured category is sent as a constant with each call, fixing the service
				// to that category.
				inMapBuilder.addConstant("categoryName", pConfig.getCategoryName());
				inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
					.buildServiceMapping(pServiceDescriptionBuilderFactory,
							"constant:categoryName", null,
							ServiceMappingElementType.STRING, "transport:categoryName", null,
							ServiceMappingElementType.STRING, null));
			}
			else
			{
				// With no configured category, the caller may name one at call time.
				sLog.debug("Category name is empty, setting it up as a service input.");
				
				// Optional category input, forwarded under the same name.
				inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils
						.buildServiceParameter(pServiceDescriptionBuilderFactory,
								"categoryName",
								Messages.DominoData_Shared_Service_NON_CLF_IN_CategoryName_Name,
								Messages.DominoData_Shared_Service_NON_CLF_IN_CategoryName_Description,
								false, ServiceParameterType.STRING, null, getApplicableLocales()));
				inMapBuilder
						.addServiceMappingElement(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
								"parameter:categoryName", null, ServiceMappingElementType.STRING,
								"transport:categoryName", null, ServiceMappingElementType.STRING, null));
			}
		}

	    // Paging inputs are declared as INTEGER and mapped as STRING.
	    inboundBindingBuilder
	            .addParameter(ServiceDescriptionBuilderUtils
	                    .buildServiceParameter(
	                            pServiceDescriptionBuilderFactory,
	                            "page",
	                            Messages.DominoData_Shared_Service_NON_CLF_IN_Page_Name,
	                            Messages.DominoData_Shared_Service_NON_CLF_IN_Page_Description,
	                            false, ServiceParameterType.INTEGER, null,
	                            getApplicableLocales()));

	    inMapBuilder
	            .addServiceMappingElement(ServiceDescriptionBuilderUtils
	                    .buildServiceMapping(
	                    		pServiceDescriptionBuilderFactory,
	                            "parameter:page",
	                            null, ServiceMappingElementType.STRING,
	                            "transport:page",
	                            null, ServiceMappingElementType.STRING,
	                            null));

	    inboundBindingBuilder
	            .addParameter(ServiceDescriptionBuilderUtils
	                    .buildServiceParameter(
	                            pServiceDescriptionBuilderFactory,
	                            "pageSize",
	                            Messages.DominoData_Shared_Service_NON_CLF_IN_PageSize_Name,
	                            Messages.DominoData_Shared_Service_NON_CLF_IN_PageSize_Description,
	                            false, ServiceParameterType.INTEGER, null,
	                            getApplicableLocales()));

	    inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
	        .buildServiceMapping(pServiceDescriptionBuilderFactory,
	                "parameter:pageSize",
	                null, ServiceMappingElementType.STRING,
	                "transport:pageSize",
	                null, ServiceMappingElementType.STRING,
	                null));

	    /* add the view parameters */
		if(pConfig.isIsSorted())
		{
			// A configured sort key becomes a constant; otherwise sortBy is an optional input.
			// Unlike the find variant, no filterByKey input is added here.
			if(pConfig.getSortKey() != null && !pConfig.getSortKey().isEmpty())
			{
				inMapBuilder.addConstant("sortBy", pConfig.getSortKey());
				inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
					.buildServiceMapping(pServiceDescriptionBuilderFactory,
							"constant:sortBy", null, ServiceMappingElementType.STRING,
							"transport:sortBy", null, ServiceMappingElementType.STRING, null));
			}	
			else
			{
				// Optional sort key input.
				inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
						pServiceDescriptionBuilderFactory, "sortBy",
						Messages.DominoData_Dynamic_GetView_Service_NON_CLF_SortBy_Name,
						Messages.DominoData_Dynamic_GetView_Service_NON_CLF_SortBy_Description,
						false, ServiceParameterType.STRING, null, getApplicableLocales()));
				inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, 
							"parameter:sortBy", null, ServiceMappingElementType.STRING,
							"transport:sortBy", null, ServiceMappingElementType.STRING, null));
			}

			// A configured direction becomes a constant; otherwise sortDirection is an optional
			// input.
			if(pConfig.getSortDirection() != null && !pConfig.getSortDirection().isEmpty())
			{
				inMapBuilder.addConstant("sortDirection", pConfig.getSortDirection());
				inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
					.buildServiceMapping(pServiceDescriptionBuilderFactory,
							"constant:sortDirection", null, ServiceMappingElementType.STRING,
							"transport:sortDirection", null, ServiceMappingElementType.STRING, null));
			}	
			else
			{
				// Optional sort direction input.
				inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
						pServiceDescriptionBuilderFactory, "sortDirection",
						Messages.DominoData_Dynamic_GetView_Service_NON_CLF_SortByDirection_Name,
						Messages.DominoData_Dynamic_GetView_Service_NON_CLF_SortByDirection_Description,
						false, ServiceParameterType.STRING, null, getApplicableLocales()));
				inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, 
							"parameter:sortDirection", null, ServiceMappingElementType.STRING,
							"transport:sortDirection", null, ServiceMappingElementType.STRING, null));
			}
        }

		//used to pass config info when generating the service description
		inMapBuilder.addConstant("service-description-body", pConfig.getOrigJSONPayload());

		// Database, view, action and service type are fixed constants, each mapped onto the
		// transport.
		inMapBuilder.addConstant("databaseName", pConfig.getDatabaseName());
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
				.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:databaseName", null,
						ServiceMappingElementType.STRING, "transport:databaseName", null,
						ServiceMappingElementType.STRING, null));

		inMapBuilder.addConstant("viewName", pConfig.getViewName());
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
				.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:viewName", null,
						ServiceMappingElementType.STRING, "transport:viewName", null,
						ServiceMappingElementType.STRING, null));
		
		// Fixed action for reading view data.
		inMapBuilder.addConstant("action", "getViewData");
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
				.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:action", null,
						ServiceMappingElementType.STRING, "transport:action", null,
						ServiceMappingElementType.STRING, null));

		inMapBuilder.addConstant("serviceType", "domino_view_service");
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:serviceType", null, ServiceMappingElementType.STRING, 
						"transport:serviceType", null, ServiceMappingElementType.STRING, null));
		
		inboundBindingBuilder.setMapping(inMapBuilder.getServiceMapping());
		sdb.setInbound(inboundBindingBuilder.getServiceBinding());

		IServiceBindingBuilder outboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder outMapBuilder = outboundBindingBuilder.newMappingBuilder();

		// entryCount is mapped parameter-to-transport, as in the find variant.
		outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils
				.buildServiceParameter(pServiceDescriptionBuilderFactory,
						"entryCount", 
						Messages.DominoData_Shared_Service_NON_CLF_OUT_EntryCount_Name,
						Messages.DominoData_Shared_Service_NON_CLF_OUT_EntryCount_Description,
						false, ServiceParameterType.INTEGER, null,
						getApplicableLocales()));
		outMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"parameter:entryCount", null, ServiceMappingElementType.STRING, 
						"transport:entryCount", null, ServiceMappingElementType.STRING, null));

		// Row layout for viewDataList, starting with universalID.
		List<IServiceParameter> sampleChildren = new ArrayList<IServiceParameter>();
		List<IServiceMappingElement> childrenMappings = new ArrayList<IServiceMappingElement>();
		//create arraylist of parameters for the Multientry get view  
		//always return universalID
		sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "universalID", 
				Messages.DominoData_Dynamic_GetViews_Service_NON_CLF_OUT_UniversalID_Name,
				Messages.DominoData_Dynamic_GetViews_Service_NON_CLF_OUT_UniversalID_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
		
		// universalID row mapping, written parameter-to-transport.
		childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
				"parameter:universalID", null, ServiceMappingElementType.STRING,
				"transport:universalID", null, ServiceMappingElementType.STRING, null));

		// The column loop adds no root_ outputs here; that is the outbound difference from the
		// find variant.
		Vector<DominoServiceViewColumn> cols = pConfig.getColumns();
			
		for(int m = 0; m < cols.size(); m++)
		{
			String pnameDisplay = cols.get(m).getTitle();
			String pname = ServiceDescriptionBuilderUtils.getParamNameForID(cols.get(m).getItemName());
			
			// Columns with an empty converted name, or one containing "Hidden", are left out of
			// the rows.
			if(pname.equals("") || pname.indexOf("Hidden") != -1)
				continue;

			// Single-value row field with the raw title as its English-only display name.
			sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
					pServiceDescriptionBuilderFactory, Locale.ENGLISH, pname, pnameDisplay,
					Messages.DominoData_NON_CLF_SingleValueDesc.toStringAsRequest(), false, cols.get(m).getDataType(), null));
									
			// Row mapping from the transport value of the converted name.
			childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
					"transport:" + pname, null, ServiceMappingElementType.STRING,
					"parameter:" + pname, null, ServiceMappingElementType.STRING, null));

			// STRING multi-value companion for each kept column.
			sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
					pServiceDescriptionBuilderFactory, pname + "_multiValue", 
					new LocalizedStringDelegator(Messages.DominoData_NON_CLF_MultiValueSuffix, new Object[]{pnameDisplay}),
					Messages.DominoData_NON_CLF_MultiValueDesc, false,
					true, ServiceParameterType.STRING, null, getApplicableLocales()));
			
			childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
					"transport:" + pname + "_multiValue", null, ServiceMappingElementType.STRING,
					"parameter:" + pname + "_multiValue", null, ServiceMappingElementType.STRING, null));
			
		}
		
		// List parameter and mapping are added together.
		if(!sampleChildren.isEmpty())
		{
			outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
					pServiceDescriptionBuilderFactory, "viewDataList",
					Messages.DominoData_Dynamic_GetView_Service_NON_CLF_ViewDataList_Name,
					Messages.DominoData_Dynamic_GetView_Service_NON_CLF_ViewDataList_Description,
					false, ServiceParameterType.LIST, sampleChildren,
					getApplicableLocales()));
		
			outMapBuilder.addServiceMappingElement(
					ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, "transport:viewDataList",
					null, ServiceMappingElementType.NOOP,
					"parameter:viewDataList", null,
					ServiceMappingElementType.NOOP, childrenMappings));
		}

		outboundBindingBuilder.setMapping(outMapBuilder.getServiceMapping());
		sdb.setOutbound(outboundBindingBuilder.getServiceBinding());

		sLog.debug("Generated Service Description: "	+ ServiceDescriptionWriter.getXML(sdb.getServiceDescription()));

		return sdb.getServiceDescription();
	}

	
	/**
	 * Describes a view metadata lookup where the caller supplies the database and view; the single
	 * output is a BOOLEAN isCategorized.
	 */
	public static IServiceDescription buildGetViewMetaDataService(
			IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory)
					throws ServiceException {
		
		// Fixed id; nothing in it depends on configuration.
		IServiceDescriptionBuilder sdb = initializeServiceDescription(
				"volt-domino-view-getViewMetadata");
		
		ServiceDescriptionBuilderUtils
				.addLocalizedServiceNameDescription(
						sdb,
						Messages.DominoData_GetViewMetaData_Service_NON_CLF_Service_Name, null,
						Messages.DominoData_GetViewMetaData_Service_NON_CLF_Service_Description,
						null, getApplicableLocales());

		IServiceBindingBuilder inboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder inMapBuilder = inboundBindingBuilder.newMappingBuilder();

		//database name and view name must be provided
		inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "databaseName", 
				Messages.DominoData_Shared_Service_NON_CLF_IN_Database_Name,
				Messages.DominoData_Shared_Service_NON_CLF_IN_Database_Description,
				true, ServiceParameterType.STRING, null, getApplicableLocales()));
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"parameter:databaseName", null, ServiceMappingElementType.STRING, 
						"parameter:databaseName", null, ServiceMappingElementType.STRING, null));
		
		inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "viewName",
				Messages.DominoData_Shared_Service_NON_CLF_IN_View_Name,
				Messages.DominoData_Shared_Service_NON_CLF_IN_View_Description,
				true, ServiceParameterType.STRING, null, getApplicableLocales()));
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
				.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"parameter:viewName", null, ServiceMappingElementType.STRING,
						"parameter:viewName", null, ServiceMappingElementType.STRING, null));

		//hardcode action name input
		inMapBuilder.addConstant("action", "getViewMetadata");
		// Fixed metadata action mapped onto the transport.
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:action", null, ServiceMappingElementType.STRING, 
						"transport:action", null, ServiceMappingElementType.STRING, null));
		
		//serviceType specified in constant
		inMapBuilder.addConstant("serviceType", "domino_view_service");
		// View service type constant.
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:serviceType", null, ServiceMappingElementType.STRING, 
						"transport:serviceType", null, ServiceMappingElementType.STRING, null));
		
		inboundBindingBuilder.setMapping(inMapBuilder.getServiceMapping());
		sdb.setInbound(inboundBindingBuilder.getServiceBinding());

		IServiceBindingBuilder outboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder outMapBuilder = outboundBindingBuilder.newMappingBuilder();

		// A single BOOLEAN output reporting whether the named view is categorized.
		outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "isCategorized",
				Messages.DominoData_GetViewMetaData_Service_NON_CLF_OUT_IsCategorized_Name,
				Messages.DominoData_GetViewMetaData_Service_NON_CLF_OUT_IsCategorized_Description,
				false, ServiceParameterType.BOOLEAN, null,
				getApplicableLocales()));
		
		// Copies the transport value onto the parameter, typed STRING on both ends.
		outMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(
						pServiceDescriptionBuilderFactory, "transport:isCategorized",
						null, ServiceMappingElementType.STRING,
						"parameter:isCategorized", null,
						ServiceMappingElementType.STRING, null));
		outboundBindingBuilder.setMapping(outMapBuilder.getServiceMapping());
		sdb.setOutbound(outboundBindingBuilder.getServiceBinding());

		sLog.debug("Generated Service Description: "	+ ServiceDescriptionWriter.getXML(sdb.getServiceDescription()));

		return sdb.getServiceDescription();
	}
	
	/**
	 * Describes a view listing with optional string switches for hidden and system views and an
	 * optional database name; each output row gives the view name, an alias, the aliases and the
	 * categorized flag.
	 */
	public static IServiceDescription buildGetViewsService(
			IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory)
					throws ServiceException {
		
		IServiceDescriptionBuilder sdb = initializeServiceDescription(
				"volt-domino-view-getViews");
		
		ServiceDescriptionBuilderUtils
				.addLocalizedServiceNameDescription(
						sdb,
						Messages.DominoData_GetViews_Service_NON_CLF_Service_Name, null,
						Messages.DominoData_GetViews_Service_NON_CLF_Service_Description,
						null, getApplicableLocales());

		IServiceBindingBuilder inboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder inMapBuilder = inboundBindingBuilder.newMappingBuilder();

		// Optional switch input, forwarded under the same name.
		inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "includeHiddenViews", 
				Messages.DominoData_GetViews_Service_NON_CLF_IN_IncludeHidden_Name,
				Messages.DominoData_GetViews_Service_NON_CLF_IN_IncludeHidden_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"parameter:includeHiddenViews", null, ServiceMappingElementType.STRING, 
						"transport:includeHiddenViews", null, ServiceMappingElementType.STRING, null));
		
		// Second optional switch, forwarded the same way.
		inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "includeSystemViews",
				Messages.DominoData_GetViews_Service_NON_CLF_IN_IncludeSystem_Name,
				Messages.DominoData_GetViews_Service_NON_CLF_IN_IncludeSystem_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
				.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"parameter:includeSystemViews", null, ServiceMappingElementType.STRING,
						"transport:includeSystemViews", null, ServiceMappingElementType.STRING, null));

		// The database name is optional here, while the other listing builders that ask for it
		// mark it required.
		inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "databaseName", 
				Messages.DominoData_Shared_Service_NON_CLF_IN_Database_Name,
				Messages.DominoData_Shared_Service_NON_CLF_IN_Database_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"parameter:databaseName", null, ServiceMappingElementType.STRING, 
						"transport:databaseName", null, ServiceMappingElementType.STRING, null));
		
		//hard coded action name input
		inMapBuilder.addConstant("action", "getViews");
		// Fixed view-listing action mapped onto the transport.
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:action", null, ServiceMappingElementType.STRING, 
						"transport:action", null, ServiceMappingElementType.STRING, null));
		
		//serviceType specified in constant
		inMapBuilder.addConstant("serviceType", "domino_view_service");
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:serviceType", null, ServiceMappingElementType.STRING, 
						"transport:serviceType", null, ServiceMappingElementType.STRING, null));
		
		// The inbound mapping is frozen after the three inputs and two constants have been added.
		inboundBindingBuilder.setMapping(inMapBuilder.getServiceMapping());
		sdb.setInbound(inboundBindingBuilder.getServiceBinding());

		IServiceBindingBuilder outboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder outMapBuilder = outboundBindingBuilder.newMappingBuilder();

		// Row layout for viewList.
		List<IServiceParameter> sampleChildren = new ArrayList<IServiceParameter>();
		List<IServiceMappingElement> childrenMappings = new ArrayList<IServiceMappingElement>();

		sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "viewName", 
				Messages.DominoData_GetViews_Service_NON_CLF_OUT_ViewListName_Name,
				Messages.DominoData_GetViews_Service_NON_CLF_OUT_ViewListName_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
				
		childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
				"transport:viewName", null, ServiceMappingElementType.STRING, "parameter:viewName", null, ServiceMappingElementType.STRING, null));
		
		sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "viewAlias", 
				Messages.DominoData_GetViews_Service_NON_CLF_OUT_ViewListAlias_Name,
				Messages.DominoData_GetViews_Service_NON_CLF_OUT_ViewListAlias_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
		childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
				"transport:viewAlias", null, ServiceMappingElementType.STRING, "parameter:viewAlias", null, ServiceMappingElementType.STRING, null));
		
		sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "viewAliases", 
				Messages.DominoData_GetViews_Service_NON_CLF_OUT_ViewListAliases_Name,
				Messages.DominoData_GetViews_Service_NON_CLF_OUT_ViewListAliases_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
		childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
				"transport:viewAliases", null, ServiceMappingElementType.STRING, "parameter:viewAliases", null, ServiceMappingElementType.STRING, null));
		
		// isCategorized is a STRING row field here, while the metadata service declares the same
		// flag as BOOLEAN.
		sampleChildren.add(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "isCategorized",
				Messages.DominoData_GetViewMetaData_Service_NON_CLF_OUT_IsCategorized_Name,
				Messages.DominoData_GetViewMetaData_Service_NON_CLF_OUT_IsCategorized_Description,
				false, ServiceParameterType.STRING, null, getApplicableLocales()));
		childrenMappings.add(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
				"transport:isCategorized", null, ServiceMappingElementType.STRING, "parameter:isCategorized", null, ServiceMappingElementType.STRING, null));
		
		// viewList is the repeated output.
		outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
				pServiceDescriptionBuilderFactory, "viewList",
				Messages.DominoData_GetViews_Service_NON_CLF_OUT_ViewList_Name,
				Messages.DominoData_GetViews_Service_NON_CLF_OUT_ViewList_Description,
				false, ServiceParameterType.LIST, sampleChildren,
				getApplicableLocales()));
		
		outMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(
						pServiceDescriptionBuilderFactory, "transport:viewList",
						null, ServiceMappingElementType.NOOP,
						"parameter:viewList", null,
						ServiceMappingElementType.NOOP, childrenMappings));
		outboundBindingBuilder.setMapping(outMapBuilder.getServiceMapping());
		sdb.setOutbound(outboundBindingBuilder.getServiceBinding());

		sLog.debug("Generated Service Description: "	+ ServiceDescriptionWriter.getXML(sdb.getServiceDescription()));

		return sdb.getServiceDescription();
	}
		
	/**
	 * Describes a create, update or delete of a document in a configured database and form. Update
	 * and delete need a required universalID, delete adds forceDelete, and create and update add
	 * two compute flags plus one input_ field per kept document column. Create returns the new ID,
	 * and create and update return computeResult.
	 */
	public static IServiceDescription buildManipulateDocumentService(
			IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory, String pAction, DominoServiceConfig pConfig)
					throws ServiceException {
		
		String server = pConfig.getServer();
		String databaseName = pConfig.getDatabaseName();
		String formName = pConfig.getFormName();
		String serviceId = pConfig.getServiceId();
		
		// The id embeds the action, so create, update and delete for the same database and form
		// get distinct ids, for example the document prefix, then createDocument, "--", the server
		// or "localhost", and the converted names.
		if(serviceId == null)
			serviceId = "volt-domino-document-" + pAction + "--" + (server != null ? server : "localhost")
					+ "-" + ServiceDescriptionBuilderUtils.getParamNameForID(databaseName)
					+ "-" + ServiceDescriptionBuilderUtils.getParamNameForID(formName);
		
		IServiceDescriptionBuilder sdb = initializeServiceDescription(serviceId);
		
		// Only the three known actions get a name and description; any other action string leaves
		// them unset and still produces a description.
		if(pAction.equals("createDocument"))
			ServiceDescriptionBuilderUtils
					.addLocalizedServiceNameDescription(
							sdb,
							Messages.DominoData_CreateDocument_Service_NON_CLF_Service_Name,
							new Object[] { formName, databaseName },
							Messages.DominoData_CreateDocument_Service_NON_CLF_Service_Description,
							null, getApplicableLocales());
		else if(pAction.equals("updateDocumentByUNID"))
			ServiceDescriptionBuilderUtils
					.addLocalizedServiceNameDescription(
							sdb,
							Messages.DominoData_UpdateDocument_Service_NON_CLF_ByUniversalID_Name,
							new Object[] { databaseName },
							Messages.DominoData_UpdateDocument_Service_NON_CLF_ByUniversalID_Description,
							null, getApplicableLocales());
		else if(pAction.equals("deleteDocumentByUNID"))
			ServiceDescriptionBuilderUtils
					.addLocalizedServiceNameDescription(
							sdb,
							Messages.DominoData_DeleteDocument_Service_NON_CLF_ByUniversalID_Name,
							new Object[] { databaseName },
							Messages.DominoData_DeleteDocument_Service_NON_CLF_ByUniversalID_Description,
							null, getApplicableLocales());

		// Inputs are added per action below, followed by constants shared by all three actions.
		IServiceBindingBuilder inboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder inMapBuilder = inboundBindingBuilder.newMappingBuilder();

		//update and delete require an inbound UNID
		if(pAction.equals("updateDocumentByUNID") || pAction.equals("deleteDocumentByUNID"))
		{
			// Required ID input for update and delete, forwarded under the same name.
			inboundBindingBuilder.addParameter(
					ServiceDescriptionBuilderUtils.buildServiceParameter(
							pServiceDescriptionBuilderFactory, "universalID",
							Messages.DominoData_ManipulateViewDocument_Service_NON_CLF_ByUniversalID_Name,
							Messages.DominoData_ManipulateViewDocument_Service_NON_CLF_ByUniversalID_Description,
							true, ServiceParameterType.STRING, null, getApplicableLocales()));
			inMapBuilder
					.addServiceMappingElement(ServiceDescriptionBuilderUtils
							.buildServiceMapping(pServiceDescriptionBuilderFactory,
									"parameter:universalID", null, ServiceMappingElementType.STRING,
									"transport:universalID", null, ServiceMappingElementType.STRING, null));
		}
		
		// Delete alone gets the optional BOOLEAN forceDelete input.
		if(pAction.equals("deleteDocumentByUNID"))
		{
			inboundBindingBuilder.addParameter(
					ServiceDescriptionBuilderUtils.buildServiceParameter(
							pServiceDescriptionBuilderFactory, "forceDelete",
							Messages.DominoData_ManipulateViewDocument_Service_NON_CLF_ForceDelete_Name,
							Messages.DominoData_ManipulateViewDocument_Service_NON_CLF_ForceDelete_Description,
							false, ServiceParameterType.BOOLEAN, null, getApplicableLocales()));

			// Forwards forceDelete as a STRING mapping even though the parameter is BOOLEAN.
			inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils.buildServiceMapping(
							pServiceDescriptionBuilderFactory,
							"parameter:forceDelete",
							null, ServiceMappingElementType.STRING,
							"transport:forceDelete",
							null, ServiceMappingElementType.STRING,
							null));
		}

		// Create and update share the compute flags and the per-field inputs.
		if(pAction.equals("createDocument") || pAction.equals("updateDocumentByUNID"))
		{
			// Optional BOOLEAN flag, forwarded under its own name.
			inboundBindingBuilder.addParameter(
					ServiceDescriptionBuilderUtils.buildServiceParameter(
							pServiceDescriptionBuilderFactory, 
							"input_computeWForm",
							Messages.DominoData_ManipulateDocument_Service_NON_CLF_ComputeWForm_Name,
							Messages.DominoData_ManipulateDocument_Service_NON_CLF_ComputeWForm_Description,
							false, ServiceParameterType.BOOLEAN, null, getApplicableLocales()));

			inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils.buildServiceMapping(
							pServiceDescriptionBuilderFactory,
							"parameter:input_computeWForm",
							null, ServiceMappingElementType.STRING,
							"transport:input_computeWForm",
							null, ServiceMappingElementType.STRING,
							null));

			// Companion flag that controls whether compute problems are raised as errors,
			// forwarded the same way.
			inboundBindingBuilder.addParameter(
					ServiceDescriptionBuilderUtils.buildServiceParameter(
							pServiceDescriptionBuilderFactory, 
							"input_computeWFormRaiseError",
							Messages.DominoData_ManipulateDocument_Service_NON_CLF_ComputeWFormRaiseError_Name,
							Messages.DominoData_ManipulateDocument_Service_NON_CLF_ComputeWFormRaiseError_Description,
							false, ServiceParameterType.BOOLEAN, null, getApplicableLocales()));

			inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils.buildServiceMapping(
							pServiceDescriptionBuilderFactory,
							"parameter:input_computeWFormRaiseError",
							null, ServiceMappingElementType.STRING,
							"transport:input_computeWFormRaiseError",
							null, ServiceMappingElementType.STRING,
							null));

			//get the fields for the update document - treating create and update the same
			Vector<DominoServiceViewColumn> viewCols = pConfig.getDocColumns();
			
			// Unlike the fetch builder, item names are used unconverted in the input_ names, and
			// the display label is "Update " followed by the title for both create and update.
			for(int m = 0; m < viewCols.size(); m++)
			{
				DominoServiceViewColumn viewCol = viewCols.get(m);
				ServiceParameterType spType = viewCol.getDataType();
				String pnameDisplay = viewCol.getTitle();
				String pname = viewCol.getItemName();
	
				// Columns with an empty item name, or a name containing "Hidden", get no input.
				if(pname.equals("") || pname.indexOf("Hidden") != -1)
					continue;
									
				// English-only input with an empty description, typed by the column's data type;
				// for example item Subject becomes input_Subject labeled "Update Subject".
				inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
						pServiceDescriptionBuilderFactory, Locale.ENGLISH, "input_" + pname, "Update " + pnameDisplay, "",
						false, spType, null));
	
				// Forwards each input_ field to the transport under the same name.
				inMapBuilder.addServiceMappingElement(
						ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, 
								"parameter:" + "input_" + pname, null, ServiceMappingElementType.STRING, 
								"transport:" + "input_" + pname, null, ServiceMappingElementType.STRING, null));
			}
		}		
		
		//used to pass config info when generating the service description
		inMapBuilder.addConstant("service-description-body", pConfig.getOrigJSONPayload());
		
		//delete / create / update requires db name
		inMapBuilder.addConstant("databaseName", databaseName);
		// Database and form constants are added for every action, delete included.
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:databaseName", null, ServiceMappingElementType.STRING,
						"transport:databaseName", null, ServiceMappingElementType.STRING, null));
		
		//everything requires Form name
		inMapBuilder.addConstant("formName", formName);
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
				.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:formName", null,
						ServiceMappingElementType.STRING, "transport:formName", null,
						ServiceMappingElementType.STRING, null));

		// The action string chosen by the caller is sent to the transport as a constant.
		inMapBuilder.addConstant("action", pAction);
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
				.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:action", null,
						ServiceMappingElementType.STRING, "transport:action", null,
						ServiceMappingElementType.STRING, null));

		// Document service type constant.
		inMapBuilder.addConstant("serviceType", "domino_document_service");
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
				.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:serviceType", null,
						ServiceMappingElementType.STRING, "transport:serviceType", null,
						ServiceMappingElementType.STRING, null));
		
		inboundBindingBuilder.setMapping(inMapBuilder.getServiceMapping());
		sdb.setInbound(inboundBindingBuilder.getServiceBinding());

		IServiceBindingBuilder outboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder outMapBuilder = outboundBindingBuilder.newMappingBuilder();
		
		//create service returns an outbound UNID
		if(pAction.equals("createDocument"))
		{
			// Only create declares the new document's universalID as an output.
			outboundBindingBuilder.addParameter(
					ServiceDescriptionBuilderUtils.buildServiceParameter(pServiceDescriptionBuilderFactory, 
							"universalID", 
							Messages.DominoData_ManipulateDocument_Service_NON_CLF_CreatedUNID_Name, 
							Messages.DominoData_ManipulateDocument_Service_NON_CLF_CreatedUNID_Description,
							false, ServiceParameterType.STRING, null, getApplicableLocales()));
			outMapBuilder.addServiceMappingElement(
					ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, 
							"transport:universalID",
							null, ServiceMappingElementType.STRING,
							"parameter:universalID",
							null, ServiceMappingElementType.STRING,
							null));

		}
		
		//create / update return the result of computeWForm
		if(pAction.equals("createDocument") || pAction.equals("updateDocumentByUNID"))
		{
			// Create and update report computeResult as a string.
			outboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
					pServiceDescriptionBuilderFactory, "computeResult", 
					Messages.DominoData_ManipulateDocument_Service_NON_CLF_ComputeResult_Name,
					Messages.DominoData_ManipulateDocument_Service_NON_CLF_ComputeResult_Description,
					false, ServiceParameterType.STRING, null, getApplicableLocales()));
			outMapBuilder.addServiceMappingElement(
					ServiceDescriptionBuilderUtils.buildServiceMapping(
							pServiceDescriptionBuilderFactory, "transport:computeResult",
							null, ServiceMappingElementType.STRING,
							"parameter:computeResult", null,
							ServiceMappingElementType.STRING, null));

		}

		// A delete leaves the outbound mapping empty.
		outboundBindingBuilder.setMapping(outMapBuilder.getServiceMapping());
		sdb.setOutbound(outboundBindingBuilder.getServiceBinding());

		sLog.debug("Generated Service Description: " + ServiceDescriptionWriter.getXML(sdb.getServiceDescription()));

		return sdb.getServiceDescription();
	
	}
	
	/**
	 * Describes a create, update or delete of a document through a configured view. The id always
	 * comes from the action, server and converted names, even when the config carries a service
	 * id. Update and delete take a required universalID, create and update take input_ fields from
	 * the view columns, and the outbound binding declares nothing.
	 */
	public static IServiceDescription buildManipulateViewDocumentService(
			IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory, String pAction, DominoServiceConfig pConfig)
					throws ServiceException {

		// The action is part of the id, so the three actions on one view get three different ids.
		IServiceDescriptionBuilder sdb = initializeServiceDescription(
				"volt-domino-view-" + pAction + "--" + (pConfig.getServer() != null ? pConfig.getServer() : "localhost")
				+ "-" + ServiceDescriptionBuilderUtils.getParamNameForID(pConfig.getDatabaseName())
				+ "-" + ServiceDescriptionBuilderUtils.getParamNameForID(pConfig.getViewName()));
		
		// Create is named with the form and database, while update and delete are named with the
		// database only.
		if(pAction.equals("createViewDocument"))
			ServiceDescriptionBuilderUtils
					.addLocalizedServiceNameDescription(
							sdb,
							Messages.DominoData_CreateDocument_Service_NON_CLF_Service_Name,
							new Object[] { pConfig.getFormName(), pConfig.getDatabaseName() },
							Messages.DominoData_CreateDocument_Service_NON_CLF_Service_Description,
							null, getApplicableLocales());
		else if(pAction.equals("updateViewDocument"))
			ServiceDescriptionBuilderUtils
					.addLocalizedServiceNameDescription(
							sdb,
							Messages.DominoData_UpdateDocument_Service_NON_CLF_ByUniversalID_Name,
							new Object[] { pConfig.getDatabaseName() },
							Messages.DominoData_UpdateDocument_Service_NON_CLF_ByUniversalID_Description,
							null, getApplicableLocales());
		else if(pAction.equals("deleteViewDocument"))
			ServiceDescriptionBuilderUtils
					.addLocalizedServiceNameDescription(
							sdb,
							Messages.DominoData_DeleteDocument_Service_NON_CLF_ByUniversalID_Name,
							new Object[] { pConfig.getDatabaseName() },
							Messages.DominoData_DeleteDocument_Service_NON_CLF_ByUniversalID_Description,
							null, getApplicableLocales());

		IServiceBindingBuilder inboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder inMapBuilder = inboundBindingBuilder.newMappingBuilder();

		// formName stays null for delete, which is what later keeps the formName constant out of a
		// delete description.
		String formName = null;

		//update and delete require an inbound UNID
		if(pAction.equals("updateViewDocument") || pAction.equals("deleteViewDocument"))
		{
			// Required ID input for update and delete.
			inboundBindingBuilder.addParameter(
					ServiceDescriptionBuilderUtils.buildServiceParameter(
							pServiceDescriptionBuilderFactory, "universalID",
							Messages.DominoData_ManipulateViewDocument_Service_NON_CLF_ByUniversalID_Name,
							Messages.DominoData_ManipulateViewDocument_Service_NON_CLF_ByUniversalID_Description,
							true, ServiceParameterType.STRING, null, getApplicableLocales()));
			inMapBuilder
					.addServiceMappingElement(ServiceDescriptionBuilderUtils
							.buildServiceMapping(pServiceDescriptionBuilderFactory,
									"parameter:universalID", null, ServiceMappingElementType.STRING,
									"transport:universalID", null, ServiceMappingElementType.STRING, null));
		}
		
		// Field inputs come from the view columns here, not from the document columns used by the
		// form-based builder.
		if(pAction.equals("createViewDocument") || pAction.equals("updateViewDocument"))
		{
			//get the fields for the update document - treating create and update the same
			Vector<DominoServiceViewColumn> viewCols = pConfig.getColumns();
			
			// The form is read only for create and update, matching the null check further down.
			formName = pConfig.getFormName();
				
			for(int m = 0; m < viewCols.size(); m++)
			{
				DominoServiceViewColumn viewCol = viewCols.get(m);
				ServiceParameterType spType = viewCol.getDataType();
				String pnameDisplay = viewCol.getTitle();
				// Raw item name, used unconverted in the input_ names.
				String pname = viewCol.getItemName();
	
				if(pname.equals("") || pname.indexOf("Hidden") != -1)
					continue;
									
				// The label is the bare title, without the "Update " prefix used by the form-based
				// builder, and the description is empty.
				inboundBindingBuilder.addParameter(ServiceDescriptionBuilderUtils.buildServiceParameter(
						pServiceDescriptionBuilderFactory, Locale.ENGLISH, "input_" + pname, pnameDisplay, "",
						false, spType, null));
	
				// Forwards each input_ field to the transport under the same name.
				inMapBuilder.addServiceMappingElement(
						ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory, 
								"parameter:" + "input_" + pname, null, ServiceMappingElementType.STRING, 
								"transport:" + "input_" + pname, null, ServiceMappingElementType.STRING, null));
			}
		}		
		
		//used to pass config info when generating the service description
		inMapBuilder.addConstant("service-description-body", pConfig.getOrigJSONPayload());
		
		//delete / create / update requires db name
		inMapBuilder.addConstant("databaseName", pConfig.getDatabaseName());
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:databaseName", null, ServiceMappingElementType.STRING,
						"transport:databaseName", null, ServiceMappingElementType.STRING, null));
		
		//delete / create / update requires view name
		inMapBuilder.addConstant("viewName", pConfig.getViewName());
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:viewName", null, ServiceMappingElementType.STRING,
						"transport:viewName", null, ServiceMappingElementType.STRING, null));
		
		//formName is only passed for create and update
		if(formName != null)
		{
			// formName is sent only when it was set above, so create and update carry it and
			// delete does not.
			inMapBuilder.addConstant("formName", formName);
			inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
					.buildServiceMapping(pServiceDescriptionBuilderFactory,
							"constant:formName", null,
							ServiceMappingElementType.STRING, "transport:formName", null,
							ServiceMappingElementType.STRING, null));
		}

		// The chosen action string is sent as a constant.
		inMapBuilder.addConstant("action", pAction);
		inMapBuilder.addServiceMappingElement(ServiceDescriptionBuilderUtils
				.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:action", null,
						ServiceMappingElementType.STRING, "transport:action", null,
						ServiceMappingElementType.STRING, null));

		// View service type constant.
		inMapBuilder.addConstant("serviceType", "domino_view_service");
		inMapBuilder.addServiceMappingElement(
				ServiceDescriptionBuilderUtils.buildServiceMapping(pServiceDescriptionBuilderFactory,
						"constant:serviceType", null, ServiceMappingElementType.STRING, 
						"transport:serviceType", null, ServiceMappingElementType.STRING, null));		
		
		inboundBindingBuilder.setMapping(inMapBuilder.getServiceMapping());
		sdb.setInbound(inboundBindingBuilder.getServiceBinding());

		IServiceBindingBuilder outboundBindingBuilder = sdb.newBindingBuilder();
		IServiceMappingBuilder outMapBuilder = outboundBindingBuilder.newMappingBuilder();
		
		// The outbound binding is attached with an empty mapping, so no results are declared for
		// any of the three actions.
		outboundBindingBuilder.setMapping(outMapBuilder.getServiceMapping());
		sdb.setOutbound(outboundBindingBuilder.getServiceBinding());

		sLog.debug("Generated Service Description: " + ServiceDescriptionWriter.getXML(sdb.getServiceDescription()));

		return sdb.getServiceDescription();
	
	}

	/**
	 * Packs the document settings into a fresh config, adds every column as a document column, and
	 * hands off to the dispatcher with the fixed document prefix, so the prefix check there passes
	 * on this path.
	 */
	public static IServiceDescription getDocumentServiceDescription(	IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory, 
																String pDatabaseName, String pFormName, String pPrefix, String pAction, List<DominoServiceViewColumn> pColumns, String pServiceId, 
																String pOrigJSONPayload)
	{
		// A new config per call, so nothing carries over between descriptions.
		DominoServiceConfig config = new DominoServiceConfig();
		config.setDatabaseName(pDatabaseName);
		config.setFormName(pFormName);
		// Marks the config as a document service; the view path sets "View" instead.
		config.setServiceType("Document");
		config.setServiceId(pServiceId);
		config.setOrigJSONPayload(pOrigJSONPayload);
		// This log line includes the whole JSON payload at debug level.
		sLog.debug(MessageFormat.format("Creating config object: db={0}, form={1}, type={2}, id={3}, jsonPayload={4}",
				pDatabaseName, pFormName, "Document", pServiceId, pOrigJSONPayload));
		
		// Columns keep their payload order as document columns; an empty list gives a config with
		// no document columns.
		for(int i = 0; i < pColumns.size(); i++)
		{
			sLog.debug(MessageFormat.format("Adding column ({0}) to config object.", pColumns.get(i)));
			config.addDocColumn(pColumns.get(i));
		}
		
		// The form name is checked only for null by the dispatcher, so a form passed as "" is
		// accepted there.
		return getDocumentServiceDescriptionImpl(pServiceDescriptionBuilderFactory, pDatabaseName, pFormName, "volt-domino-document-", 
				pAction, config);
	}

	
	/**
	 * Dispatches a document action to its builder. The list and field actions ignore the config,
	 * fetch uses it, and create, update and delete need non-null database and form names. An
	 * unrecognized action, or a prefix that does not start with the document prefix, gives null.
	 */
	public static IServiceDescription getDocumentServiceDescriptionImpl(
			IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory,
			String pDatabaseName, String pFormName, String pPrefix, String pAction, DominoServiceConfig pConfig) {
		// Stays null for unknown actions, a wrong prefix, or a manipulate action with a null name.
		IServiceDescription serviceDescription = null;
		try {
			// Gatekeeper on the prefix: only a prefix beginning with the document prefix is
			// dispatched.
			if (pPrefix.startsWith("volt-domino-document-")) {

				// The action strings match those the builders send as their action constants, so
				// each description names the operation it was built for.
				if ("getForms".equals(pAction)) {
					serviceDescription = buildGetFormsService(pServiceDescriptionBuilderFactory);
				} else if ("getDocumentFields".equals(pAction)) {
					serviceDescription = buildGetDocumentFieldsService(pServiceDescriptionBuilderFactory);
				} else if ("getDocumentByUNID".equals(pAction)) {
					serviceDescription = buildGetDocumentService(pServiceDescriptionBuilderFactory, pConfig);
				} else if ("createDocument".equals(pAction) ||
							"updateDocumentByUNID".equals(pAction) ||
							"deleteDocumentByUNID".equals(pAction)) {

					// Only null is rejected here; the "" values produced by generate for missing
					// names pass this check.
					if (pDatabaseName != null && pFormName != null) {
						serviceDescription = buildManipulateDocumentService(
								pServiceDescriptionBuilderFactory, pAction, pConfig);
					}
				} else {

					// Unknown actions are logged at debug level only, and the caller receives
					// null.
					sLog.debug(MessageFormat.format(
							"Unrecognized action - {0}", pAction));
				}
			}
		} catch (ServiceException e) {
			// Logs the message at error level before rewrapping, so the failure appears in the log
			// even if the caller discards the exception.
			sLog.error("getDocumentServiceDescriptionImpl: " + e.getMessage());
			throw new ServicesPlatformException(e);

		}

		return serviceDescription;
	}
	

	/**
	 * Packs the view settings into a fresh config: sort key, direction and category are copied
	 * only when non-empty, every column is added as a view column, and the sorted flag is derived
	 * from the columns; it then hands off to the view dispatcher.
	 */
	public static IServiceDescription getViewServiceDescription(	IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory, 
		String pDatabaseName, String pViewName, String pPrefix, String pAction, boolean pIsCategorized, String pCategoryName, String pSortByKey, String pSortDirection, 
		List<DominoServiceViewColumn> pColumns, String pServiceId, String pOrigJSONPayload) 
	{
		// Starts false, so a view with no sorted columns, or with no columns at all, stays
		// unsorted.
		boolean isSorted = false;
		
		DominoServiceConfig config = new DominoServiceConfig();
		config.setDatabaseName(pDatabaseName);
		config.setViewName(pViewName);
		config.setServiceType("View");
		config.setIsCategorized(pIsCategorized);
		config.setServiceId(pServiceId);
		config.setOrigJSONPayload(pOrigJSONPayload);
		
		// Empty strings are skipped, so the config's sort key stays at its default; the builders
		// then offer sortBy as a caller input.
		if (pSortByKey != null && !pSortByKey.isEmpty()) {
			config.setSortKey(pSortByKey);
		}
		
		// The same rule for direction: an empty value makes the builders offer sortDirection as an
		// input.
		if (pSortDirection != null && !pSortDirection.isEmpty()) {
			config.setSortDirection(pSortDirection);
		}
		
		// An empty category leaves the config's value unset, and the get-view-data builder then
		// offers categoryName as a caller input.
		if(pCategoryName != null && !pCategoryName.isEmpty()){
			config.setCategoryName(pCategoryName);			
		}
		
		// Columns are added in payload order as view columns, which the view-data builders read
		// through getColumns.
		for(int i = 0; i < pColumns.size(); i++)
		{
			config.addColumn(pColumns.get(i));
			
			// Latches to true once any column is sorted and never goes back; for example flags
			// false, true, false give true.
			isSorted =  pColumns.get(i).isSorted() ? pColumns.get(i).isSorted() : isSorted;
		}
		
		// The flag decides whether the find and get-view-data builders emit their sort and filter
		// settings.
		config.setIsSorted(isSorted);
		
		// The fixed view prefix is passed on, so the prefix check in the dispatcher passes on this
		// path.
		return getViewServiceDescriptionImpl(pServiceDescriptionBuilderFactory, 
			pDatabaseName, pViewName, "volt-domino-view-", pAction, config);
	}

	/**
	 * Dispatches a view action to its builder. Database and view must be non-null for the
	 * dynamic-columns, get-data, find-data and create/update/delete actions; an unsupported action
	 * or a prefix that does not begin with the view prefix gives null.
	 */
	public static IServiceDescription getViewServiceDescriptionImpl(
			IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory,
			String pDatabaseName, String pViewName, String pPrefix, String pAction, DominoServiceConfig pConfig) {
		IServiceDescription serviceDescription = null;
		try {
			// Gatekeeper on the prefix, as in the document dispatcher.
			if (pPrefix.startsWith("volt-domino-view-")) {

				// The listing and metadata actions build fixed descriptions and ignore the names
				// and config.
				if ("getDatabases".equals(pAction)) {
					serviceDescription = buildGetDatabasesService(pServiceDescriptionBuilderFactory);
				} else if ("getViewMetadata".equals(pAction)) {
					serviceDescription = buildGetViewMetaDataService(pServiceDescriptionBuilderFactory);
				} else if ("getViewCategories".equals(pAction)) {
					serviceDescription = buildGetViewCategoriesService(pServiceDescriptionBuilderFactory, pConfig);
				} else if ("getGenericViewCategories".equals(pAction)) {
					serviceDescription = buildGenericViewCategoriesService(pServiceDescriptionBuilderFactory);
				} else if ("getViewColumns".equals(pAction)) {
					serviceDescription = buildGetViewColumnsService(pServiceDescriptionBuilderFactory);
				} else if ("dynamicGetViewColumns".equals(pAction)) {
					// Passes a null server, so the dynamic-columns id uses "localhost".
					if (pDatabaseName != null && pViewName != null)
						serviceDescription = buildDynamicGetViewColumnsService(
								pServiceDescriptionBuilderFactory, null, pDatabaseName,
								pViewName);
				} else if ("getViews".equals(pAction)) {
					serviceDescription = buildGetViewsService(pServiceDescriptionBuilderFactory);
				} else if ("getViewData".equals(pAction)) {
					// Null names give null; "" names from generate are accepted.
					if (pDatabaseName != null && pViewName != null)
						serviceDescription = buildGetViewDataService(pServiceDescriptionBuilderFactory, pConfig);
				} else if ("findViewData".equals(pAction)) {
					if (pDatabaseName != null && pViewName != null)
						serviceDescription = buildFindViewDataService(pServiceDescriptionBuilderFactory, pConfig);
				} else if ("createViewDocument".equals(pAction) ||
							"updateViewDocument".equals(pAction) ||
							"deleteViewDocument".equals(pAction)) {

					// Create, update and delete through a view share one builder, which branches
					// on the action.
					if (pDatabaseName != null && pViewName != null) {
						serviceDescription = buildManipulateViewDocumentService(
								pServiceDescriptionBuilderFactory, pAction, pConfig);
					}
				} else
					sLog.debug(MessageFormat.format(
							"Unsupported action - {0}", pAction));
			}
		} catch (ServiceException e) {
			// Rewraps without logging, unlike the document dispatcher.
			throw new ServicesPlatformException(e);
		}

		return serviceDescription;
	}

	/**
	 * Creates a description builder with the given id, the transport id and English as the default
	 * locale. Every builder starts here, so those two settings are shared by all descriptions
	 * built in this class.
	 */
	public static IServiceDescriptionBuilder initializeServiceDescription(
			String pId) {
		// A new factory is created on each call rather than using the factory argument passed to
		// the builders, so this step does not depend on the injected factory field.
		IServiceDescriptionBuilder sdb = new ServiceDescriptionBuilderFactory()
				.newDescriptionBuilder();
		// The id is set as given; a null id from a caller is passed straight through.
		sdb.setId(pId);
		sdb.setTransportId("DominoServiceTransport");
		// English is the default locale, matching the English entry that getApplicableLocales
		// always includes.
		sdb.setDefaultLocale(Locale.ENGLISH);
		return sdb;
	}

}
