/*
 * Stores and fetches file attachments as Notes documents of form "File" inside an application's
 * deployed database, turning them into DAttachment objects. Lookups go by universal ID directly,
 * or by UUID or parent item through the "(filesByUuid)" and "(filesByParentUnid)" views. Each of
 * them funnels into getAttachmentFromDoc, which decodes the MIME-encoded file name and reads the
 * content unless a reduced copy is wanted. Being in use is represented by the ParentUnid and
 * FormUuid items: createAttachment writes them only for in-use attachments, markAttachmentAsInUse
 * adds them, and markAttachmentsAsNotInUse removes them. Every method that obtains a
 * MimeConvertHelper restores it in finally and recycles its Notes objects there.
 */
package obmerix.impl.datastore;

import com.ibm.form.nitro.datastore.model.IAttachment;
import com.ibm.form.nitro.datastore.model.IAttachmentData;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.impl.nl.Messages;
import obmerix.util.DAppAccessUtils;
import obmerix.util.DCRUDUtils;
import obmerix.util.DUserUtils;
import obmerix.util.MimeConvertHelper;
import obmerix.util.NSFUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.mail.internet.MimeUtility;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewEntryCollection;
import lotus.domino.ViewNavigator;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;

public class DAttachmentData implements IAttachmentData {
    
    private static Log sLog = LogFactory.getLog(DAttachmentData.class);
    
    public IAttachment getInUseAttachmentById(String pOrgId, String pAppId, String pAttachmentId) {

        // Only this entry point rejects a blank application id; after the check it performs the
        // same full lookup as getAttachmentById.
        if (StringUtils.isBlank(pAppId)) {
            throw new ServicesPlatformException(Messages.DAttachmentData_NON_CLF_BlankApplicationId);
        }
        return getAttachmentById(pOrgId, pAppId, pAttachmentId, false);
    }

    @Override
    public IAttachment getAttachmentById(String pOrgId, String pAppId, String pAttachmentId) {
        
        return getAttachmentById(pOrgId, pAppId, pAttachmentId, false);
    }

    public IAttachment getReducedAttachmentById(String pOrgId, String pAppId, String pAttachmentId) {
        // With reduced set, the content is never read, so calling getContent on the result yields
        // the single-space placeholder.
        return getAttachmentById(pOrgId, pAppId, pAttachmentId, true);
    }

    public IAttachment getAttachmentByUuidElevated(String pOrgId, String pAppId, String pAttachmentUuid) {
        
        sLog.debug("Enter getAttachmentByUuidElevated: " + pAppId + ", " + pAttachmentUuid);
        // The only difference from getAttachmentByUuid is that the database is opened through
        // getDeployedDatabaseElevated.
        return getAttachmentByUuidImpl(pOrgId, pAppId, pAttachmentUuid, true);
    }
    
    @Override
    public IAttachment getAttachmentByUuid(String pOrgId, String pAppId, String pAttachmentUuid) {
    
        sLog.debug("Enter getAttachmentByUuid: " + pAppId + ", " + pAttachmentUuid);
        return getAttachmentByUuidImpl(pOrgId, pAppId, pAttachmentUuid, false);
    }
    
    private IAttachment getAttachmentByUuidImpl(String pOrgId, String pAppId, String pAttachmentUuid, boolean useElevatedSession) {
        
        IAttachment attachment = null;
        View fileIndex = null;
        Document document = null;
        MimeConvertHelper mcHelper = null;

        try {
            // The elevated flag affects only how the database is opened; the view lookup and
            // conversion that follow are identical.
            Database database = useElevatedSession ? DCRUDUtils.getDeployedDatabaseElevated(pAppId) : DCRUDUtils.getDeployedDatabase(pAppId);

            // The null check in finally lets restore be skipped when opening the database fails
            // before the helper exists.
            mcHelper = MimeConvertHelper.getHelper( database.getParent(), false );
            fileIndex = database.getView(  "(filesByUuid)"  );

            if ( fileIndex == null ) {
                throw new ServicesPlatformException(Messages.DAttachmentData_NON_CLF_MissingView, 
                        new Object[] {"(filesByUuid)"});
            }
            // Exact-match key lookup. A missing match throws MissingAttachment rather than
            // returning null, so a normal return always carries an attachment.
            document = fileIndex.getDocumentByKey( pAttachmentUuid, true );
            if (document == null) {
                throw new ServicesPlatformException(Messages.DAttachmentData_NON_CLF_MissingAttachment, 
                                new Object[] {pAttachmentUuid});
            }
            // Content is always read here (reduced false), including for the elevated lookup.
            attachment = getAttachmentFromDoc(pAppId, document, false);
            
        } catch ( NotesException e ) {
            throw new ServicesPlatformException( e );
            
        } finally {
            
            if (sLog.isDebugEnabled()) {
                // attachment is null here only while an exception is leaving the method.
                if (attachment == null ) {
                    sLog.debug("Exit getAttachmentByUuid. Attachment not found. ");
                } else {
                    sLog.debug("Exit getAttachmentByUuid: " + attachment.getId());
                }
            }
            // The document is recycled before the view it was fetched from.
            NSFUtils.safeRecycle( document );
            NSFUtils.safeRecycle( fileIndex );
            if ( mcHelper != null ) {
                mcHelper.restore();
            }
        }
        return attachment;
    }
    
