/*
 * Runs Domino requests against a Notes session, choosing the work from the "serviceType" and
 * "action" strings in the parameter map. It lists databases, forms and views, reads view data and
 * single documents, creates, updates and deletes documents, and runs agents. Most results are
 * written back into that same parameter map, while the returned ServiceResult carries the status
 * and any localized error text and code. The five-argument run checks its input, reads the paging
 * values, opens the database, checks read access and then branches. Document writes go through
 * manipulateViewDocument, which uses updateDocumentItems, and that method takes field data types
 * from the JSON service description body and parameter types from findParameterType.
 */
package obmerix.impl.services.dominoservice;

import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.IServiceCredentialsProvider;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceParameter;
import com.ibm.form.nitro.service.services.IServiceTransport;
import com.ibm.form.nitro.service.services.IServiceTransportMetadata;
import com.ibm.form.nitro.service.services.ServiceDescriptionBuilderUtils;
import com.ibm.form.nitro.service.services.ServiceParameterType;
import com.ibm.form.nitro.service.services.ServiceResult;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.framework.i18n.LocalizedString;
import com.ibm.form.platform.service.framework.i18n.LocalizedStringDelegator;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;
import com.ibm.json.saj.JSONReader;
import com.ibm.json.saj.JSONValue;

import obmerix.impl.nl.Messages;
import obmerix.util.DCRUDUtils;
import obmerix.util.NSFUtils;

import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import lotus.domino.Agent;
import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.Form;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;

/**
 * The Domino document service implementation of {@link IServiceTransport}
 */
public class DominoServiceTransport implements IServiceTransport, DominoServiceConstants
{
    /**
     * Shared by all instances; NotesException failures are logged here before they are turned into
     * 500 results.
     */
    private static Log sLog = LogFactory.getLog( DominoServiceTransport.class );
    
    /**
     * Key in pExtraData whose List value names the output fields the caller mapped. It feeds
     * isMappedParameter and DominoServiceUtils.getViewData. Inbound writes use the separate
     * "mappedInParams" key instead.
     */
    private static String MAPPED_PARAMS = "mappedParams";
    
    /**
     * Returns a fixed identifier that does not depend on any instance state.
     */
    public String getId ()
    {
        return "DominoServiceTransport";
    }
    
    /**
     * No sample descriptions are offered, so an empty immutable list is returned.
     */
    public Collection<IServiceDescription> getSampleServiceDescriptions ()
    {
        return Collections.emptyList();
    }
    
    /**
     * Built anonymously on each call; the allowed credentials provider set is always empty.
     */
    public IServiceTransportMetadata getMetadata ()
    {
        return new IServiceTransportMetadata()
        {
            public Set<String> getAllowableCredentialsProviderIds ()
            {
                return Collections.emptySet();
            }
        };
    }
    
