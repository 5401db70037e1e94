/*
 * Runs directory lookups for service descriptions. The part of a description id before "__"
 * selects one of six operations, and results are written back into the caller's parameter map. run
 * first collects the outbound parameter ids as the properties to fetch, replacing usersList with
 * its sub-parameter ids. It then sets foundMatches to false and dispatches to the member manager
 * from the injected provider. populateOutboundParam copies a found member into the outbound
 * parameters and appends a map to usersList. A missing inbound parameter gives 400, an unusable id
 * gives 500, and every other path returns 200, even when nothing matches.
 */
package obmerix.impl.services.directory;

import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.model.members.ExternalResultSet;
import com.ibm.form.nitro.service.model.members.IExternalMember;
import com.ibm.form.nitro.service.model.members.IExternalMemberProperty;
import com.ibm.form.nitro.service.model.members.IExternalMemberType;
import com.ibm.form.nitro.service.model.members.IMemberManager;
import com.ibm.form.nitro.service.model.members.IMemberManagerProvider;
import com.ibm.form.nitro.service.services.IServiceCredentialsProvider;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceParameter;
import com.ibm.form.nitro.service.services.IServiceTransport;
import com.ibm.form.nitro.service.services.IServiceTransportMetadata;
import com.ibm.form.nitro.service.services.ServiceParameterType;
import com.ibm.form.nitro.service.services.ServiceResult;
import com.ibm.form.platform.service.framework.i18n.LocalizedStringFormat;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;
import com.ibm.javax.ws.rs.core.Response;