    public int createAttachment(IAttachment pAttachment) {
        
        sLog.debug("Enter createAttachment: " + pAttachment.getApplicationId() + ", " + pAttachment.getUuid());
        Document document = null;
        
        try {
            // pAttachment must be non-null, because its application id selects the target
            // database.
            Database database = DCRUDUtils.getDeployedDatabase(pAttachment.getApplicationId());
                document = database.createDocument();
                // Set the form type
                document.appendItemValue("Form", "File");
                
				/*
				 * Set the UUID here to handle the case of setting preGenerated UUID on the new
				 * Attachment. So use the UUID from pAttachment.
				 */
                document.appendItemValue("Uuid", pAttachment.getUuid());
                
                String encodedFilename = pAttachment.getFileName();
                
                try {
                	
					// MimeUtility returns pure US-ASCII names unchanged and encodes others as a
					// base64 UTF-8 encoded word; getAttachmentFromDoc reverses this with
					// decodeText.
					encodedFilename = MimeUtility.encodeText( pAttachment.getFileName(),
							"UTF-8", "B");
					
				}catch (UnsupportedEncodingException e) {
					throw new ServicesPlatformException(
							Messages.DSendMailService_CLFNI3051E_FailedToEncodeAttachmentFileName, 
							new Object[] {pAttachment.getFileName()});
				}
                
                
                // The same encoded form is also the attachment name handed to addAttachment below,
                // so the item and the embedded file agree.
                document.appendItemValue("FileName", encodedFilename);
                document.appendItemValue("ContentType", pAttachment.getContentType());
                // Conditionally set the ParentUnid and FormUuid only if the Attachment is being created with InUse 
                if ( pAttachment.getInUse() != 0 ){
                    document.appendItemValue("ParentUnid", pAttachment.getItemId());
                    document.appendItemValue("FormUuid", pAttachment.getFormId());
                }
                
				// Now build the attachment
                
                DCRUDUtils.addAttachment( document, pAttachment.getContent(),
                		encodedFilename,
                        pAttachment.getContentType(), pAttachment.getUuid());
                
                // Reader and author access for the current user and the system roles
                Vector<String> tempOwnerNames = new Vector<String>();
                
                // The effective user of the database's session is stored in canonical form, both
                // as createdBy and as one of the reader and author names.
                String userName = database.getParent().getEffectiveUserName();
                
                // Store the user name in canonical form
                userName=DUserUtils.getCannonicalVersionOfName(userName);
                
                document.replaceItemValue("createdBy", userName);
                tempOwnerNames.add(userName);
                tempOwnerNames.add("[DesignRefresh]");
                tempOwnerNames.add("[VoltAppsManager]");
                // The names-plus-readers attributes turn this item into a Notes readers field
                // covering the user and the two roles; the same list then becomes an authors
                // field.
                Item noteItem = document.replaceItemValue("$VoltReaders",
                        tempOwnerNames);
                noteItem.setNames(true);
                noteItem.setReaders(true);
                // Each Item is recycled as soon as its flags are set, because the variable is
                // reused for the authors item.
                NSFUtils.safeRecycle(noteItem);
                noteItem = document.replaceItemValue("$VoltAuthors",
                        tempOwnerNames);
                noteItem.setNames(true);
                noteItem.setAuthors(true);
                NSFUtils.safeRecycle(noteItem);
                
                document.save();

                // The id is copied to pAttachment only after save succeeds, so on failure
                // pAttachment keeps whatever id it already had.
                pAttachment.setId(document.getUniversalID());
        
        } catch (NotesException ex) {
            throw new ServicesPlatformException(ex);
        } finally {
            if (sLog.isDebugEnabled()) {
                // A blank id reads as "nothing created" only when pAttachment arrived without one,
                // as it does from the short DAttachment constructors.
                if (StringUtils.isBlank(pAttachment.getId()))  {
                    sLog.debug("Exit createAttachment. No attachment created. ");
                } else {
                    sLog.debug("Exit createAttachment: " + pAttachment.getId());
                }
            }
            NSFUtils.safeRecycle(document);
        }
        // Returns 1 on every normal completion; failures surface as ServicesPlatformException, not
        // as another count.
        return 1;
    }