	/**
	 * Handles createDocument, updateDocumentByUNID, deleteDocumentByUNID and deleteViewDocument on
	 * pDb. The outcome comes back as a ServiceResult, and for writes also through pParameters:
	 * "universalID" for a new document and "computeResult" when form computation ran. If an update
	 * or delete has a null or empty universalID, or the operation matches none of these names, no
	 * document is touched and 200 is returned. An unchecked ServicesPlatformException from
	 * updateDocumentItems is not caught here and passes out of this method after the finally block
	 * runs.
	 */
	private ServiceResult manipulateViewDocument(
			IServiceDescription pDescription, Map<String, Object> pParameters,
			String pServer, Session pSession, Database pDb, String pOperation, Map<String, Object> pExtraData) 
	{
		// May stay null. It is written unchanged into the document's "form" item by
		// updateDocumentItems.
		String formName = (pParameters.containsKey (  "formName" )) 
		   ? (String)pParameters.get (  "formName" ) 
			    :null;
	String universalID = (pParameters.containsKey (  "universalID" )) 
			? (String)pParameters.get (  "universalID" ) 
		    :null;

	// Boolean.valueOf is true only for the string "true" in any letter case, so any other value or
	// a missing key leaves both flags false.
	boolean computeWithForm = false;
	boolean raiseError = false;
	
	// The flag is taken out of pParameters once read, so it is no longer among the parameters
	// handed to updateDocumentItems.
	if ( pParameters.containsKey("input_computeWForm"))
	{
		computeWithForm = Boolean.valueOf((String)pParameters.get(  "input_computeWForm" ));
		pParameters.remove("input_computeWForm");
	}
	
	// Raising errors implies computing. For example, input_computeWForm="false" together with
	// input_computeWFormRaiseError="true" still ends with computeWithForm=true and
	// raiseError=true.
	if ( pParameters.containsKey("input_computeWFormRaiseError"))
	{
		raiseError = Boolean.valueOf((String)pParameters.get(  "input_computeWFormRaiseError" ));
		pParameters.remove("input_computeWFormRaiseError");
		if ( raiseError == true )
		{
			computeWithForm = true;
			pParameters.remove("input_computeWForm");
		}
	}
	
	boolean computeResult = false;
	boolean docsave = false;
	
	Document document = null;
	try
	{
		// Checked before pDb.getParent() is used below, so a missing database yields CLFNI3004E
		// instead of a NullPointerException.
		if ( pDb == null )
		{
			return new ServiceResult ( 500, Messages.DominoServiceTransport_CLFNI3004E_DatabaseNotFound.toStringAsRequest(), "CLFNI3004E", Messages.DominoServiceTransport_CLFNI3004E_DatabaseNotFound.toStringAsRequest() );
		}
		
			// MIME-to-rich-text conversion on the parent session is switched off while items are
			// written. It is switched back on at the end of the try block if it was on before.
			boolean previousConvertMimeSetting = pDb.getParent().isConvertMime();
			if ( previousConvertMimeSetting )
			{
				pDb.getParent().setConvertMime(false);
			}
			// Update and both delete operations need an existing document, looked up by UNID.
			// Create makes a new, unsaved document instead.
			if ((pOperation.equals("updateDocumentByUNID") || 
					(pOperation.equals("deleteDocumentByUNID")) ||
					(pOperation.equals("deleteViewDocument")))
					)
			{
				if ( universalID != null && !universalID.equals("") ) 
				{
					document = pDb.getDocumentByUNID(universalID);  
				}
				
			}
			else if ( pOperation.equals("createDocument"))
			{
				document = pDb.createDocument(); 
			}
		
		if ( document != null )
		{
			// Create and update share one path: write items, optionally compute with the form,
			// save, and for create report the new UNID.
			if ( pOperation.equals("updateDocumentByUNID") || 
				pOperation.equals("createDocument"))
			{
				// Items are written before the form computation and the save, so computeWithForm
				// sees the new values.
				updateDocumentItems (pDescription, pParameters, document, formName, pExtraData);  
				
				if ( pOperation.equals("createDocument"))
	            {
					// queryAccess gives the effective user's ACL level on the document's database.
					// Only exact Author level takes the branch below.
					int accesslevel = (int)document.getParentDatabase().queryAccess(NSFUtils.getSession( true ).getEffectiveUserName());
					
					// A user with Author access can only edit documents that list them in an
					// Authors item. Naming the creator here lets them edit the document they just
					// created.
					if ( accesslevel == Database.DBACL_AUTHOR) 
	            	{
		            	//if user is Author, add an authors item naming the user
		            	Item noteItem = document.replaceItemValue("$VoltServiceAuthors", NSFUtils.getSession( true ).getEffectiveUserName());
		            	// Marks the item as an Authors item holding names, not plain text.
		            	noteItem.setAuthors(true);
		            	noteItem.setNames(true);
	            	}
					
					
	            }

				// With raiseError true, a failed form validation throws NotesException, which is
				// returned as a 500 with the exception id as the code. With raiseError false the
				// outcome only shows in the boolean stored under "computeResult", and the save
				// still goes ahead.
				if ( computeWithForm )
				{
					try
					{
						computeResult = document.computeWithForm(false, raiseError);
					}
					catch(NotesException ne)
					{ 
						return new ServiceResult ( 500, ne.getLocalizedMessage(),  Integer.toString(ne.id), ne.getLocalizedMessage () );
					}
					
					pParameters.put("computeResult", computeResult);
				}


				// A forced save; a false return becomes CLFNI3003E with the same localized text as
				// both message and detail.
				docsave = document.save(true);
				if (!docsave ) 
				{
					sLog.debug ( "CLFNI3003E: " + Messages.DominoServiceTransport_CLFNI3003E_DocumentNotUpdated.toStringAsRequest());
					return new ServiceResult ( 500, Messages.DominoServiceTransport_CLFNI3003E_DocumentNotUpdated.toStringAsRequest(), "CLFNI3003E", Messages.DominoServiceTransport_CLFNI3003E_DocumentNotUpdated.toStringAsRequest() );
				}
				
				if (pOperation.equals("createDocument"))
	            {
					// Lets the caller read the UNID Domino assigned to the new document from the
					// parameter map.
					pParameters.put("universalID", document.getUniversalID()); 
	            }
			}
			else
			{
				if (pOperation.equals("deleteViewDocument") ||  pOperation.equals("deleteDocumentByUNID"))
				{
					// Parsed like the compute flags: only "true" in any case forces deletion, and
					// the result is passed to Document.remove.
					boolean forceDeletion =  (pParameters.containsKey ( "input_forceDelete" )) 
							? Boolean.valueOf( (String)pParameters.get ( "input_forceDelete" ) ) : false; 

					// A false return, meaning the document was not removed, becomes CLFNI3002E.
					boolean docDeleted = document.remove(forceDeletion);
					if ( !docDeleted )
					{
						return new ServiceResult ( 500, Messages.DominoServiceTransport_CLFNI3002E_DocumentNotDeleted.toStringAsRequest(), "CLFNI3002E", Messages.DominoServiceTransport_CLFNI3002E_DocumentNotDeleted.toStringAsRequest() ); 
					}
				}
			}
		}
		
		if ( previousConvertMimeSetting )
		{
			pDb.getParent().setConvertMime(true);// restore previous setting
		}
	}
	catch ( NotesException ne )
	{
		// Any Domino failure inside the try becomes a 500 result, with the NotesException id as
		// its code.
		sLog.error ( ne.getLocalizedMessage (), ne );
		return new ServiceResult ( 500, ne.getLocalizedMessage (), Integer.toString(ne.id), ne.getLocalizedMessage () );
	} finally
	{
		// Runs on every exit, including the early returns, so the document handle is recycled
		// whenever one was obtained.
		NSFUtils.safeRecycle ( document );
	}
	
	// Also reached when no document was found to act on.
	return new ServiceResult(200);

}
    