import obmerix.impl.members.DMemberManager;
import obmerix.impl.nl.Messages;
import obmerix.util.DUserUtils;
import obmerix.util.NSFUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DDirectoryServiceTransport implements IServiceTransport {
	/**
	 * The fixed transport id returned by getId.
	 */
	private static final String UUID = "DirectoryServiceTransport";
	
	/**
	 * Separates the operation name from the rest of a description id, so an id such as
	 * searchUsers__abc selects searchUsers.
	 */
	private static final String sSERVICE_TYPE_SERPARATOR = "__";

    /**
     * These keys are read from the caller's parameter map. Each case in run checks only the keys
     * its operation needs.
     */
    private static final String sINBOUND_PARAM_NAME = "name";
    private static final String sINBOUND_PARAM_GROUP_NAME = "groupName";
    private static final String sINBOUND_PARAM_NAME_OR_EMAIL = "nameOrEmail";
    private static final String sINBOUND_PARAM_ATTRIBUTE_NAME = "attributeName";
    private static final String sINBOUND_PARAM_KEYWORD = "keyword";

    /**
     * foundMatches and result are flags set by this class, not member properties. usersList holds
     * one map per member added.
     */
    private static final String sOUTBOUD_PARAM_FOLUND_MATCHES = "foundMatches";
    private static final String sOUTBOUD_PARAM_USERS_LIST = "usersList";
    private static final String sOUTBOUD_PARAM_RESULT = "result";
    
    /**
     * The limit passed to the member manager's search in searchUsers.
     */
    private static final int sMAX_RESULT = 30;
    
    /**
     * Constant names must match the id prefix exactly, because valueOf is case-sensitive.
     */
    private enum DirectoryServiceType{
    	getUserOrGroupByIdentifier, getUserByIdentifier, getGroupByName, getRelatedUserByAttribute, isUserInGroup, searchUsers 
    }
    
    private static Log sLog = LogFactory.getLog(DDirectoryServiceTransport.class);
        
    private IMemberManagerProvider mMemberManagerProvider;
    
    /**
     * Must be set before run, which asks the provider for its member manager before doing anything
     * else.
     */
    public void setMemberManagerProvider(IMemberManagerProvider pMemberManagerProvider) {
        mMemberManagerProvider = pMemberManagerProvider;
    }
    
	@Override
	public String getId() {
		return UUID;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ServiceResult run(IServiceDescription pDescription, IServiceCredentialsProvider pServiceCredentialsProvider,
			IUser pUser, Map<String, Object> pParameters) {
		IMemberManager memberManager = mMemberManagerProvider.getMemberManager();
		DirectoryServiceType serviceType = null;
		// valueOf throws for an unknown prefix. That exception is logged and reported as 500.
		try{
			serviceType = getServiceTypeFromId(pDescription);
		}catch(Exception e){
			sLog.error( Messages.DDirectoryServiceTransport_CLFNI3001E_NotValidDirectoryService, new String[]{ pDescription.getId() }, e );
            return new ServiceResult( Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), LocalizedStringFormat.bind( Messages.DDirectoryServiceTransport_CLFNI3001E_NotValidDirectoryService, pDescription.getId() ) );
		}
		// A null here comes from an id that is null or has no "__" separator.
		if(serviceType == null)
			return new ServiceResult( Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), LocalizedStringFormat.bind( Messages.DDirectoryServiceTransport_CLFNI3001E_NotValidDirectoryService, pDescription.getId() ) );
		    
		IExternalMember theMember = null;
		String lookupId = null;
		Object paramObj = null;
		
		//populate the return property before we retrieving the user 
		HashSet<String> returnProp = new HashSet<String>();		
		// For example, outbound parameters {foundMatches, email, usersList{id, name}} give the
		// property set {email, id, name}.
		List<IServiceParameter> outParams = pDescription.getOutbound().getServiceParameters();
		for (IServiceParameter outParam : outParams){
			String id = outParam.getId();
			if (sOUTBOUD_PARAM_USERS_LIST.equalsIgnoreCase(id)){
				for (IServiceParameter subParam : outParam.getParameters()){
					returnProp.add(subParam.getId());
				}
			}else if (sOUTBOUD_PARAM_FOLUND_MATCHES.equalsIgnoreCase(id) || sOUTBOUD_PARAM_RESULT.equalsIgnoreCase(id) ){
				//ignore these internally used parameters
			}else{
				returnProp.add(id);
			}
		}
		// Callers see false unless populateOutboundParam finds a member and the description lists
		// foundMatches.
		pParameters.put(sOUTBOUD_PARAM_FOLUND_MATCHES, false);
		switch(serviceType){
		//Service ID: getUserOrGroupByIdentifier
		case getUserOrGroupByIdentifier:
				// This operation accepts either a plain string or a map that carries the
				// identifier under "id". A map without "id" leaves lookupId null.
				paramObj = pParameters.get(sINBOUND_PARAM_NAME_OR_EMAIL);
				if(paramObj instanceof Map){
					if(((Map)paramObj).containsKey("id"))
						lookupId = (String)((Map)paramObj).get("id");
				}else
					lookupId = (String)pParameters.get(sINBOUND_PARAM_NAME_OR_EMAIL);
				
				// The casts require the provider to return a DMemberManager. A group lookup with
				// the same identifier is tried only when no user matches.
				theMember = ((DMemberManager)memberManager).getUserByIdentifier(lookupId, returnProp, true, true, true, true);
				if(theMember == null)
					theMember = memberManager.getGroupByIdentifier(lookupId, returnProp);
				populateOutboundParam(pDescription, theMember, pParameters, false);
			break;
		//Service ID: getUserByIdentifier
		case getUserByIdentifier:
				lookupId = (String)pParameters.get(sINBOUND_PARAM_NAME_OR_EMAIL);
				// A missing key is a 400, but an empty string breaks out with no lookup, returning
				// 200 with foundMatches false.
				if(lookupId == null){
		            return new ServiceResult( Response.Status.BAD_REQUEST.getStatusCode(),
		                    LocalizedStringFormat.bind( Messages.DDirectoryServiceTransport_CLFNI3000E_InboundParamMissing, sINBOUND_PARAM_NAME_OR_EMAIL ) );
				}else if(lookupId.isEmpty()){
					break;
				}
				theMember = ((DMemberManager)memberManager).getUserByIdentifier(lookupId, returnProp, true, true, true, true);
				populateOutboundParam(pDescription, theMember, pParameters, false);
			break;
		//Service ID: getGroupByName
		case getGroupByName:
				lookupId = (String)pParameters.get(sINBOUND_PARAM_NAME);
				if(lookupId == null){
		            return new ServiceResult( Response.Status.BAD_REQUEST.getStatusCode(),
		                    LocalizedStringFormat.bind( Messages.DDirectoryServiceTransport_CLFNI3000E_InboundParamMissing, sINBOUND_PARAM_NAME ) );
				}else if(lookupId.isEmpty()){
					break;
				}
				theMember = memberManager.getGroupByIdentifier(lookupId, returnProp);
				populateOutboundParam(pDescription, theMember, pParameters, false);
			break;
		//Service ID: getRelatedUserByAttribute
		case getRelatedUserByAttribute:
				lookupId = (String)pParameters.get(sINBOUND_PARAM_NAME_OR_EMAIL);
			    String attrName = (String)pParameters.get(sINBOUND_PARAM_ATTRIBUTE_NAME);

				if(lookupId == null){
		            return new ServiceResult( Response.Status.BAD_REQUEST.getStatusCode(),
		                    LocalizedStringFormat.bind( Messages.DDirectoryServiceTransport_CLFNI3000E_InboundParamMissing, sINBOUND_PARAM_NAME_OR_EMAIL ) );
				}
				if(attrName == null){
		            return new ServiceResult( Response.Status.BAD_REQUEST.getStatusCode(),
		                    LocalizedStringFormat.bind( Messages.DDirectoryServiceTransport_CLFNI3000E_InboundParamMissing, sINBOUND_PARAM_ATTRIBUTE_NAME ) );
				}
				// As in the other cases, empty values skip the lookup and still return 200.
				if(lookupId.isEmpty() || attrName.isEmpty()){
					break;
				}

				//the attribute is looked up by its lower case name
				attrName = attrName.toLowerCase();
				
				// Only the attribute and id are fetched for the first user; the full returnProp
				// set is used for the related user.
				HashSet<String> userProp = new HashSet<String>();
				userProp.add(attrName);
				userProp.add("id");

				theMember = ((DMemberManager)memberManager).getUserByIdentifier(lookupId, userProp, true, true, true, true);

				if (theMember == null){
					break;
				}
				
				// The first value of the attribute is taken as the related user's identifier. For
				// example, a value "X" leads to a second lookup of X, whose properties fill the
				// outbound parameters. An empty or missing value leaves them unset.
				List<Object> attrValues = theMember.getPropertyValuesListById(attrName);
				if (attrValues != null && !attrValues.isEmpty() ){
					String id = (String)attrValues.get(0);
					if (id != null && !id.isEmpty() ){
						theMember = ((DMemberManager)memberManager).getUserByIdentifier(id, returnProp, true, true, true, true);
						populateOutboundParam(pDescription, theMember, pParameters, false);
					}
				}

			
			break;
		//Service ID: isUserInGroup
		case isUserInGroup:
			    String userName = (String)pParameters.get(sINBOUND_PARAM_NAME_OR_EMAIL);
			    String groupName = (String)pParameters.get(sINBOUND_PARAM_GROUP_NAME);
				if(userName == null){
		            return new ServiceResult( Response.Status.BAD_REQUEST.getStatusCode(),
		                    LocalizedStringFormat.bind( Messages.DDirectoryServiceTransport_CLFNI3000E_InboundParamMissing, sINBOUND_PARAM_NAME_OR_EMAIL ) );
				}
				if(groupName == null){
		            return new ServiceResult( Response.Status.BAD_REQUEST.getStatusCode(),
		                    LocalizedStringFormat.bind( Messages.DDirectoryServiceTransport_CLFNI3000E_InboundParamMissing, sINBOUND_PARAM_GROUP_NAME ) );
				}
				// result defaults to false before the empty checks, so empty names or an unknown
				// user answer false instead of leaving it unset.
				pParameters.put(sOUTBOUD_PARAM_RESULT, false);
				if(userName.isEmpty() || groupName.isEmpty())
					break;
				
				theMember = ((DMemberManager)memberManager).getUserByIdentifier(userName, returnProp, true, true, true, true);
				if(theMember == null)
					break;
				boolean result = theMember.isMemberOfGroup(groupName);
				pParameters.put(sOUTBOUD_PARAM_RESULT, result);
			break;
		//Service ID: searchUsers
		case searchUsers:
				lookupId = (String)pParameters.get(sINBOUND_PARAM_KEYWORD);
				if(lookupId == null){
		            return new ServiceResult( Response.Status.BAD_REQUEST.getStatusCode(),
		                    LocalizedStringFormat.bind( Messages.DDirectoryServiceTransport_CLFNI3000E_InboundParamMissing, sINBOUND_PARAM_KEYWORD ) );
				}else if(lookupId.isEmpty())
					break;
				Map<String, String> criteria = new HashMap<String, String>();
				// The keyword becomes the id search criterion.
				criteria.put("id", lookupId);
				ExternalResultSet<IExternalMember> users = memberManager.search(IExternalMemberType.USER, criteria, 
						returnProp, null, null, sMAX_RESULT, null);
				// The first user fills the top-level parameters and usersList. Later users pass
				// true, so they only append their usersList entry.
				int index = 0;
				for(IExternalMember user : users.getResults()){
					populateOutboundParam(pDescription, user, pParameters, index == 0 ? false : true);
					index++;
				}
			break;
		}
		// Every case that does not return early ends here, including empty input and no match.
		return new ServiceResult(Response.Status.OK.getStatusCode());
	}
	
	/**
	 * derive the service type from the part of the description id before the "__" separator
	 */
	private DirectoryServiceType getServiceTypeFromId(IServiceDescription pDescription){
		String serviceId = pDescription.getId();
		if(serviceId == null)
			return null;
		int firstIndex = serviceId.indexOf(sSERVICE_TYPE_SERPARATOR);
		if(firstIndex == -1)
			return null;
		// For example, "isUserInGroup__abc" gives the substring isUserInGroup, which maps to that
		// constant.
		DirectoryServiceType serviceType = DirectoryServiceType.valueOf(serviceId.substring(0, firstIndex));
		return serviceType;
	}
	
	/**
	 * Writes one member into pParameters. When pPopulateSubParamOnly is true, only the usersList
	 * entry is added and foundMatches and the scalar parameters are left as they are. A null
	 * member changes nothing.
	 */
	private void populateOutboundParam(IServiceDescription pDescription, IExternalMember pMember, Map<String, Object> pParameters, Boolean pPopulateSubParamOnly){
		if(pMember == null)
			return;
		List<IServiceParameter> outParams = pDescription.getOutbound().getServiceParameters();
		for(IServiceParameter outParam:outParams){			
			String paramId = outParam.getId();
			ServiceParameterType paramType = outParam.getType();
			// A fresh map per outbound parameter; only the usersList branch stores it.
			Map<String, Object> subParams = new HashMap<String, Object>(); 
			
			if (sOUTBOUD_PARAM_USERS_LIST.equalsIgnoreCase(paramId) && ServiceParameterType.LIST == paramType){
				@SuppressWarnings("unchecked")
				List<Object> list = (List<Object>)pParameters.get(sOUTBOUD_PARAM_USERS_LIST);
				if (list == null){
					list = new ArrayList<Object>();
					pParameters.put(sOUTBOUD_PARAM_USERS_LIST, list);
				}
				
				for(IServiceParameter subParam : outParam.getParameters()){
					String subParamId = subParam.getId();
					// Sub-parameter ids are used directly as member property ids.
					String value = pMember.getPropertyById(subParamId);
					subParams.put(subParamId, value);
				}
				list.add(subParams);
			}else if (sOUTBOUD_PARAM_FOLUND_MATCHES.equalsIgnoreCase( paramId ) && !pPopulateSubParamOnly){
				pParameters.put(paramId, true);
			}else if (!pPopulateSubParamOnly){
				String value = pMember.getPropertyById(paramId);
				// For loginName, the stored property is replaced by the abbreviated form of the
				// member's ID, computed with a Domino session.
				if (paramId.equalsIgnoreCase(IExternalMemberProperty.loginName.toString() ) ){
					value = DUserUtils.abbreviateName( NSFUtils.getSession(true), pMember.getID() );
				}
				pParameters.put(paramId, value);
			}
		}
	}

	@Override
	public Collection<IServiceDescription> getSampleServiceDescriptions() {
		// No sample descriptions are offered here; callers receive null.
		return null;
	}
	
	@Override
	public IServiceTransportMetadata getMetadata() {
		// No transport metadata is offered; callers receive null.
		return null;
	}
}