    /**
     * Walks the "(filesByParentUnid)" view from the start and stops at the first document with a
     * blank ParentUnid; entries after that point are never read.
     */
    public Iterator<IAttachment> listReducedInUseAttachmentsByAppId(String pOrgId, String pAppId) {

        List<IAttachment> attachments = new ArrayList<IAttachment>();
        View view = null;
        MimeConvertHelper mcHelper = null;
        
        try {
            Database database = DCRUDUtils.getDeployedDatabase(pAppId);
            mcHelper = MimeConvertHelper.getHelper( database.getParent(), false );
            ViewNavigator navigator = null;
            view = database.getView( "(filesByParentUnid)" );
            // A missing view or a failed createViewNav leaves navigator null, and the method then
            // returns an empty iterator instead of failing.
            if ( view != null ) {
                // Turning off auto-update keeps the view from refreshing while the navigator walks
                // it.
                view.setAutoUpdate( false );
                try {
                    navigator = view.createViewNav();
                } catch ( NotesException e ) {

                    // Just ignore, we'll handle the null navigator object.
                }
            }
            if ( navigator != null ) {
                for (ViewEntry entry = navigator.getFirst(); entry != null; ) {
                    // Fetch the next entry before the current one is recycled
                    
                    ViewEntry nextEntry = navigator.getNext();
                    
                    Document document = entry.getDocument();
                    
                    String parentUnid = NSFUtils.getDocItemString(document, "ParentUnid");
                    if ( StringUtils.isBlank( parentUnid ) ) {
                        // The document that ends the loop is neither converted nor added.
                        break;
                    }
                    // The reduced conversion skips reading content, so only metadata is collected.
                    IAttachment attachment = getAttachmentFromDoc(pAppId, document, true);
                    attachments.add(attachment);

                    entry.recycle();
                    entry = nextEntry;
                    
                } // for
            }
        } catch (NotesException e) {
            throw new ServicesPlatformException(e);
        } finally {
            NSFUtils.safeRecycle( view );
            if ( mcHelper != null ) {
                mcHelper.restore();
            }
        }

        // The list is complete before the view is recycled, so the returned iterator never touches
        // Notes objects.
        return attachments.iterator();
    }

    public int deleteExpiredAttachments(Timestamp pTimestamp) {
        throw new NotImplementedException();
    }

    public int markAttachmentsAsNotInUse(String pOrgId, String pAppId, String pFormUid, String pItemId) {

        sLog.debug("Enter markAttachmentsAsNotInUse: " + pAppId + ", " + pItemId);
        
        View view = null;
        ViewEntryCollection vc = null;
        MimeConvertHelper mcHelper = null;
        boolean success = false;
        try {
            Database database = DCRUDUtils.getDeployedDatabase(pAppId);
            mcHelper = MimeConvertHelper.getHelper( database.getParent(), false );
            view = database.getView( "(filesByParentUnid)" );
            if ( view != null ) {
                view.setAutoUpdate( false );
                try {
                    // A lookup failure is swallowed and leaves vc null, in which case no document
                    // changes but the method still logs success and returns 1.
                    vc = view.getAllEntriesByKey( pItemId, true );
                } catch ( NotesException e ) {
                    // Ignore
                }
            }
            if ( vc != null ) {
                for (ViewEntry entry = vc.getFirstEntry(); entry != null; ) {
                    // Fetch the next entry before the current one is recycled
                    
                    ViewEntry nextEntry = vc.getNextEntry();
                    Document document = entry.getDocument();

                    // Removing both items is what makes a document read back as not in use, since
                    // getAttachmentFromDoc derives InUse from ParentUnid alone; each document is
                    // saved on its own.
                    document.removeItem( "ParentUnid" );
                    document.removeItem( "FormUuid" );
                    document.save();

                    entry.recycle();
                    entry = nextEntry;
                } // for
            }

            success = true;
        
        } catch (NotesException e) {
            throw new ServicesPlatformException(e);
        } finally {
            if (sLog.isDebugEnabled()) {
                sLog.debug("Exit markAttachmentsAsNotInUse. " + 
                            ((success) ? "Success." : "Failure."));
            }
            NSFUtils.safeRecycle(vc);
            NSFUtils.safeRecycle(view);
            if ( mcHelper != null ) {
                mcHelper.restore();
            }
        }
        
        // Returns 1 whether zero or many attachments were released.
        return 1;
    }