    /**
     * Writes input parameters into pDoc as items and then sets the "form" item. For each name from
     * getServiceInputParams it reads the value stored under "input_" plus that name. The field's
     * data type comes from the description body, and the parameter type from the inbound parameter
     * list. An item is written only when its "input_" key appears in pExtraData's "mappedInParams"
     * list; without that list no field item is written and only "form" is set. Any NotesException
     * is logged and rethrown wrapped in ServicesPlatformException.
     */
    private void updateDocumentItems ( IServiceDescription pDescription, Map<String,Object> pParameters, Document pDoc, String formName, Map<String,Object> pExtraData)
    {
    	try
    	{
	        Vector<String> keys = DominoServiceUtils.getServiceInputParams( pParameters );
	
	        //Mapping of parameter types from service description 
	        String serviceDescriptionBody = pDescription.getInbound().getServiceMapping().getConstant( "service-description-body" );
	        Map<String,String> fieldTypeMap = getDescriptionTypesFromDescriptionBody(serviceDescriptionBody);
	        
	        List mappedInParams = null;
	        if ( pExtraData.containsKey("mappedInParams") )
	        {
	  	        mappedInParams = (List)pExtraData.get("mappedInParams");
	        }
	        
	        for ( int i = 0; i < keys.size (); i++ ) 
	        {
	            String paramName = keys.get ( i );
	            Object paramVal = null;
	            ServiceParameterType paramType = ServiceParameterType.STRING;
	            // Names with no "input_" entry in pParameters are skipped. For example, name
	            // "Subject" is written only if "input_Subject" is present.
	            if ( pParameters.containsKey ( "input_" + paramName ) ) 
	            {
	                // Falls back to STRING when the description has no parameter with this id.
	                paramType = findParameterType ( pDescription, "input_" + paramName, "inbound" );
	                paramVal = pParameters.get ( "input_" + paramName );
	                
	                Vector<Object> noteItemValue = null;
	                // Membership is tested on the prefixed key, for example "input_Subject", not
	                // on the bare item name.
	                boolean paramInPayload = (mappedInParams!=null)?mappedInParams.contains("input_" + paramName):false;

	                // Rich text fields are written by DominoServiceRichTextReadWrite, keyed by the
	                // description id. All other types are converted to a Vector suited to a note
	                // item.
	                String descFieldType = fieldTypeMap.get(paramName);
	                if ( descFieldType.equalsIgnoreCase("RICH_TEXT"))
	                {
	                   	if ( paramInPayload )
		                {
	                		DominoServiceRichTextReadWrite.replaceRichTextField(pDescription.getId(), pDoc, paramName, paramVal.toString());  	                	
		                }
	                }
	                else
	                {
		                // Conversion uses the declared parameter type and the string form of the
		                // value. The parent database is passed along with them.
		                noteItemValue = 
		        			DominoServiceUtils.getNoteItemCompatibleObject(
		        					paramType, paramVal.toString(),
		                            pDoc.getParentDatabase () );
		                
		                if ( noteItemValue != null && paramInPayload )
		                {
		                	// Any existing item with this name is removed first, so the new value
		                	// replaces it instead of joining it.
		                	if ( pDoc.hasItem(paramName))
		                    	pDoc.removeItem(paramName);

		                	pDoc.replaceItemValue ( paramName, noteItemValue );
		                }
	
		                if ( noteItemValue != null && noteItemValue instanceof DateTime )
	                	{
		                	NSFUtils.safeRecycle ( (DateTime)noteItemValue );
	                	}
	                }
	            }
	        }
	        
	        // Set last, after all field items; a null formName from the caller is passed through
	        // unchanged.
	        pDoc.replaceItemValue ( "form", formName);
    	} catch (NotesException ne )
    	{
    		sLog.error ( ne.getLocalizedMessage (), ne );
    		throw new ServicesPlatformException(ne);
    	}
    }

    /**
     * Any pType other than "inbound" searches the outbound parameters.
     */
    private ServiceParameterType findParameterType ( IServiceDescription pDescription, String pParamId, String pType )
    {
        List<IServiceParameter> params = null;
        if ( "inbound".equals ( pType ) )
        { 
            params = pDescription.getInbound().getServiceParameters();
        } 
        else
        {
            params = pDescription.getOutbound ().getServiceParameters ();
        }
        
        return findParameterTypeImpl ( params.iterator (), pParamId, pType );
    }

    /**
     * Scans for the first parameter whose id equals pParamId and returns its type, or STRING if
     * none matches. A LIST parameter is resolved by searching its child parameters for one with
     * the same id as the list itself. For example, LIST "input_tags" with a child "input_tags" of
     * type DATE yields DATE; with no such child it yields STRING.
     */
    private ServiceParameterType findParameterTypeImpl ( Iterator pIter, String pParamId, String pType )
    {
        ServiceParameterType paramType = ServiceParameterType.STRING;
        while ( pIter.hasNext () )
        {
            IServiceParameter param = (IServiceParameter) pIter.next ();
            if ( !param.getId ().equals ( pParamId ) )
            {
                continue;
            }

            paramType = param.getType ();
            if ( paramType == ServiceParameterType.LIST )
            {
                paramType = findParameterTypeImpl ( param.getParameters().iterator (), param.getId(), pType );
            }

            break;
        }

        return paramType;
    }

    /**
     * This overload does no work and always returns status 0; the five-argument overload carries
     * the service logic.
     */
    public ServiceResult run (
            IServiceDescription pDescription,
            IServiceCredentialsProvider pServiceCredentialsProvider,
            IUser pUser, Map<String, Object> pParameters )
    {
        return new ServiceResult ( 0 );
    }
    
    /**
     * Accepts eight name forms for a field. For pFieldId "Body" a match on "Body",
     * "Body_multiValue", "root_Body", "root_Body_multiValue", "Body_html", "Body_attachments",
     * "Body_text" or "Body_dominoRichText" counts as mapped.
     */
    private boolean isMappedParameter(List pMappedParams, String pFieldId )
    {
        // Without a mapping every field counts as mapped
        if ( pMappedParams == null )
        {
            return true;
        }
        
        return pMappedParams.contains ( pFieldId )
                || pMappedParams.contains( pFieldId + "_multiValue")
                || pMappedParams.contains ( "root_" + pFieldId )
                || pMappedParams.contains( "root_" + pFieldId + "_multiValue")
                || pMappedParams.contains ( pFieldId + "_html" )
                || pMappedParams.contains ( pFieldId + "_attachments" )
                || pMappedParams.contains ( pFieldId + "_text" )
                || pMappedParams.contains( pFieldId + "_dominoRichText" ); 
    }
    