    public int markAllAttachmentsAsNotInUse(String pOrgId, String pAppId) {
        throw new NotImplementedException();
    }

    public int markAttachmentAsInUse(String pOrgId, String pAttachmentId, String pAppId, String pFormUid, String pItemId, String pOldItemId) {
        sLog.debug("Enter markAttachmentAsInUse: " + pAppId + ", " + pAttachmentId + ", " + pItemId);
        Document document = null;
        Document mainDocument = null;
        MimeConvertHelper mcHelper = null;
        boolean success = false;
        
        Session elevatedSession = null;
        Database eDB = null;
        
        
        try {

            Database database = DCRUDUtils.getDeployedDatabase(pAppId);
            mcHelper = MimeConvertHelper.getHelper( database.getParent(), false );
                
            // A missing attachment document throws MissingAttachment.
            document = NSFUtils.safeGetDocByUnid(database, pAttachmentId);
            if ( document == null ) {
                throw new ServicesPlatformException(Messages.DAttachmentData_NON_CLF_MissingAttachment, 
                                                    new Object[] {pAttachmentId});
            }
            
            String attachmentParentUnidValue = NSFUtils.getDocItemString(document, "ParentUnid");
            // An attachment already owned by a different item is left untouched and 1 is returned.
            // One with no owner, or with the same owner compared ignoring case (ParentUnid "ABC"
            // with pItemId "abc"), proceeds. The early return still runs finally, which logs
            // "Failure." because success is still false.
            if (!StringUtils.isEmpty(attachmentParentUnidValue))
            {
            	if (!attachmentParentUnidValue.equalsIgnoreCase(pItemId))
            	{
            		return 1;
            	}
            }
            
            // If the current session cannot open the parent item, a second attempt opens the same
            // database file path through an elevated session.
            mainDocument = NSFUtils.safeGetDocByUnid(database, pItemId);

            String mainDocUnid = null;            
            if (mainDocument != null)
            	mainDocUnid = mainDocument.getUniversalID();
            
            if (org.apache.commons.lang.StringUtils.isEmpty(mainDocUnid))
            {
            	elevatedSession = NSFUtils.getElevatedSession();
            	if(elevatedSession != null)
            	{
             		eDB = elevatedSession.getDatabase( null, database.getFilePath(), false);
            		if(eDB != null)
            		{
            			mainDocument = NSFUtils.safeGetDocByUnid(eDB, pItemId);
            		}
            	}
            }

            // mainDocument is still null here when neither session found the item, and it is
            // passed on as is to the access-control copy.
            document.replaceItemValue("parentID", pItemId);
            //Copy authors, readers, and fullAccess names properties from the parent to the attachment
            DAppAccessUtils.copyAccessControlsFromMainToChildRecord(document, mainDocument);

            document.appendItemValue( "ParentUnid", pItemId );
            document.appendItemValue( "FormUuid", pFormUid );
            document.save();
            success = true;
            
        } catch (NotesException e) {
            throw new ServicesPlatformException(e);
        } finally {
            if (sLog.isDebugEnabled()) {

                sLog.debug("Exit markAttachmentAsInUse. " + 
                           ((success) ? "Success." : "Failure."));
            }
            // mainDocument, which may come from eDB, is recycled before eDB and the elevated
            // session that own it.
            NSFUtils.safeRecycle(document);
            NSFUtils.safeRecycle(mainDocument); 
            NSFUtils.safeRecycle(eDB);
            NSFUtils.safeRecycle(elevatedSession);
            
            if ( mcHelper != null ) {
                mcHelper.restore();
            }
        }

        return 1;
    }

    public String getUuidById(String pAttachmentId) {
        throw new NotImplementedException();
    }

    /**
     * Unlike getAttachmentByUuid, an unknown UUID returns null instead of throwing; only the view
     * entry's universal ID is read, with no document or MIME helper opened.
     */
    public String getIdByUuid(String pAppId, String pUid) {

        String id = null;
        View fileIndex = null;
        
        try {
            Database database = DCRUDUtils.getDeployedDatabase(pAppId);

            fileIndex = database.getView(  "(filesByUuid)"  );

            if ( fileIndex == null ) {
                throw new ServicesPlatformException(Messages.DAttachmentData_NON_CLF_MissingView, 
                        new Object[] {"(filesByUuid)"});
            }
            ViewEntry entry = fileIndex.getEntryByKey( pUid, true );
            if ( entry != null ) {
                id = entry.getUniversalID();
            }
            
        } catch ( NotesException e ) {
            throw new ServicesPlatformException( e );
            
        } finally {
            NSFUtils.safeRecycle( fileIndex );
        }
        return id;
    }
    