    /**
     * Main entry point. It validates action and serviceType, resolves paging and the mapped output
     * fields, and handles getDatabases before opening any database. It then opens the database
     * named in the parameters and dispatches on service type and action. Data is returned by
     * putting lists or values into pParameters; the ServiceResult carries 200 "success" or a 500
     * with a localized message and code.
     */
    @Override
    public ServiceResult run (
            IServiceDescription pDescription,
            IServiceCredentialsProvider pServiceCredentialsProvider, IUser pUser,
            Map<String, Object> pParameters, Map<String, Object> pExtraData )
    {
        // One success result shared by every branch whose output is written only into pParameters.
        ServiceResult srvResult = new ServiceResult ( 200, "success" );
        
        int DEFAULT_PAGE_SIZE = 50;
        int DEFAULT_PAGE_NUMBER = 1;
        
        // A missing action is rejected with CLFNI3009E before anything else is read.
        String action =
            (pParameters.containsKey (  "action" )) ?
            ((String) pParameters.get (  "action" )).trim () : null;
            
            if ( action == null )
            {
               return new ServiceResult( 500
                  , Messages.DominoServiceTransport_CLFNI3009E_InvalidOperation.toStringAsRequest(), "CLFNI3009E", Messages.DominoServiceTransport_CLFNI3009E_InvalidOperation.toStringAsRequest() ); 
            }
            
            String serviceType = pParameters.containsKey ( "serviceType"  )
                   ?  ( (String) pParameters.get (  "serviceType"  )).trim (  )
                   : null;
                    
           // Only the document, view and agent service types pass; anything else, including a
           // missing value, gets CLFNI3005E with the type as its argument.
           if ( serviceType == null || (!serviceType.equals ( "domino_document_service" ) && !serviceType.equals("domino_view_service") && !serviceType.equals("domino_agent_service")))
           {
              LocalizedString noAccessStr = new LocalizedStringDelegator( Messages.DominoServiceTransport_CLFNI3005E_DatabaseNoAccess, new Object [] {serviceType} );
              return new ServiceResult( 500, noAccessStr.toStringAsRequest(), "CLFNI3005E", noAccessStr.toStringAsRequest() ); 
           }
           
           sLog.trace ( MessageFormat.format("Processing {0} action and {1} service type", action , serviceType ));
           
           Session session = null;
           String server = null;
           Database db = null;
           View view = null;
           Form form = null;

           // Opened before the try block, so the finally below does not recycle it.
           session = NSFUtils.getSession(true); 
           
           List mappedParams = null;
           
           // Absent or empty values fall back to page 1 and size 50. The strings are trimmed
           // before parsing, and non-numeric text makes Integer.parseInt throw
           // NumberFormatException out of this method.
           int pageNumber = pParameters.containsKey ( "page" ) && !((String) pParameters.get ( "page" )).isEmpty () ? Integer.parseInt ( ((String) pParameters.get ( "page" )).trim () ) : DEFAULT_PAGE_NUMBER;
           int pageSize = pParameters.containsKey ( "pageSize" ) && !((String) pParameters.get ( "pageSize" )).isEmpty () ? Integer.parseInt ( ((String) pParameters.get ( "pageSize" )).trim () ) : DEFAULT_PAGE_SIZE;
           
           // Caps the page size, so a request for 5000 becomes 1000; smaller values pass through
           // unchanged.
           pageSize = (pageSize > 1000) ? 1000 : pageSize; // limit is 1000 records per call
           
           // mappedParams stays null when pExtraData is null, lacks the key, or holds a non-List
           // value; isMappedParameter then treats every field as mapped.
           if ( pExtraData != null )
           {
               if ( pExtraData.containsKey ( MAPPED_PARAMS ) )
               {
                   if ( pExtraData.get ( MAPPED_PARAMS ) instanceof List )
                   {
                       mappedParams = (List) pExtraData.get ( MAPPED_PARAMS );
                   }
               }
           }
           
           try
           {
               // Needs no database, so it is handled before getDBFromParams. The server variable
               // stays null and is passed along as it is.
               if ( "getDatabases".equals ( action ) )
               {
                   boolean inclVoltApps = pParameters.containsKey ( "inclVoltApps" ) ? ServiceDescriptionBuilderUtils.isTruthy ( ((String) pParameters.get ( "inclVoltApps" )).trim () ) : false;
                   String dbFilter = pParameters.containsKey ( "databaseName" ) ? ((String) pParameters.get ( "databaseName" )).trim () : null;
                   
                   sLog.trace ( MessageFormat.format("Retrieving databases.  Include Volt apps={0} and filter={1}", inclVoltApps, dbFilter) );
                   
                   Map<String, Object> dbResults = null;
                   dbResults = DominoServiceUtils.getDatabases (  dbFilter, session, pageNumber, pageSize, server, inclVoltApps );
                   
                   // Echoes the effective paging back as Integer values, so a capped page size
                   // shows up in the output.
                   if ( dbResults != null )
                   {
                       pParameters.put (  "databaseList", dbResults.get ( "databases" ) );
                       pParameters.put (  "pageSize", pageSize );
                       pParameters.put (  "page", pageNumber );
                   }
                   
                   return srvResult;
               }
               
               // canRead stays false when no database is found, so the read-only actions below
               // then return success with no data.
               db = DominoServiceUtils.getDBFromParams (  pParameters, server,
                       session );
               boolean canRead = false;
    
               if ( db != null )
               {
                   canRead = DominoServiceUtils.canUserReadDominoDatabase (
                           db, pUser.getLoginId () );
               }
               
              
               if ("domino_agent_service".equals(serviceType))
               {
            	   // Only runAgent does any work; any other action under the agent service falls
            	   // through to the shared success result.
            	   if ("runAgent".equals(action))
                   {
            		   String unid = pParameters.containsKey ( "agentParamDocId"  ) ? (String) pParameters.get (  "agentParamDocId"  ): null;
                       String agentId = pParameters.containsKey ( "agentId"  ) ? (String) pParameters.get (  "agentId"  ): null;
              
                       // A missing or empty agent id returns success without running anything.
                       if ( agentId == null || agentId.isEmpty())
                       {
                    	   return srvResult;
                       }
                       
                       if ( db == null )
                       {
               	        LocalizedString noDBStr = new LocalizedStringDelegator( Messages.DominoServiceTransport_CLFNI3004E_DatabaseNotFound, new Object [] {agentId} );
               	        return new ServiceResult( 500, noDBStr.toStringAsRequest(), "CLFNI3004E", noDBStr.toStringAsRequest() ); 
               	     }
                       
                       try
                       {
                           // The agent is looked up by name in the database; a null result becomes
                           // CLFNI3031E with the agent id as argument.
                           Agent fAgent = db.getAgent(agentId); 
                           
                           if ( fAgent != null )
                           {
                               // Agent.run takes a note ID, so a given UNID is first turned into
                               // its document's note ID. If the lookup throws or finds nothing,
                               // the UNID string itself is passed on unchanged.
                               if ((unid != null) && (!unid.isEmpty()))
                               {
                            	   Document document = null;
                            	   String noteId = unid;
                                   try
                                   {
                                	   document = db.getDocumentByUNID(unid);
                                	   if (document != null)
                                	   {
                                		   noteId = document.getNoteID(); 
                                	   }
                                   } catch (NotesException ignore) {}
                                   finally
                                   {
                                    	   // The document handle is released before the agent
                                    	   // runs, so only the note ID string is held.
                                    	   NSFUtils.safeRecycle(document);
                    	            }
                            	   sLog.debug("Running server-side agent with doc id parameter \"" + noteId + "\"");
                            	   fAgent.run(noteId);
                               }
                               else
                               {
                            	   sLog.debug("Running server-side agent");
                                   fAgent.run();
                               }
                           }
                           else
                           {
                			   LocalizedString noAliasStr = new LocalizedStringDelegator( Messages.DAgent_CLFNI3031E_NullAlias, new Object [] {agentId} );
                			   return new ServiceResult( 500, noAliasStr.toStringAsRequest(), "CLFNI3031E", noAliasStr.toStringAsRequest() );  
                           }
                       }
                       catch(NotesException ex)
                       {
                    	   return new ServiceResult ( 500, ex.getLocalizedMessage(), Integer.toString(ex.id), ex.getLocalizedMessage() );
                       }
                   }
               }
               else if ("domino_document_service".equals(serviceType))
               {
                   // Matched without regard to case, and the action string is passed on as given.
                   // manipulateViewDocument matches operation names with case-sensitive equals.
                   if (  action.equalsIgnoreCase( "createDocument") || action.equalsIgnoreCase("updateDocumentByUNID") || action.equalsIgnoreCase("deleteDocumentByUNID"))
                   {
                      return manipulateViewDocument ( pDescription, pParameters, server, session, db,
                              action, pExtraData);
                   }
                   else if ( "getDocumentFields".equals ( action ) )
                   {
                       // Without read access the call still succeeds, but no "fieldList" is
                       // written.
                       if ( canRead)
                       {
                           List<Map<String, Object>> fieldList = DominoServiceUtils.getDocFields ( db );
                           if ( fieldList != null )
                           {
                               pParameters.put (  "fieldList", fieldList );
                           }
                       }
    
                       return srvResult;
                   }
                   else if ( "getDocumentByUNID".equals ( action ) )
                   {
                       if ( canRead )
                       {
                           // The UNID is trimmed; a missing or empty value leads to CLFNI3008E
                           // below.
                           String docUNID = (pParameters.containsKey ( "input_universalID"  )) ? ((String) pParameters.get (  "input_universalID"  )).trim () : null;
                           if ( docUNID != null && !docUNID.isEmpty () )
                           {                              
                              form = DominoServiceUtils.getFormFromParams(db, pParameters);
                                  

                               Document doc = null;
                               HashMap<String, Object> params = new HashMap<String, Object>();
    
                               if ( db == null )
                               {
                                   sLog.debug ( "Can't retrieve document as specified database is null." );
                                   return new ServiceResult( 500, Messages.DominoServiceTransport_CLFNI3004E_DatabaseNotFound.toStringAsRequest(), "CLFNI3004E", Messages.DominoServiceTransport_CLFNI3004E_DatabaseNotFound.toStringAsRequest() ); 
                               }
                               else
                               {
                                   try
                                   {
                                        // MIME conversion is turned off while fields are read, and
                                        // turned back on after the field loop if it was on before.
                                        boolean oldConvertMime = db.getParent().isConvertMime();     	 
                                       if (oldConvertMime)
                                       {
                                           db.getParent().setConvertMime(false);
                                       }
                                       
                                       doc = db.getDocumentByUNID ( docUNID );
                                       // A comma-separated list of field names; for example,
                                       // "Subject,Body" results in two lookups, each filtered
                                       // through isMappedParameter.
                                       String fieldList = (String)pParameters.get("fieldList");
                                       String [] fields = fieldList.split(",");
                                       for (String f : fields)
                                       {
                                           if (isMappedParameter ( mappedParams, f ))
                                           {
                                               DominoServiceUtils.addParamToOutput ( params, doc, pDescription, f );
                                           }
                                           
                                       }

                                       if (oldConvertMime)
                                       {
                                           db.getParent().setConvertMime(true);// restore previous setting
                                       }
                                        
                                       // These document properties are added for every request,
                                       // whether or not they were mapped. The dates pass through
                                       // the DCRUDUtils formatter.
                                       params.put ( "Notes_URL", doc.getNotesURL () );
                                       params.put ( "Created", DCRUDUtils.getDateTimeFormatter().format (  NSFUtils.safeGetDocCreatedDate ( doc ) ) );
                                       params.put ( "Last_Modified", DCRUDUtils.getDateTimeFormatter().format ( NSFUtils.safeGetDocLastModifiedDate ( doc ) ) );
                                       params.put ( "Size", doc.getSize () );
                                       params.put ( "universalID", doc.getUniversalID());
                                       
                                   }
                                   catch ( NotesException ne )
                                   {
                                       // Only the missing-document case gets a localized message;
                                       // every other NotesException id is returned raw.
                                       sLog.error ( "getDocumentByUNID: " + ne.getMessage () );
                                       if ( ne.id == 4091 ) // no document for this UNID
                                       {
                                    	   LocalizedString noUnidStr = new LocalizedStringDelegator( Messages.DominoServiceTransport_CLFNI3024E_DocumentNotFound, new Object [] {docUNID} );
                                           return new ServiceResult( 500, noUnidStr.toStringAsRequest(), "CLFNI3024E", noUnidStr.toStringAsRequest() ); 
                                       }
                                       else
                                       {
                                    	   return new ServiceResult ( 500, ne.getLocalizedMessage (), Integer.toString(ne.id), ne.getLocalizedMessage () );
                                       }
                                   }
    
                                   if ( params != null )
                                   {
                                       // Document values are merged into the caller's map, and
                                       // keys already present there are overwritten.
                                       pParameters.putAll ( params );
                                   }
                               }
                           }
                           else
                           {
                        	   LocalizedString noUnidStr = new LocalizedStringDelegator( Messages.DominoServiceTransport_CLFNI3008E_InvalidDocUnid, new Object [] {docUNID} );
                               return new ServiceResult( 500, noUnidStr.toStringAsRequest(), "CLFNI3008E", noUnidStr.toStringAsRequest() );
                           }
    
                       }
                   }
                   else if ( "getForms".equals ( action ) )
                   {
                       // An empty "formList" is still written so the output key exists, and the
                       // 500 names the user and the trimmed databaseName.
                       if ( db == null )
                       {
                           List<Map<String, String>> dummyList = new ArrayList<Map<String, String>> ();
    
                           pParameters.put(  "formList", dummyList );
                           LocalizedString noAccessStr = new LocalizedStringDelegator( Messages.DominoServiceTransport_CLFNI3005E_DatabaseNoAccess, new Object [] {pUser.getLoginId (), ((String) pParameters.get (  "databaseName"  )).trim ()} );
                           return new ServiceResult( 500, noAccessStr.toStringAsRequest(), "CLFNI3005E", noAccessStr.toStringAsRequest() ); 
                       }
                       else
                       {
                           if ( canRead )
                           {
                               // Paged with the page number and capped page size resolved above.
                               List<Map<String, Object>> formList = DominoServiceUtils.getForms ( db, pageNumber, pageSize );
    
                               if ( formList != null )
                               {
                                   pParameters.put(  "formList", formList );
                               }
                           }
                       }
    
                       return srvResult;
                   }
               }
               else if ("domino_view_service".equals(serviceType))
               {
                   if ( "getViews".equals ( action ) )
                   {
                       if ( db == null )
                       {
                           List<Map<String, String>> dummyList = new ArrayList<Map<String, String>> ();
    
                           pParameters.put(  "viewList", dummyList );
                           LocalizedString noAccessStr = new LocalizedStringDelegator( Messages.DominoServiceTransport_CLFNI3005E_DatabaseNoAccess, new Object [] {pUser.getLoginId (), ((String) pParameters.get (  "databaseName"  )).trim ()} );
                           return new ServiceResult( 500, noAccessStr.toStringAsRequest(), "CLFNI3005E", noAccessStr.toStringAsRequest() ); 
                       }
                       else
                       {
                           // Each flag is true only if its parameter is present and
                           // ServiceDescriptionBuilderUtils.isTruthy accepts the trimmed value.
                           boolean inclHidden = pParameters.containsKey ( "includeHiddenViews"  ) ? ServiceDescriptionBuilderUtils.isTruthy ( ((String) pParameters.get (  "includeHiddenViews"  )).trim () ) : false;
                           boolean inclSystem = pParameters.containsKey ( "includeSystemViews"  ) ? ServiceDescriptionBuilderUtils.isTruthy ( ((String) pParameters.get (  "includeSystemViews"  )).trim () ) : false;
    
                           if ( canRead )
                           {
                               List<Map<String, Object>> viewList = DominoServiceUtils.getViews ( db, pageNumber, pageSize, inclHidden, inclSystem );
                               if ( viewList != null )
                               {
                                   pParameters.put(  "viewList", viewList );
                               }
                           }
                       }
    
                       return srvResult;
                   }
    
                   // Every other view action needs a database. writeDummyViewResult first puts
                   // empty lists for the data and column actions, so those output keys exist
                   // alongside the 500.
                   if ( db == null )
                   {
                       writeDummyViewResult ( action, pParameters );
                       LocalizedString noAccessStr = new LocalizedStringDelegator( Messages.DominoServiceTransport_CLFNI3005E_DatabaseNoAccess, new Object [] {pUser.getLoginId (), ((String) pParameters.get (  "databaseName"  )).trim ()} );
                       return new ServiceResult( 500, noAccessStr.toStringAsRequest(), "CLFNI3005E", noAccessStr.toStringAsRequest() ); 
                   }
    
                   // A view that cannot be found leads to CLFNI3006E naming the trimmed viewName,
                   // after the same empty-list placeholders are written.
                   view = DominoServiceUtils.getViewFromParams ( db, pParameters );
                   if ( view != null )
                   {
                       // getViewData and findViewData make the same call. mappedParams limits
                       // which columns reach the output, and catName may be null when no category
                       // is given.
                       if ( "getViewData".equals ( action ) || "findViewData".equals ( action ))
                       {
                           if ( canRead )
                           {
                               String catName = (pParameters.containsKey ( "categoryName"  )) ? ((String) pParameters.get (  "categoryName"  )).trim () : null;
                               List<Map<String, Object>> viewData = DominoServiceUtils.getViewData ( pDescription, pParameters, mappedParams,
                                       db, view, catName, pageNumber, pageSize );
                               if ( viewData != null )
                               {
                                   pParameters.put(  "viewDataList", viewData );
                               }
                           }
                       }
                       else if ( "getViewColumns".equals ( action ) || "dynamicGetViewColumns".equals(action))
                       {
                           if ( canRead )
                           {
                               List<Map<String, Object>> viewList = DominoServiceUtils.getViewColumns ( db, view );
                               if ( viewList != null )
                               {
                                   pParameters.put(  "columnList", viewList );
                               }
                           }
                       }
                       else if ( "getGenericViewCategories".equals ( action ) || "getViewCategories".equals ( action ) )
                       {
                           if ( canRead )
                           {
                               String catName = (pParameters.containsKey ( "categoryName"  )) ? ((String) pParameters.get (  "categoryName"  )).trim () : null;
                               List<Map<String, Object>> catList = DominoServiceUtils.getViewCategories ( db, view, catName, pageNumber, pageSize );
                               if ( catList != null )
                               {
                                   pParameters.put(  "categoryList", catList );
                               }
                           }
                       }
                       else if ( "getViewMetadata".equals ( action ) )
                       {
                           if ( canRead )
                           {
                               Map<String, Object> viewData = DominoServiceUtils.getViewMetadata ( db, view );
                               if ( viewData != null )
                               {
                                   // Metadata keys are merged straight into the caller's map
                                   // instead of going under a single key.
                                   pParameters.putAll ( viewData );
                               }
                           }
                       }
                       else if ( "deleteViewDocument".equalsIgnoreCase ( action ) )
                       {
                    	   return manipulateViewDocument ( pDescription, pParameters, server, session, db, action, pExtraData);
                       }
                   }
                   else
                   {
                       writeDummyViewResult ( action, pParameters );
                       LocalizedString noAccessStr = new LocalizedStringDelegator( Messages.DominoServiceTransport_CLFNI3006E_ViewNoAccess, new Object [] {((String) pParameters.get (  "viewName"  )).trim ()} );
                       return new ServiceResult( 500, noAccessStr.toStringAsRequest(), "CLFNI3006E", noAccessStr.toStringAsRequest() ); 
                   }
               }
               else
               {
                   return new ServiceResult( 500, Messages.DominoServiceTransport_CLFNI3007E_InvalidServiceType.toStringAsRequest(), "CLFNI3007E", Messages.DominoServiceTransport_CLFNI3007E_InvalidServiceType.toStringAsRequest() ); 
               }
                
               // Reached by the agent branch and by view actions that wrote their output into
               // pParameters.
               return srvResult;
           }
           catch ( NotesException ne )
           {
               // Domino failures from any branch become a 500 result, with the NotesException id
               // as the code.
               sLog.error ( ne.getLocalizedMessage (), ne );
               return new ServiceResult ( 500, ne.getLocalizedMessage (), Integer.toString(ne.id), ne.getLocalizedMessage () );
           }
           finally
           {

               // Runs on every exit from the try block, early returns included, releasing the
               // database and view handles; recycling a null handle is left to
               // NSFUtils.safeRecycle.
               NSFUtils.safeRecycle ( db );
               NSFUtils.safeRecycle ( view );
           }
    }