    private IAttachment getAttachmentById(String pOrgId, String pAppId, String pAttachmentId, boolean reduced) {
        
        sLog.debug("Enter getAttachmentById: " + pAppId + ", " + pAttachmentId + ", " + reduced);
        IAttachment attachment = null;
        Document document = null;
        MimeConvertHelper mcHelper = null;
        
        try {

            Database database = DCRUDUtils.getDeployedDatabase(pAppId);
            mcHelper = MimeConvertHelper.getHelper( database.getParent(), false );
            // The null check covers a null result, and any NotesException the lookup raises is
            // rewrapped by the catch below.
            document = database.getDocumentByUNID(pAttachmentId);
            if ( document == null ) {
                throw new ServicesPlatformException(Messages.DAttachmentData_NON_CLF_MissingAttachment, 
                        new Object[] {pAttachmentId});
            }

            attachment = getAttachmentFromDoc(pAppId, document, reduced);
            
        } catch (NotesException e) {
            throw new ServicesPlatformException(e);
        } finally {
            if (sLog.isDebugEnabled()) {
                if (attachment == null ) {
                    sLog.debug("Exit getAttachmentById. Attachment not found. ");
                } else {
                    sLog.debug("Exit getAttachmentById: " + attachment.getUuid());
                }
            }
            NSFUtils.safeRecycle(document);
            if ( mcHelper != null ) {
                mcHelper.restore();
            }
        }
        
        return attachment;
    }
    
    /**
     * 
     * <b>Note:</b> Decodes MIME conversion of filename for Notes.
     * <p>
     * @param pAppId
     * @param document
     * @param reduced
     * @return
     * @throws NotesException
     */
	private IAttachment getAttachmentFromDoc(String pAppId,
			Document document, boolean reduced) throws NotesException {
		IAttachment attachment = null;
		
		// FileName holds the form written by createAttachment; decodeText restores encoded words
		// and leaves plain names as they are.
		String attachmentUuid = NSFUtils.getDocItemString(document, "Uuid");
		String decodedFilename = NSFUtils.getDocItemString(document, "FileName");
        try {
        	decodedFilename = MimeUtility.decodeText( decodedFilename );
        	
        }catch (UnsupportedEncodingException e) {
			throw new ServicesPlatformException(
					Messages.DAttachmentData_CLFNI3050E_FailedToDecodeAttachmentFileName, 
					new Object[] {decodedFilename});
		}

		attachment = new DAttachment();

		// The creation time comes from the document's own creation date, not from any item.
		Timestamp ts = new Timestamp(NSFUtils.safeGetDocCreatedDate(document).getTime());
		attachment.setCreationTime(ts);
		// The application id is the caller's pAppId, not a value read from the document.
		attachment.setApplicationId(pAppId);

		attachment.setContentType(NSFUtils.getDocItemString(document, "ContentType"));
		attachment.setFileName(decodedFilename);
		attachment.setUuid( attachmentUuid );

		attachment.setId(document.getUniversalID());

		String parentUnid = NSFUtils.getDocItemString(document, "ParentUnid");
		// When ParentUnid is blank, InUse stays 0 and the item and form ids keep their null
		// defaults, so getFormId returns a space and getItemId returns null.
		if (StringUtils.isNotBlank(parentUnid)) {
		    attachment.setInUse((short) 1);
		    attachment.setItemId(parentUnid);
		    attachment.setFormId(NSFUtils.getDocItemString(document, "FormUuid"));
		}

		if (!reduced) {
		    // Drop system items from the in-memory document before reading the content
		    document.removeItem("$MIMETrack");
		    // None of the callers in this class save the document afterwards, so the stored note
		    // keeps these items.
		    document.removeItem("$Revisions");
		    document.removeItem("$UpdatedBy");

		    // The content is located by the attachment UUID, which createAttachment passed to
		    // addAttachment as the content id.
		    attachment.setContent(DCRUDUtils.readAttachmentByContentId(document, attachmentUuid));
		}
		return attachment;

	}

    public int updateAttachmentContentToEmptyByUuid(String pOrgId, String pUuid) {
        throw new NotImplementedException();
    }
}