    /**
     * Only the view data and column actions get placeholder lists; any other action leaves
     * pParameters unchanged.
     */
    private void writeDummyViewResult ( String pAction,
            Map<String, Object> pParameters )
    {
        if ( "getViewData".equals ( pAction ) || "findViewData".equals ( pAction ) )
        {
            List<Map<String, Object>> dummyViewData = new ArrayList<Map<String, Object>> ();
            pParameters.put(  "viewDataList", dummyViewData );
        }
        else if ( "getViewColumns".equals ( pAction ) || "dynamicGetViewColumns".equals(pAction))
        {
            List<Map<String, Object>> dummyColumnList = new ArrayList<Map<String, Object>> ();
            pParameters.put(  "columnList", dummyColumnList );
        }
    }
    
    /**
     * Expects a JSON object with a "fields" array whose entries carry string "itemName" and
     * "dataType" members. For example, {"fields":[{"itemName":"Body","dataType":"RICH_TEXT"}]}
     * gives Body → RICH_TEXT. A later entry with the same item name replaces an earlier one. Any
     * parse error or missing member is wrapped in ServicesPlatformException.
     */
    private static Map<String,String> getDescriptionTypesFromDescriptionBody(String pServiceDescriptionBody)
    {
    	
    	HashMap<String,String> fieldTypeMap = new HashMap<String,String>();
    	try
    	{
	    	StringReader sr = new StringReader(pServiceDescriptionBody);
	    	JSONReader jr = new JSONReader(sr);
	    	JSONValue jsonVal = new JSONValue(jr.readJSON());
	    	// The whole document is parsed before the reader is closed, so walking the values
	    	// afterwards does not need the reader.
	    	jr.close();
	    	
	    	JSONValue jsonFields = (JSONValue)jsonVal.getObjectValue().get("fields");
	    	
            Iterator i = jsonFields.getArrayValue().iterator();
            while (i.hasNext()) 
            {
            	JSONValue jField = (JSONValue)i.next();
            	JSONValue jFieldName = (JSONValue)jField.getObjectValue().get("itemName");
            	String iName = jFieldName.getStringValue();
            	JSONValue jFieldType = (JSONValue)jField.getObjectValue().get("dataType");
            	String iType = jFieldType.getStringValue();
            	fieldTypeMap.put(iName, iType);
            }
            
            return fieldTypeMap;
    	}
    	catch(Exception ex)
    	{
    		throw new ServicesPlatformException(ex);
    	}

    }
}
