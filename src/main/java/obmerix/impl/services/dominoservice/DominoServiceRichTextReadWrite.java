/*
 * Converts edited HTML into a Domino rich text field stored as a multipart/related MIME item, and
 * reads such an item back as HTML whose links point at generated URLs. On write,
 * replaceRichTextField picks a path by item type, and each path ends in updateHTMLContent, which
 * rewrites image and anchor links to cid: references and imports or creates the child entities
 * they need. Every helper adds content ids, element ids and file names to one shared list, and
 * removeUnreferencedChildEntities runs last to blank children missing from it. The HTML text is
 * written after that, and closeMIMEEntities commits the item.
 */
package obmerix.impl.services.dominoservice;

import com.ibm.form.nitro.common.web.WebEncoding;
import com.ibm.form.nitro.datastore.model.IAttachment;
import com.ibm.form.nitro.datastore.model.IDataStoreFactory;
import com.ibm.form.nitro.service.model.impl.RootModelImpl;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.Activator;
import obmerix.DFileIconSelector;
import obmerix.impl.services.DominoMimeChildRef;
import obmerix.util.NSFUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.EmbeddedObject;
import lotus.domino.HTMLReference;
import lotus.domino.Item;
import lotus.domino.MIMEEntity;
import lotus.domino.MIMEHeader;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;
import lotus.domino.Session;
import lotus.domino.Stream;
import lotus.domino.View;

import org.apache.commons.lang.StringUtils;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Every member is static and the class keeps no per-call state beyond the logger and constants, so
 * each call works only on the Document, item and MIME entities it is given.
 */
public class DominoServiceRichTextReadWrite {

	private static Log sLog = LogFactory.getLog(DominoServiceRichTextReadWrite.class);

	/**
	 * Name of the header that records where a MIME child came from: a bare element id for images
	 * imported from the field being converted, or "unid.field.element" for assets imported from
	 * other documents. truncateDereferencedMimeEntity keeps this header, and
	 * getMimeChildByOriginalNativeRefId lookups depend on it.
	 */
	public static final String nativeRefHeaderName = "nitro-nativeRefId";

	/**
	 * Image path that updateHTMLContent looks for in img src values. Only the part after the last
	 * slash is used as an attachment name when searching for an existing icon entity.
	 */
	private final static String temporaryImageIconRef = "/icons/medoc.gif";
	/**
	 * Body for the icon entity that createDefaultIconMimeEntity builds. Its bytes go into the
	 * entity unchanged, declared as base64-encoded content.
	 */
	private final static String tempImageIconBase64 = "R0lGODlhGQAgALICAMzMzJmZmf///wAAAJmZzDNmmf///wAAACH5BAEAAAYALAAAAAAZACAAAAOpCLHc/sCYIKq9GIMhaf7ZBihgaYmkWaIUARREIcMmewoAXrzrMHq5oKCgA9kqQl4x5EshccMTUdP0QINTZBZZvQi3S+7vhg1lj95oiCB2JguDuFzetpIJ+Dx+UNdcXYAABHw4XX5JV1NoUFeNOYqGNYl9aY2NkGMqT0qLlTkXbIWZmmWiTppPpnYqOaGdpJSoVD8jtba3uCgbc7y9vSMSucK5EgbDx8AGCQAh/h9PcHRpbWl6ZWQgYnkgVWxlYWQgU21hcnRTYXZlciEAADs=";

	/**
	 * Renders the rich text copy to HTML so Domino produces one reference per embedded element.
	 * For each reference with command id 5 and a new element id, the image is extracted to a
	 * temporary file and copied into a fresh child entity. The child gets a new Content-ID and the
	 * element id in the native reference header. The returned map is keyed by element id, and
	 * replaceNativeNotesRichTextField passes it to updateHTMLContent as the pre-change map.
	 */
	private static Map<String, DominoMimeChildRef> importNotesRichTextInlineImageEntities(RichTextItem pRtCopy, MIMEEntity pParentEntity) {

		// Keys are element ids, so each embedded image yields at most one child even when the HTML
		// refers to it several times.
		Map<String, DominoMimeChildRef> inLineImages = new HashMap<String, DominoMimeChildRef>();

		// A privileged session is used here only to create the stream that feeds the new entity.
		// The finally block recycles it.
		Session elevatedSession = null;
		Stream stream = null;
		InputStream fIn = null;
		String tempPathName = null;

		try {

			// Use a privileged session, not the regular session 
			// that is created by the Nitro Domino service.
			elevatedSession = NSFUtils.getElevatedSession();

			Vector<HTMLReference> contentHTMLReferences = new Vector<HTMLReference>();
			// convertToHTML must run first to produce the references. The vector is then replaced
			// by the list read back with getHTMLReferences, so the vector passed in is not the one
			// iterated.
			pRtCopy.convertToHTML(contentHTMLReferences);
			contentHTMLReferences = pRtCopy.getHTMLReferences();

			Iterator<HTMLReference> i = contentHTMLReferences.iterator();
			while(i.hasNext()) {
				HTMLReference htmlRef = i.next();
				String htmlRefFileName = htmlRef.getFileName();
				String htmlRefURL =  htmlRef.getURL();
				int htmlRefCommandType = htmlRef.getCommandID();

				URI refURI = new URI(htmlRefURL);

				// The fieldElemFormat query value matters only when the reference has no file
				// name. It then stands in for a file extension when picking the MIME type.
				String elemFormat = DMIMEUtils.getURIQueryParamValue(refURI, "fieldElemFormat");
				// An empty element id means the URL does not point into this field, and the
				// reference is skipped.
				String elementId = DMIMEUtils.extractElementIdFromNativeRichTextURI(refURI, pRtCopy.getName());
				if(StringUtils.isNotEmpty(elementId)) {
					// Duplicate element ids are skipped. The first reference for an element
					// decides its file name and MIME type.
					if (!inLineImages.containsKey(elementId)) {
						if(htmlRefCommandType == 5) {
							if(StringUtils.isNotEmpty(htmlRefURL)) {
								String mtype = null;
								// MIME type precedence is file name, then format, then
								// octet-stream. For example, no file name and a format of "png"
								// gives a lookup of "XXX.png", so only the extension part of the
								// dummy name counts.
								if(StringUtils.isNotEmpty(htmlRefFileName)) {
									mtype = Activator.sMimeTypeRegistry.lookupMimeType(htmlRefFileName != null ? htmlRefFileName.toLowerCase() : null);
								}
								else if(StringUtils.isNotEmpty(elemFormat)) {
									mtype = Activator.sMimeTypeRegistry.lookupMimeType("XXX." + elemFormat);
								}
								else {
									mtype = "application/octet-stream";
								}				

								// Takes the text after the last dot: "chart.v2.png" gives "png". A
								// name without a dot gives an empty extension, and the temp file
								// is created without one.
								String extension = "";
								if(StringUtils.isNotEmpty(htmlRefFileName) && htmlRefFileName.contains(".")) {
									extension = htmlRefFileName.substring(htmlRefFileName.lastIndexOf(".") + 1);
								}

								// tempFileName keeps only the segment after the last
								// File.separator. That bare name becomes the file name stored in
								// the DominoMimeChildRef.
								tempPathName = DMIMEUtils.getUnusedTempFileName(extension);					
								String tempFileName = tempPathName.substring(tempPathName.lastIndexOf(File.separator) + 1);
								// extractFile writes the image bytes to the temp path, which the
								// FileInputStream below then reads.
								htmlRef.extractFile(tempPathName);

								File file = new File(tempPathName);
								fIn = new FileInputStream(file);

								MIMEEntity newChildEntity = pParentEntity.createChildEntity();

								// A fresh Content-ID lets updateHTMLContent rewrite links to
								// "cid:" plus the stripped id.
								String contentId = DMIMEUtils.generateMIMEcontentId();
								MIMEHeader contentIdHeader = newChildEntity.createHeader("Content-ID");
								contentIdHeader.setHeaderVal(contentId);
								NSFUtils.safeRecycle(contentIdHeader);

								// Stores the element id so later writes can find this child by its
								// original native reference, even after the source rich text item
								// is gone.
								MIMEHeader refIdHeader = newChildEntity.createHeader(nativeRefHeaderName);
								refIdHeader.setHeaderVal(elementId);
								NSFUtils.safeRecycle(refIdHeader);

								stream = elevatedSession.createStream();
								stream.setContents(fIn);
								// Identity binary encoding stores the file bytes unencoded.
								newChildEntity.setContentFromBytes(stream, mtype, MIMEEntity.ENC_IDENTITY_BINARY);

								// Marked inline and keyed by element id. updateInLineRTrefs looks
								// links up by the same key.
								DominoMimeChildRef imf = new DominoMimeChildRef(contentId, tempFileName, newChildEntity, true, elementId);
								inLineImages.put(elementId,imf);
								// Each stream is closed and each temp file deleted inside the
								// loop. tempPathName holds only the latest path, so the finally
								// block can remove only the last file if an exception left it
								// behind.
								stream.close();
								fIn.close();

								file.delete();
							}
						}
					}
				}
			}
		} 
		catch (NotesException | IOException | URISyntaxException ex) {
			// Notes, I/O and URI errors are all wrapped in ServicesPlatformException, so callers
			// catch one type.
			throw new ServicesPlatformException(ex);
		} 
		finally {
			// Runs on success and failure alike, so the stream, the privileged session and the
			// last temp file are released even when an image fails midway.
			NSFUtils.safeRecycle(stream);				
			// recycle elevatedSession and not session
			NSFUtils.safeRecycle(elevatedSession);
			if (StringUtils.isNotEmpty(tempPathName)) {
				File file = new File(tempPathName);
				if (file.exists()) {
					file.delete();
				}		
			}
		}

		return inLineImages;
	}

	/**
	 * Builds the HTML list of attachments that the body text does not reference. Each row becomes
	 * an element from createAttachmentElementHMTL, linked by child number, for example "3" or
	 * "2.1". Rows come from a HashMap, so their order follows hash iteration, not the order of the
	 * children. With no rows the result is an empty string, and no wrapper div is produced.
	 */
	private static String createAttachmentDisplayTable (MIMEEntity pParentMIMEEntity, List<String> pInLineReferencedContentIds, Document pDoc, String pFieldName) {

		String attachmentTable = "";
		Map<String, String> rows = getAttachmentDisplayTableRows(pParentMIMEEntity, pInLineReferencedContentIds, pDoc, pFieldName);

		if ((rows != null) && (!rows.isEmpty())) {
			Iterator<String> i = rows.keySet().iterator();
			while (i.hasNext()) {
				String childNo = i.next();				
				String fileName = rows.get(childNo);
				// The child number is turned into a URL for that MIME child of this field.
				// readMIMEcontentWithFixedLinkReferences also calls generateMimeRefByChildNumURL,
				// with its last argument set to true.
				String refURL = DMIMEUtils.generateMimeRefByChildNumURL(pParentMIMEEntity, pDoc, pFieldName, childNo, true, false);

				attachmentTable += createAttachmentElementHMTL(refURL, fileName);
			}
		}

		if (StringUtils.isNotEmpty(attachmentTable)) {
			// The wrapper attribute lets updateHTMLContent find the block again when the HTML is
			// saved, and give it an icon entity.
			attachmentTable = "<div data-nitro-dynamicAttachmentsWrapper='1'>" + attachmentTable + "</div>";
		}
		return attachmentTable;
	}

	
	/**
	 * Appends a child holding an icon, marked with the "Volt-Generic-Icon" header and an inline
	 * Content-Disposition, and returns its new Content-ID. The string's bytes are stored as-is,
	 * declared base64-encoded. The child is recycled in the finally block, so callers get only the
	 * id and must find the entity by it.
	 */
	private static String createDefaultIconMimeEntity(MIMEEntity pMe, String pIconBase64) {

		String contentId = null;
		Stream oStream = null;
		MIMEEntity child = null;

		try {
			InputStream iStream = new ByteArrayInputStream(pIconBase64.getBytes());
			oStream = NSFUtils.getSession(true).createStream();
			child = pMe.createChildEntity();

			// Here substring(n) keeps the slash: lastIndexOf("/") in "/icons/medoc.gif" is 6, so
			// fileName becomes "/medoc.gif". That value drives both the MIME type lookup and the
			// disposition file name.
			int n = temporaryImageIconRef.lastIndexOf("/");
			String fileName = temporaryImageIconRef;
			if (n> 0) {
				fileName = temporaryImageIconRef.substring(n);
			}
			String mtype = Activator.sMimeTypeRegistry.lookupMimeType(fileName != null ? fileName.toLowerCase() : null);

			contentId = DMIMEUtils.generateMIMEcontentId();
			MIMEHeader contentIdHeader = child.createHeader("Content-ID");
			contentIdHeader.setHeaderVal(contentId);
			NSFUtils.safeRecycle(contentIdHeader);
			
			// Marks the entity as a generated icon. The value "1" is the only one ever written
			// here.
			MIMEHeader genericLabelHeader = child.createHeader("Volt-Generic-Icon");
			genericLabelHeader.setHeaderVal("1");
			NSFUtils.safeRecycle(genericLabelHeader);
			
			MIMEHeader disposition = child.createHeader("Content-Disposition");
			// The file name goes into the header after conversion with convertTo_UTF8_MIMEHeader,
			// so non-ASCII names fit a MIME header.
			String mimeHeaderEncodedFileName = DMIMEUtils.convertTo_UTF8_MIMEHeader(fileName);
			disposition.setHeaderValAndParams("inline; filename=\"" + mimeHeaderEncodedFileName + "\"");
			NSFUtils.safeRecycle(disposition);

			oStream.setContents(iStream);
			child.setContentFromBytes(oStream, mtype, MIMEEntity.ENC_BASE64);

			oStream.close();
			iStream.close();
		}
		catch (NotesException | IOException ex) {
			throw new ServicesPlatformException(ex);
		} 
		finally {
			NSFUtils.safeRecycle(oStream);
			NSFUtils.safeRecycle(child);
		}
		return contentId;
	}
	
	/**
	 * Numbers the current children by position and recursion depth, before any change is made.
	 * This must run before updateHTMLContent, because that method adds and removes children, and
	 * links read earlier carry these positional numbers. The map holds live entities, which are
	 * not recycled here, so the caller must pass it to recyclePreservedObjectMap when done.
	 */
	private static Map<String, DominoMimeChildRef> createPreChangeImageOrderMap(MIMEEntity pParentEntity) {
		
		Map<String, DominoMimeChildRef> mimeChildMap = new HashMap<String, DominoMimeChildRef>();
		
		try {
			
			// Direct children only, walked by getNextSibling. Deeper levels come from the
			// recursive call below.
			MIMEEntity child = pParentEntity.getFirstChildEntity();
			int counter = 0;
			while (child != null) {
				counter ++;
				String ct = child.getContentType();
				String cdn = DMIMEUtils.getHeaderValByName(child, "Content-Disposition");
				String cid = DMIMEUtils.getHeaderValByName(child, "Content-Id");
				String fileName = DMIMEUtils.extractFileNameFromContentDisposition(cdn);
				// Position-based key: the third child of this parent is "M3". Keys depend on
				// order, so any reordering of children changes them.
				String elementId =  "M" + counter;
				
				// Children without a Content-ID get one written into them now. This changes the
				// entity, and every later lookup can then rely on a content id.
				if (StringUtils.isEmpty(cid)) {
					cid = DMIMEUtils.generateMIMEcontentId();
					MIMEHeader contentIdHeader = child.createHeader("Content-ID");
					contentIdHeader.setHeaderVal(cid);
					NSFUtils.safeRecycle(contentIdHeader);	
				}
				
				// Check for inline image
				Boolean isInline = false;
				// An image counts as inline when its content type contains "image" and it has no
				// Content-Disposition or one containing "inline". An image with "attachment"
				// disposition is not inline.
				if (StringUtils.isNotEmpty(ct) && (ct.toLowerCase().contains("image"))) {
					if ((StringUtils.isEmpty(cdn) || (cdn.toLowerCase().contains("inline")))) {
						isInline = true;
					}
				}
				
				// create DominoMimeChildRef object and add it to the child map
				DominoMimeChildRef imf = new DominoMimeChildRef(cid, fileName, child, isInline, elementId);
				mimeChildMap.put(elementId, imf);
				
				// Look for first child - this might be a message body and/or grand child
				MIMEEntity gChild = child.getFirstChildEntity();
				if (gChild != null) {
					// Grandchild keys are re-rooted under this child: key "M1" from the recursion
					// becomes "M2.1" under child "M2", and "M1.3" becomes "M2.1.3". The ref's
					// element id is updated to match.
					Map<String, DominoMimeChildRef> mimeGChildMap = createPreChangeImageOrderMap(child);
					if ((mimeGChildMap != null) && (!mimeGChildMap.isEmpty())) {
						Iterator<String> gI = mimeGChildMap.keySet().iterator();
						while (gI.hasNext()) {
							String gKey = gI.next();
							String gElementId = elementId + "." + gKey.substring(1);
							DominoMimeChildRef gImf = mimeGChildMap.get(gKey);
							gImf.setElementId(gElementId);
							mimeChildMap.put(gElementId, gImf);
						}
					}					
				}
				
				child = child.getNextSibling();
			}
			
			return mimeChildMap;
		}
		catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} 
	}
	
	/**
	 * Walks the children recursively and collects only those whose Content-Disposition contains
	 * "attachment". Such a child also needs a non-empty Content-Type and a file name. A child is
	 * dropped when its Content-Id or its file name appears in the referenced list. Keys are child
	 * numbers, with nested ones joined by dots, for example "2.1"; values are file names. Each
	 * child is recycled after its next sibling has been fetched.
	 */
	private static Map<String, String> getAttachmentDisplayTableRows (MIMEEntity pParentMIMEEntity, List<String> pInLineReferencedContentIds, Document pDoc, String pFieldName) {
		Map<String, String> rows = new HashMap<String, String> ();
		MIMEEntity child = null;
		MIMEEntity nextSib = null;
		
		try {
			int counter = 0;
			
			child = pParentMIMEEntity.getFirstChildEntity();
			while (child != null) {
				counter ++;
				String cdn = DMIMEUtils.getHeaderValByName(child, "Content-Disposition");
				String ct = DMIMEUtils.getHeaderValByName(child, "Content-Type");
				String cid = DMIMEUtils.getHeaderValByName(child, "Content-Id");
				
				// checking for attachment to add to attachment table
				if ((StringUtils.isNotEmpty(cdn)) && (StringUtils.isNotEmpty(ct))) { 
					if (cdn.toLowerCase().contains("attachment")) {
						String fileName = DMIMEUtils.extractFileNameFromContentDisposition(cdn);
						if (StringUtils.isNotEmpty(fileName)) {
							// we don't add rows for in-line image assets.
							boolean doTableRow = true;
							// Both checks are needed because the list holds a mix of content ids
							// and file names, depending on how each link was resolved.
							if (StringUtils.isNotEmpty(cid)) {
								if (pInLineReferencedContentIds.contains(cid)) {
									doTableRow = false;			
								}
							}
							if (StringUtils.isNotEmpty(fileName)) {
								if (pInLineReferencedContentIds.contains(fileName)) {
									doTableRow = false;	
								}
							}
							if (doTableRow) {
								String childNo = String.valueOf(counter);
								rows.put(childNo, fileName);
							}							
						}
					}
				}
				
				// Look for first child and grand child

				MIMEEntity gChild = child.getFirstChildEntity();
				if (gChild != null) {
					Map<String, String> childRows = getAttachmentDisplayTableRows(child, pInLineReferencedContentIds, pDoc, pFieldName);
					if ((childRows!= null) && (!childRows.isEmpty())) {
						Iterator<String> cI = childRows.keySet().iterator();
						while (cI.hasNext()) {
							String cKey = cI.next();
							// Prefixes the nested number with this child's position: row "1"
							// inside child 2 becomes "2.1".
							String cNewKey = String.valueOf(counter) + "." + cKey;
							String cFileName = childRows.get(cKey);
							rows.put(cNewKey, cFileName);
						}
					}
					NSFUtils.safeRecycle(gChild);
				}
				
				// The next sibling is fetched before recycling, because a recycled entity can no
				// longer be navigated.
				nextSib = child.getNextSibling();
				NSFUtils.safeRecycle(child);
				child = nextSib;
			}
		
			return rows;
		}
		catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} 
	}

	/**
	 * Finds anchors and images whose link path contains "/<doc unid>/<field>/M", the form of URL
	 * that points at a MIME child by number. For each one, it records the child's content id, or
	 * its file name when there is no content id. The result lets createAttachmentDisplayTable
	 * leave out attachments the body already shows.
	 */
	private static List<String> getInlineMimeReferences(MIMEEntity pMe, org.jsoup.nodes.Document pHtmlDoc, Document pDoc, String pFieldName) {
		List<String> inLineReferencedContentIds = new ArrayList<String>();
		try {
			// The selector matches any document; the case-insensitive UNID check below narrows the
			// result to this document.
			String selectString = "a[href*=/" + pFieldName + "/M],img[src*=/" + pFieldName + "/M]";
			String MIMECheckString = ("/" + pDoc.getUniversalID() + "/" + pFieldName + "/M").toLowerCase();
			
			Elements links = pHtmlDoc.select(selectString);
			for (Iterator<Element> linksIterator = links.iterator(); linksIterator.hasNext();) {
				Element link = linksIterator.next();
				String refAttrName = DMIMEUtils.getHtmlElementRefAttributeName(link);
				String linkURIString = link.attr(refAttrName);
				URI linkURI = new URI(linkURIString);
				String URIPath = linkURI.getPath();
				refAttrName = DMIMEUtils.getHtmlElementRefAttributeName(link);
				

				if (URIPath.toLowerCase().contains(MIMECheckString.toLowerCase())) {

					// Get the child reference number from URI
					
					int n = URIPath.toLowerCase().indexOf(MIMECheckString) + MIMECheckString.length() - 1;
					String elementId = URIPath.substring(n);
					
					String contentId = DMIMEUtils.getMimeCIDbyChildRefernce(pMe, elementId, false);
					if (StringUtils.isNotEmpty(contentId)) {
						inLineReferencedContentIds.add(contentId);	
						// A content id is enough. The file name lookup runs only when the child
						// has none.
						continue;
					}
					
					//if we could not get by reference Id, lets try by file name
					String fileName = DMIMEUtils.getMimeAttachmentNamebyChildNum (pMe, elementId, false);
					if (StringUtils.isNotEmpty(fileName)) {
						inLineReferencedContentIds.add(fileName);
					}					
				}
			}

			return inLineReferencedContentIds;
	
		}
		
		catch (NotesException | URISyntaxException ex) {
			throw new ServicesPlatformException(ex);
		} 
	}	
	
	/**
	 * 
	 * @param pAppId  -  The appId from the service provider 
	 * @param pURI    -  URI from the link
	 * @param pParentMIME
	 * @return
	 */
	private static String importAttachmentFromVoltApp(String pAppId, URI pURI, MIMEEntity pParentMIME) {
		
		String appId = pAppId;
		String contentId = null;
		Stream oStream = null;
		IAttachment attachment = null;
		MIMEEntity newChildEntity = null;
		
		try {
			
			// If the path doesn't contain the given appID, take the appID from the 'volt-apps' part of the path
			
			IDataStoreFactory dsFactory = RootModelImpl.sDataStoreFactory;
			
			if (!pURI.getPath().toLowerCase().contains(pAppId.toLowerCase())) {
				String newAppId = DMIMEUtils.extractVoltAppId(pURI);
				if (StringUtils.isNotEmpty(newAppId)) {
					appId = newAppId;
				}
				else {
					return null;
				}
			}
			
			String attachmentId = DMIMEUtils.getURIQueryParamValue(pURI, "dbid");
			if (StringUtils.isNotEmpty(attachmentId)) {
				attachment = dsFactory.getAttachmentData().getAttachmentById(null, appId, attachmentId);
			}
			// The UUID path is tried only when there is no dbid or the dbid lookup found nothing.
			if (attachment == null) {
				String attachmentUUID = DMIMEUtils.extractVoltAttachmentUUID(pURI);
				if (StringUtils.isNotEmpty(attachmentUUID)) {
					attachment = dsFactory.getAttachmentData().getAttachmentByUuid(null, appId, attachmentUUID);
				}				
			}
			
			if (attachment != null) {
				newChildEntity = pParentMIME.createChildEntity();
				contentId = DMIMEUtils.generateMIMEcontentId();
				MIMEHeader contentIdHeader = newChildEntity.createHeader("Content-ID");
				contentIdHeader.setHeaderVal(contentId);
				NSFUtils.safeRecycle(contentIdHeader);

				MIMEHeader dispoHeader = newChildEntity.createHeader("Content-Disposition");
				String mimeEncodedFileName = DMIMEUtils.convertTo_UTF8_MIMEHeader(attachment.getFileName()); 
				// Stored as inline, unlike attachments moved from native rich text, which get
				// "attachment".
				dispoHeader.setHeaderVal("inline; filename=\"" + mimeEncodedFileName + "\"");
				NSFUtils.safeRecycle(dispoHeader);

				InputStream iStream = new ByteArrayInputStream(attachment.getContent());
				oStream = NSFUtils.getSession(true).createStream();
				oStream.setContents(iStream);

				String mtype = attachment.getContentType();
				// The MIME type comes from the stored attachment, not from the registry lookup
				// used elsewhere.
				newChildEntity.setContentFromBytes(oStream, mtype, MIMEEntity.ENC_IDENTITY_BINARY);
			}
		}

		catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} 
		finally {
			NSFUtils.safeRecycle(oStream);
			// The new child is recycled. Callers identify it only by the returned content id.
			NSFUtils.safeRecycle(newChildEntity);
		}
		
		return contentId;
	}
	
	/**
	 * Moves one embedded file attachment into a new child with "attachment" disposition and a new
	 * Content-ID. It records the child in pPreservedObjects under both the raw file name and the
	 * encoded file name, so lookups by either form reach the same ref. The child stays live,
	 * because the map owns it until recyclePreservedObjectMap. replaceNativeNotesRichTextField
	 * calls this only for EMBED_ATTACHMENT objects.
	 */
	private static MIMEEntity moveRichAttachmentToMimeEntity(EmbeddedObject pObject, MIMEEntity pParentEntity, Map<String, DominoMimeChildRef> pPreservedObjects) {
	
		Stream oStream = null;
		MIMEEntity child = null;
		
		try {
			InputStream iStream = pObject.getInputStream();
			oStream = NSFUtils.getSession(true).createStream();      
			child = pParentEntity.createChildEntity();
			
			if ((pObject.getType() == EmbeddedObject.EMBED_ATTACHMENT)) {
				String fileName = pObject.getName();
				String fileNameMimeb64 = DMIMEUtils.convertTo_UTF8_MIMEHeader(fileName);
	
				String mtype = Activator.sMimeTypeRegistry.lookupMimeType(fileName != null ? fileName.toLowerCase() : null);
	
				String contentId = DMIMEUtils.generateMIMEcontentId();
				MIMEHeader contentIdHeader = child.createHeader("Content-ID");
				contentIdHeader.setHeaderVal(contentId);
				NSFUtils.safeRecycle(contentIdHeader);
				
				MIMEHeader disposition = child.createHeader("Content-Disposition");
				// Disposition value and filename parameter are set separately. The name is the
				// encoded form, wrapped in quotes.
				disposition.addValText("attachment");           
				disposition.setParamVal("filename", "\"" + fileNameMimeb64 + "\"");   
				NSFUtils.safeRecycle(disposition);
				
				oStream.setContents(iStream);
				child.setContentFromBytes(oStream, mtype, MIMEEntity.ENC_IDENTITY_BINARY);
				
				oStream.close();
				iStream.close();
								
				// Marked not inline, with the file name as its element id.
				DominoMimeChildRef imf = new DominoMimeChildRef(contentId, pObject.getName(), child, false, fileName);
				pPreservedObjects.put(fileName, imf);
				pPreservedObjects.put(fileNameMimeb64, imf);
			}
		}
		catch (NotesException | IOException ex) {
			throw new ServicesPlatformException(ex);
		} 
		finally {
			NSFUtils.safeRecycle(oStream);
		}
		return child;
	}

	/**
	 * Gets the raw content of the MIME entity with all links fixed to point to Nitro dynamic attachments
	 * 
	 * @param pParentMIMEEntity
	 * @param pDoc
	 * @param pFieldName
	 * @return
	 */
	public static String readMIMEcontentWithFixedLinkReferences(MIMEEntity pParentMIMEEntity, Document pDoc, String pFieldName) {

		String returnContent = null;
		MIMEEntity contentMime = null;

		try {
			contentMime = DMIMEUtils.getFirstTextChildEntity(pParentMIMEEntity, true);
			if (contentMime == null) {
				return null;
			}
			String content = contentMime.getContentAsText();
			returnContent = content;

			org.jsoup.nodes.Document htmlDoc = DMIMEUtils.safeParseHtmlBodyFragment(content);
			if (htmlDoc == null) {
				return content;
			}

			List<String> inLineReferencedContentIds = new ArrayList<String>();
			String selectString;
			Elements links;
			
			// eliminate generic icon image elements
			selectString = "*[isVoltTempIcon*=1]";
			links = htmlDoc.select(selectString);
			links.remove();

			// look for inbound image and anchor tag references that reference in-line images or attachments on the domino doc and use the encoded ref as a link
			selectString = "a[href*=cid:],img[src*=cid:]";
			links = htmlDoc.select(selectString);
			for (Iterator<Element> linksIterator = links.iterator(); linksIterator.hasNext();) {

				Element link = linksIterator.next();

				String refAttrName = DMIMEUtils.getHtmlElementRefAttributeName(link);
				String linkURIString = link.attr(refAttrName);

				if (StringUtils.isNotEmpty(linkURIString)) {

					// get the content id and if it is a domino reference, substitute the encoded content Id of the relevant attachment
					// or the reference containing field for a nitro attachment ref.
					String contentId = "<" + linkURIString.substring(4) + ">";    
					inLineReferencedContentIds.add(contentId);  //add to the list that we'll use later to prevent duplicates
					// Content id to child number, then child number to URL. The link ends up
					// pointing at the child's position, not its content id.
					String childNumber = DMIMEUtils.getMimeChildNumByContentId(pParentMIMEEntity, contentId, true);	
					
					String newRef = DMIMEUtils.generateMimeRefByChildNumURL(pParentMIMEEntity, pDoc, pFieldName, childNumber, true, true);
					
					link.attr(refAttrName, newRef);
				}
			}

			// look for inbound image and anchor tag references that reference in-line mime children and add a reference 
			List<String> inLineRefs = getInlineMimeReferences(pParentMIMEEntity, htmlDoc, pDoc, pFieldName);
			// Links already in "/unid/field/M" form were not touched above. They are added here so
			// their attachments are not also listed in the table.
			if ((inLineRefs != null) && (inLineRefs.size() > 0)) {
				inLineReferencedContentIds.addAll(inLineRefs);
			}
			
			
			// add attachment table to the body of the HTML text
			String attachmentTable = createAttachmentDisplayTable (pParentMIMEEntity, inLineReferencedContentIds, pDoc, pFieldName);
			
			links = htmlDoc.select("body");
			// get the relevant body of the HTML document
			if (!links.isEmpty()) {
				if (StringUtils.isNotEmpty(attachmentTable)) {
					links.get(0).append(attachmentTable);
				}
				returnContent = links.get(0).html();
			}
			else {
				returnContent = htmlDoc.toString();
				if (StringUtils.isNotEmpty(attachmentTable)) {
					returnContent += attachmentTable;
				}
			}
			
			return returnContent;
		}
		catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} 
		finally {
			NSFUtils.safeRecycle(contentMime);
		}
	}

	/**
	 * Blanks each child whose Content-ID is not in pReferencedEntities, or whose disposition file
	 * name is not in it when the child has no Content-ID. Only children that are attachments or
	 * have a non-text type qualify, and multipart containers never do. getNextEntity walks the
	 * whole tree depth-first, not just direct children. Removals wait until after the walk, so the
	 * walk still moves through entities that have not yet been changed.
	 */
	private static void removeUnreferencedChildEntities(MIMEEntity pMIMEparent, List<String> pReferencedEntities) {

		MIMEEntity child;
		List<MIMEEntity> entitiesToRemove = new ArrayList<MIMEEntity>();
		
		try {
			child = pMIMEparent.getFirstChildEntity();
			while (child != null) {
				boolean delayRecycle = true;

				String entityContentType = child.getContentType();
				String cdn = DMIMEUtils.getHeaderValByName(child, "Content-Disposition");

				// attachments and non-text entities are removal candidates, multipart entities never are
				if (((StringUtils.isNotEmpty(cdn) && cdn.toLowerCase().contains("attachment")) || !entityContentType.startsWith("text"))
						&& !entityContentType.startsWith("multi")) {

					// Need to check for both inline references and attachments in the RT field
					String contentId = DMIMEUtils.getHeaderValByName(child, "CONTENT-ID");
					// Only qualifying children that stay are recycled during the walk. Those
					// queued for removal are recycled after truncation, and children that do not
					// qualify are left unrecycled.
					delayRecycle = false;  // we are going to remove the entity unless it is referenced or otherwise excluded by a check later
					String fileName = null;
					// The file name is a fallback used only when there is no Content-ID. A child
					// with neither stays.
					if (StringUtils.isEmpty(contentId)) {
						if (StringUtils.isNotEmpty(cdn)) {
							fileName = DMIMEUtils.extractFileNameFromContentDisposition(cdn);
						}
					}

					if (StringUtils.isNotEmpty(contentId)) {
						if (!pReferencedEntities.contains(contentId)) {
							delayRecycle = true;
							entitiesToRemove.add(child);
						}
					} 
					else if (StringUtils.isNotEmpty(fileName)) {
						if (!pReferencedEntities.contains(fileName)) {
							delayRecycle = true;
							entitiesToRemove.add(child);
						}
					}				
				}

				MIMEEntity nextChild = child.getNextEntity();
				if(!delayRecycle)
					NSFUtils.safeRecycle(child);

				child = nextChild;
			}
			
			// Truncate the orphaned entities and break the content link
			Iterator<MIMEEntity> i = entitiesToRemove.iterator();
			while (i.hasNext()) {
				MIMEEntity orphanEntity = i.next();
				truncateDereferencedMimeEntity(orphanEntity);
				NSFUtils.safeRecycle(orphanEntity);
			}
		}
		catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} 
	}

	/**
	 * Truncate the contents of the MIME entity and leave some headers intact to preserved
	 * inline image object reference keys that will allow for reversion of the document
	 *
	 * @param pDereferencedEntity
	 * @throws ServicesPlatformException
	 */
	private static void truncateDereferencedMimeEntity(MIMEEntity pDereferencedEntity) {

		// Truncate the assets and leave the headers intact.  (Erase the content)
		// We save the headers in order to preserve inline image object reference keys that will allow for reversion of the document
		Vector<MIMEHeader> headers = null;
		Stream oStream = null;
		
		try {
			String nullStream = "";
			InputStream iStream = new ByteArrayInputStream(nullStream.getBytes());
			oStream = NSFUtils.getSession(true).createStream();
			oStream.setContents(iStream);
			
			// Content is replaced before headers are removed. setContentFromBytes writes the
			// content type, and the header loop runs afterwards.
			pDereferencedEntity.setContentFromBytes(oStream, "application/none", MIMEEntity.ENC_NONE);
			
			oStream.close();
			iStream.close();

			headers = pDereferencedEntity.getHeaderObjects();
			if (headers != null) {
				Iterator<MIMEHeader> i = headers.iterator();
				while (i.hasNext()) {
					MIMEHeader h = i.next();
					// don't remove the mandatory Content-Id header or our new reference key
					if (!(h.getHeaderName().equalsIgnoreCase("content-id"))) {
						if (!(h.getHeaderName().equalsIgnoreCase(DominoServiceRichTextReadWrite.nativeRefHeaderName))) {
							h.remove();
							NSFUtils.safeRecycle(h);
						}							
					}
				}
			}	
		}
		catch (Exception ex) {
			throw new ServicesPlatformException(ex);
		} 
		finally {
			NSFUtils.safeRecycle(oStream);
		}
	}

	/**
	 * Rewrites an existing MIME field in place. The pre-change numbering is taken first; the HTML
	 * is fixed against it and written to the first text child, then closeMIMEEntities(true) saves
	 * the item. The preserved entities are recycled before the MIME entities are closed.
	 */
	private static void replaceMIMERichTextField(String pServiceId, Document pDoc, String pItemName, String pNewContent) {

		Stream stream = null;
		MIMEEntity child = null;
		MIMEEntity parentMIMEEntity = null;
		
		try {
			parentMIMEEntity = pDoc.getMIMEEntity(pItemName);
			// Must be found before updateHTMLContent adds children, so the HTML goes back into the
			// original body part.
			child = DMIMEUtils.getFirstTextChildEntity(parentMIMEEntity, false);
			
			Map<String, DominoMimeChildRef> mimeChildMap = createPreChangeImageOrderMap(parentMIMEEntity);
			
			String appId = DMIMEUtils.extractVoltAppUIDFromServiceDescriptionId(pServiceId);

			String fixedContent = updateHTMLContent(appId, parentMIMEEntity, pNewContent, mimeChildMap, pServiceId, pDoc.getUniversalID(), pItemName, pDoc);
			stream = NSFUtils.getSession(true).createStream();

			stream.writeText(fixedContent);

			// The rewritten HTML is stored as UTF-8 text with identity 8-bit encoding.
			child.setContentFromText(stream, "text/html;charset=UTF-8", MIMEEntity.ENC_IDENTITY_8BIT);
			stream.close();

			recyclePreservedObjectMap(mimeChildMap);
			NSFUtils.safeRecycle(child);
			pDoc.closeMIMEEntities(true, pItemName);
		} 
		catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} 
		finally {
			NSFUtils.safeRecycle(stream);
			NSFUtils.safeRecycle(parentMIMEEntity);
		}
	}

	/**
	 * Recycles the entity behind every map entry and leaves the map itself as it is. Null maps and
	 * null refs are ignored.
	 */
	private static void recyclePreservedObjectMap(Map<String, DominoMimeChildRef> preservedObjects) {
		if (preservedObjects != null) {
			if (!preservedObjects.isEmpty()) {
				Iterator<Map.Entry<String, DominoMimeChildRef>> i = preservedObjects.entrySet().iterator();
				while(i.hasNext()) { 
					DominoMimeChildRef childRef = i.next().getValue();
					if (childRef != null) {
						NSFUtils.safeRecycle(childRef.getEntity());
					}
				}
			}
		}
	}
	
	/**
	 * Converts a native rich text field to MIME. The item is copied to an unused name before its
	 * original name is removed, so images and attachments can still be read from the copy while a
	 * new multipart/related item takes the original name. The HTML child is created first, which
	 * makes it the first child. Inline images and file attachments then follow it. The copy is
	 * removed once the HTML has been written.
	 */
	private static void replaceNativeNotesRichTextField(String pServiceId, Document pDoc, RichTextItem pRtItem, String pNewContent) {

		Stream stream = null;
		MIMEEntity bodyMIMEParent = null;
		MIMEEntity child = null;
		RichTextItem rtCopy = null;
		Map<String, DominoMimeChildRef> preservedObjects = null;
		try {
			String itemName = pRtItem.getName();
			String tempFieldName = NSFUtils.getUnusedNoteItemName(pDoc);

			rtCopy = (RichTextItem)pRtItem.copyItemToDocument(pDoc, tempFieldName);
			// The original item is recycled before removal, and from here on only rtCopy is used.
			NSFUtils.safeRecycle(pRtItem);
			pDoc.removeItem(itemName);

			stream = NSFUtils.getSession(true).createStream();

			// Create the HTML content
			bodyMIMEParent = pDoc.createMIMEEntity(itemName);
			MIMEHeader header = bodyMIMEParent.createHeader("Content-Type");
			header.setHeaderVal("multipart/related");
			NSFUtils.safeRecycle(header);

			child = bodyMIMEParent.createChildEntity();
			MIMEHeader contentIdHeader = child.createHeader("Content-Type");
			contentIdHeader.setHeaderVal("text/html;charset=UTF-8");
			NSFUtils.safeRecycle(contentIdHeader);

			// Import the native in-line images as children of the new MIME entity
			// Import generates unique Content IDs for each in-line image which has links created in the HTML
			preservedObjects = importNotesRichTextInlineImageEntities(rtCopy, bodyMIMEParent);

			// Now handle any rich text items other than the RT images that we already processed.
			Vector eOv = rtCopy.getEmbeddedObjects();
			Iterator i = eOv.iterator();
			while(i.hasNext()) {
				EmbeddedObject eO = (EmbeddedObject)i.next();
				// Only file attachments are moved. Other embedded object types remain in the copy
				// and disappear when it is removed.
				if ((eO.getType() == EmbeddedObject.EMBED_ATTACHMENT)) {
					moveRichAttachmentToMimeEntity(eO, bodyMIMEParent, preservedObjects);
					// Removes the source attachment from the copy once its bytes are in the new
					// child.
					eO.remove();  // need to remove source objects.
				}
				NSFUtils.safeRecycle(eO);
			}
			String appId = DMIMEUtils.extractVoltAppUIDFromServiceDescriptionId(pServiceId);
			String fixedContent = updateHTMLContent(appId, bodyMIMEParent, pNewContent, preservedObjects, pServiceId, pDoc.getUniversalID(), itemName, pDoc);
			stream.writeText(fixedContent);
			child.setContentFromText(stream, "text/html;charset=UTF-8", MIMEEntity.ENC_IDENTITY_8BIT);
			stream.close();

			// Deleting the temporary copy leaves only the MIME item under the original name.
			rtCopy.remove();
			NSFUtils.safeRecycle(rtCopy);   // needed to prevent memory leaks!
			recyclePreservedObjectMap(preservedObjects);
			pDoc.closeMIMEEntities(true, itemName);	
		} 
		catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} 
		finally {
			NSFUtils.safeRecycle(rtCopy);   // needed to prevent memory leaks!
			NSFUtils.safeRecycle(stream);
			NSFUtils.safeRecycle(child);
			NSFUtils.safeRecycle(bodyMIMEParent);
		}
	}	

	/**
	 * Entry point for saving HTML into a field. No item means a new MIME field. A native rich text
	 * item is converted, a MIME item is rewritten, and an item of any other type is removed and
	 * replaced by a new MIME field.
	 */
	public static void replaceRichTextField(String pServiceId, Document pDoc, String pFieldName, String pNewContent) {

		Item targetItem = null;
		
		try {
			targetItem = (Item)pDoc.getFirstItem(pFieldName);
			if (targetItem == null) {
				writeNewRichTextField(pServiceId, pDoc, pFieldName, pNewContent);
			} 
			else {

				if (targetItem.getType() == Item.RICHTEXT) {
					replaceNativeNotesRichTextField(pServiceId, pDoc, (RichTextItem)targetItem, pNewContent);
				} 
				else if (targetItem.getType() == Item.MIME_PART) {
					replaceMIMERichTextField(pServiceId, pDoc, pFieldName, pNewContent);
				} 
				else {
					NSFUtils.safeRecycle(targetItem);
					// The old item is recycled and removed first, so writeNewRichTextField can
					// create a MIME item under the same name.
					pDoc.removeItem(pFieldName);
					writeNewRichTextField(pServiceId, pDoc, pFieldName, pNewContent);
				}
			}
		} 
		catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
		finally {
			NSFUtils.safeRecycle(targetItem);
		}
	}


	/**
	 * Replaces Domino $file attachment links in the content with Nitro attachment elements.
	 *
	 * @param pDoc
	 * @param pContent
	 * @return 
	 */
	public static String updateDominoGeneratedHTMLforVoltUI(Document pDoc, String pContent) {

		String fixedHTML = null;

		org.jsoup.nodes.Document htmlDoc = DMIMEUtils.safeParseHtmlBodyFragment(pContent);
		if (htmlDoc == null) {
			return pContent;
		}
				
		try {
			//get current doc UNID
			String docUnid = pDoc.getUniversalID();
			String regExCaseFreeDocUnid = "";
			
			// We don't know what the case of the UNID may be in the content references, so we construct a string value for
			// RegEx pattern matching that will match any case variation of the UNID.  Essentially, this will bracket each possible
			// numeric and non-numeric character value and allows for matching the UNID anywhere in the string.
			
			for (int x = 0; x < docUnid.length(); x++) {
				String c = String.valueOf(docUnid.charAt(x));
				regExCaseFreeDocUnid += "[" + c.toUpperCase() + c.toLowerCase() + "]";		
			}
			
			// Matches any href containing the UNID and then "/$file/" in any case, with anything
			// before and after.
			String regExMatch = ".*" + regExCaseFreeDocUnid + "\\/\\$[Ff][Ii][Ll][Ee]\\/.*";
			String attachmentsHTML = "";
			String selectString = "A[href~=" + regExMatch + "]";
			Elements links = htmlDoc.select(selectString);
			for (Iterator<Element> i = links.iterator(); i.hasNext();) {
				Element link = i.next();
				URI refURI = new URI(link.attr("href"));
				String refPath = refURI.getPath();
				// Adds 7, the length of "/$file/". From "/db.nsf/0/ABC/$FILE/report.pdf" the file
				// name is "report.pdf".
				int n = refPath.toLowerCase().indexOf("/$file/") + 7;
				String fileName = refPath.substring(n);
                attachmentsHTML = createAttachmentElementHMTL(refURI.toString(), fileName);
                // The new element is inserted before the anchor is removed, so it takes the
                // anchor's place in the text.
                link.before(attachmentsHTML);
                link.remove();
			}

			if (StringUtils.isNotEmpty(attachmentsHTML)) {
					attachmentsHTML = "<div data-nitro-dynamicAttachmentsWrapper='1'>" + attachmentsHTML + "</div>";
			}
			links = htmlDoc.select("body");
			if (!links.isEmpty()) {
				fixedHTML = links.get(0).html();
			}
			else {
				fixedHTML = htmlDoc.toString();
			}
			
			return fixedHTML;			
		}

		catch (Exception ex) {
			throw new ServicesPlatformException(ex);
		}
	}
	

	/**
	 * Core of every write path. Each image or anchor link passes, in order, through native rich
	 * text lookups, MIME child number lookups, imports from other documents and same-document
	 * "$file" lookups. After that come the app-attachment imports, icon entities for attachment
	 * blocks, the single temporary icon and the resize cleanup. Every helper adds to
	 * usedInlineContentIds. That list is complete only after all these passes, so
	 * removeUnreferencedChildEntities must stay last. On a parse failure the input returns
	 * unchanged and no children are removed.
	 */
	private static String updateHTMLContent(String pAppId, MIMEEntity pParentMime, String pContent, Map<String, DominoMimeChildRef> pPreChangeMimeAttachments, String pServiceId, String pTargetDocUnid, String pRtFieldName, Document pDoc) {

		String fixedHTMLContent = pContent;

		try {

			String selectString;
			Elements links;
			List<String> usedInlineContentIds = new ArrayList<String>();
			org.jsoup.nodes.Document htmlDoc = DMIMEUtils.safeParseHtmlBodyFragment(pContent);

			if (htmlDoc == null) {
				sLog.debug("Updated content cannot be parsed as a valid HTML fragment");
				return fixedHTMLContent;
			}

			//look for linked images and attachments and reassociate them
			selectString = "a[href],img[src]";
			links = htmlDoc.select(selectString);
			for (Iterator<Element> linksIterator = links.iterator(); linksIterator.hasNext();) {

				Element link = linksIterator.next();
				String refAttrName = DMIMEUtils.getHtmlElementRefAttributeName(link);
				String linkURIString = link.attr(refAttrName);
				
				if (StringUtils.isNotEmpty(linkURIString)) {
					// A link that is not a valid URI raises URISyntaxException here. The outer
					// catch wraps it, which ends the whole update.
					URI linkURI = new URI(linkURIString);
					String URIPath = linkURI.getPath();
					
					// Look for any linked native rich text in-line image references and fix them
					updateInLineRTrefs(link, usedInlineContentIds, pPreChangeMimeAttachments, pTargetDocUnid, pRtFieldName, pParentMime);

					// Look for in-line references pointing to the MIME Part by reference and update reference with linked UNID
					updateInLineMIMErefs(link, usedInlineContentIds, pTargetDocUnid, pRtFieldName, pParentMime, pPreChangeMimeAttachments);

					// Look for existing references from other documents.
					updateRefsFromOtherDocuments(link, usedInlineContentIds, pTargetDocUnid, pRtFieldName, pParentMime, pDoc);
										
					// possible converted MIME Part or Native RT reference
					String fileCheckString = "/" + pTargetDocUnid.toLowerCase() + "/$file/";
					if (StringUtils.isNotEmpty(URIPath) && URIPath.toLowerCase().contains(fileCheckString)) {
						
						String fileName = URIPath.substring((URIPath.toLowerCase().indexOf(fileCheckString) + fileCheckString.length()));
						usedInlineContentIds.add(fileName);

						// get the attachment fileName from DocUnid + fileName
						String mimeContentId = DMIMEUtils.getMimeContentIdbyAttachmentName(pParentMime, fileName, false);
						if (StringUtils.isNotEmpty(mimeContentId)) {
							usedInlineContentIds.add(mimeContentId);
							String correctInlineRef = "cid:" + DMIMEUtils.getStrippedInnerContentId(mimeContentId);
							link.attr(refAttrName, correctInlineRef);												
						}
					}
				}
			}
			
			//update links to files loaded from Volt
			String contextRoot = "volt-apps";
			// Only links whose path contains "/volt-apps/" reach updateNewVoltAttachments, which
			// imports the referenced file as a new child.
			selectString = "a[href*=/" + contextRoot + "/],img[src*=/" + contextRoot + "/]";
			links = htmlDoc.select(selectString);
			for (Iterator<Element> linksIterator = links.iterator(); linksIterator.hasNext();) {
				Element link = linksIterator.next();
				updateNewVoltAttachments(link, usedInlineContentIds, pAppId, pParentMime);
			}

			//relate a generated icon entity to each Nitro dynamic attachment element
			selectString = "*[data-nitro-dynamicAttachments*=1],*[data-nitro-dynamicAttachmentsWrapper*=1]";
			links = htmlDoc.select(selectString);
			if (links != null) {
				Iterator<Element> i = links.iterator();
				while(i.hasNext()) {
					Element link = i.next();						

					String iconBase64String = DFileIconSelector.getIconImageBytes(link);
					String genericIconCID = createDefaultIconMimeEntity(pParentMime, iconBase64String);
					usedInlineContentIds.add(genericIconCID);
					genericIconCID = DMIMEUtils.getStrippedInnerContentId(genericIconCID);
					usedInlineContentIds.add (genericIconCID);
					
					String style = link.attr("style");
					// "display:inline; " is added only when the style has no "display:" of its
					// own. An existing display setting wins.
					if (!style.contains("display:")) {
						link.attr("style", "display:inline; " + style);
					}
					
					for(final Element child : link.children()) {
						if (child.tagName().equalsIgnoreCase("a")) {
							style = child.attr("style");
							child.attr("style", "margin:2em; text-decoration:none; " + style);
							String origContent = child.html();
							// The icon img and the spacer span carry isVoltTempIcon='1', so
							// readMIMEcontentWithFixedLinkReferences strips them again on the next
							// read.
							child.html("<img src='CID:" + genericIconCID + "' isVoltTempIcon='1' >" + origContent);
						}
				        child.before("<span isVoltTempIcon='1'>&nbsp;  </span>");
				    }
				}
			}
			
			
			// replace temporary icon references with a generic icon MIME entity
			selectString = "img[src*=/icons/medoc.gif]";

			String tempIconEntityCID = null;
			links = htmlDoc.select(selectString);
			for (Iterator<Element> linksIterator = links.iterator(); linksIterator.hasNext();) {
				Element link = linksIterator.next();

				// only generate one generic icon by looping to get the CID after it has been generated the first time
	            if (tempIconEntityCID == null) {
					int n = temporaryImageIconRef.lastIndexOf("/");
					String fileName = temporaryImageIconRef;
					// Here the slash is skipped: n is 6, so substring(7) gives the bare file name
					// from temporaryImageIconRef.
					if (n> 0) {
						fileName = temporaryImageIconRef.substring(n + 1);
					}

					tempIconEntityCID = DMIMEUtils.getMimeContentIdbyAttachmentName (pParentMime, fileName, false);
					if (StringUtils.isEmpty(tempIconEntityCID)) {
						tempIconEntityCID = createDefaultIconMimeEntity(pParentMime, tempImageIconBase64);
						if (StringUtils.isNotEmpty(tempIconEntityCID)) {
							usedInlineContentIds.add(tempIconEntityCID);							
						}
						usedInlineContentIds.add(fileName);	
					}
	            }
				if (StringUtils.isNotEmpty(tempIconEntityCID)) {
					link.attr("src", "cid:" + DMIMEUtils.getStrippedInnerContentId(tempIconEntityCID));							
				}	            
			}

			//clean resize tags
			updateResizeTagsForNotes(htmlDoc);
			
			//remove unreferenced entities
			removeUnreferencedChildEntities(pParentMime, usedInlineContentIds);
			fixedHTMLContent = htmlDoc.toString();
			// The text always ends with "&nbsp;" and gets only one, even across repeated saves.
			if (!fixedHTMLContent.endsWith("&nbsp;")) {
				fixedHTMLContent = fixedHTMLContent + "&nbsp;";
			}
			return fixedHTMLContent;
		}

		catch (Exception ex) {
			throw new ServicesPlatformException(ex);
		}	
	}	
	
	/**
	 * Handles links of the form "/<unid>/<field>/M<n>", which point at this field's own MIME
	 * children by position. The pre-change map is checked first, because its numbers match what
	 * the link saw before this update added children. The current entity is searched only after
	 * that. The link becomes "cid:" plus the stripped id, or, when there is no content id, the
	 * child's file name is marked used instead. Returns true only when the link changed.
	 */
	private static boolean updateInLineMIMErefs(Element pLink, List<String> pUsedInlineContentIds, String pTargetDocUnid, String pRtFieldName, MIMEEntity pParentMime, Map<String, DominoMimeChildRef> pPreChangeMimeAttachments ) {
		
		boolean changed = false;
		try {
			String refAttrName = DMIMEUtils.getHtmlElementRefAttributeName(pLink);
			String linkURIString = pLink.attr(refAttrName);
			URI linkURI = new URI(linkURIString);
			if (linkURI != null) {
				String URIPath = linkURI.getPath();
				if	(StringUtils.isNotEmpty(URIPath)) {
					String MIMECheckString = ("/" + pTargetDocUnid + "/" + pRtFieldName + "/M").toLowerCase();
					if (URIPath.toLowerCase().contains(MIMECheckString.toLowerCase())) {
						
						// DominoMimeChildRef object keys are "M1", "M2", "M3" etc for base references
						// and key keys are "M1.1", "M3.1" separated by a period "." for children of children.
						
						int n = URIPath.toLowerCase().indexOf(MIMECheckString) + MIMECheckString.length() - 1;
						String elementId = URIPath.substring(n);
						// The element id is marked used whether or not a content id is found.
						pUsedInlineContentIds.add(elementId);
						String contentId = null;
						if (pPreChangeMimeAttachments != null) {
							if (pPreChangeMimeAttachments.containsKey(elementId)) {
								DominoMimeChildRef mimeChildRef = pPreChangeMimeAttachments.get(elementId);
								if (mimeChildRef != null) {
									sLog.debug("Found link by ref# in preChange Map");
									contentId = mimeChildRef.getContentId();
								}
							}
						}
						// Important to check first if there is a CID reference by Child reference Id
						if (StringUtils.isEmpty(contentId)) {
							sLog.debug("Link has a mime ref# not on the original document.");
							contentId = DMIMEUtils.getMimeCIDbyChildRefernce(pParentMime, elementId, false);						
						}
						if (StringUtils.isNotEmpty(contentId)) {
							pUsedInlineContentIds.add(contentId);
							pLink.attr(refAttrName, "cid:" + DMIMEUtils.getStrippedInnerContentId(contentId));
							changed = true;
						}
						else { 
							String fileName = DMIMEUtils.getMimeAttachmentNamebyChildNum (pParentMime, elementId, false);
							if (StringUtils.isNotEmpty(fileName)) {
								pUsedInlineContentIds.add(fileName);									
							}
						}
					}						
				}
			}
			return changed;
		}
		catch (URISyntaxException ex) {
			throw new ServicesPlatformException(ex);
		} 
	}

	
	
	/**
	 * Handles links on this document that refer to a native rich text element by number. The
	 * pre-change map is checked first. Otherwise the child carrying that element id in the native
	 * reference header is used. Returns false at once when there is no pre-change map, as for new
	 * fields, or when the link is already "cid:".
	 */
	private static boolean updateInLineRTrefs(Element pLink, List<String> pUsedInlineContentIds, Map<String, DominoMimeChildRef> pPreChangeChildRefs, 
	                                          String pTargetDocUnid, String pRtFieldName, MIMEEntity pMe) {
		boolean contentChanged = false;
		if (pPreChangeChildRefs == null)
			return contentChanged;
		try {
			String refAttrName = DMIMEUtils.getHtmlElementRefAttributeName(pLink);
			String linkURIString = pLink.attr(refAttrName);
			
			if(linkURIString.startsWith("cid:"))
				return false;
			
			URI linkURI = new URI(linkURIString);
			// If we find the current document UNID in the file key, we check to see if the image has the reference 
			// used for native in-line images
			if (DMIMEUtils.isLinkOnMatchingDocUnid(linkURI, pTargetDocUnid)) {
				String refElementId = DMIMEUtils.extractElementIdFromNativeRichTextURI(linkURI, pRtFieldName);
				if (StringUtils.isNotEmpty(refElementId)) {
					if (DMIMEUtils.isMimeRefByNumber(linkURI, pRtFieldName)) {
						String correctInlineRef = null;
						if (StringUtils.isNotEmpty(refElementId)) {
							// Both the element id and the raw content id are marked used before
							// the link is converted to "cid:" plus the stripped id.
							if (pPreChangeChildRefs.containsKey(refElementId)) {
								correctInlineRef = pPreChangeChildRefs.get(refElementId).getContentId();
								pUsedInlineContentIds.add(refElementId);
								pUsedInlineContentIds.add(correctInlineRef);
								correctInlineRef = "cid:" + DMIMEUtils.getStrippedInnerContentId(correctInlineRef);
							}						
							else {
								MIMEEntity refChild = DMIMEUtils.getMimeChildByOriginalNativeRefId (pMe, refElementId, false);
								if (refChild != null) {
									correctInlineRef = DMIMEUtils.getHeaderValByName(refChild, "content-id");
									if (StringUtils.isNotEmpty(correctInlineRef)) {
										pUsedInlineContentIds.add(refElementId);
										pUsedInlineContentIds.add(correctInlineRef);
										correctInlineRef = "cid:" + DMIMEUtils.getStrippedInnerContentId(correctInlineRef);
									}
								}
							}
						}
						if (StringUtils.isNotEmpty(correctInlineRef)) {
							pLink.attr(refAttrName, correctInlineRef);
							contentChanged = true;
						}							
					}		
				}
			}
		return contentChanged;
		}
		catch (URISyntaxException ex) {
			throw new ServicesPlatformException(ex);
		} 	
	}
	
	/**
	 * Imports the file behind an app link and points the link at the new child. Returns true only
	 * when the import gave a content id.
	 */
	private static boolean updateNewVoltAttachments(Element pLink, List<String> pUsedInlineContentIds, String pAppId, MIMEEntity pParentMime) {
		
		boolean changed = false;
		try {
			String contextRoot = "volt-apps";

			String refAttrName = DMIMEUtils.getHtmlElementRefAttributeName(pLink);
			String linkURIString = pLink.attr(refAttrName);
			URI linkURI = new URI(linkURIString);
			String URIPath = linkURI.getPath();

			// look for the "/volt-apps/" part of the path.
			
			if (StringUtils.isNotEmpty(URIPath) && (URIPath.toLowerCase().contains("/" + contextRoot + "/"))) {
				
				// Links to "/freedom/images/no_image.png" are skipped and left as they are.
				if (URIPath.toLowerCase().contains("/freedom/images/no_image.png")) {
					return false;
				}

				
				String correctInlineRef = importAttachmentFromVoltApp(pAppId, linkURI, pParentMime);
				pUsedInlineContentIds.add(correctInlineRef);
				if (StringUtils.isNotEmpty(correctInlineRef)) {					
					correctInlineRef = DMIMEUtils.getStrippedInnerContentId(correctInlineRef);
					correctInlineRef = "cid:" + correctInlineRef;
					pLink.attr(refAttrName, correctInlineRef);
					changed = true;					
				}						
			}
			return changed;
		}
		catch (URISyntaxException ex) {
			throw new ServicesPlatformException(ex);
		} 
	}
	
	/**
	 * Two cleanups. For img elements with class image_resized and "px" in the style, width and
	 * height are copied into attributes: "width: 300px; height:200px" sets width="300" and
	 * height="200". The literal text "display: inline-block" is then removed from any style that
	 * contains it.
	 */
	private static void updateResizeTagsForNotes(org.jsoup.nodes.Document pHtmlDoc) {
		// copy width and height from the style of resized images into attributes
		String selectString = "img.image_resized[style*=px]";
		Elements links = pHtmlDoc.select(selectString);
		for (Iterator<Element> linksIterator = links.iterator(); linksIterator.hasNext();) {
			Element link = linksIterator.next();
			String styleText = link.attr("style");

			String[] styleElements = styleText.split(";");
			for (int x = 0; x < styleElements.length; x++) {
				// Only pairs that split into exactly two parts count. A declaration with a second
				// colon, such as a URL value, is ignored.
				String[] param = styleElements[x].split(":");
				if (param.length == 2) {
					String pn = param[0].trim();
					String pv = param[1].trim();		
					if (pn.equalsIgnoreCase("width") || pn.equalsIgnoreCase("height")) {
						link.attr(pn, pv.replace("px", ""));
					}
				}
			}
		}

		// Remove inline-block display directives from element styles
		selectString = "*[style*=inline-block]";
		links = pHtmlDoc.select(selectString);
		for (Iterator<Element> linksIterator = links.iterator(); linksIterator.hasNext();) {
			Element link = linksIterator.next();
			// Only the exact spelling with one space is removed. "display:inline-block" without
			// the space stays.
			String stripped = link.attr("style").replace("display: inline-block", "");
			link.attr("style", stripped);							
		}
	}

	/**
	 * Creates a new multipart/related item with one HTML child and fills it. The pre-change map is
	 * null, so updateInLineRTrefs returns at once and updateInLineMIMErefs relies on lookups
	 * against the new entity alone.
	 */
	private static void writeNewRichTextField(String pServiceId, Document pDoc, String pFieldName, String pNewContent) {

		Stream stream = null;
		MIMEEntity body = null;
		MIMEEntity child = null;
		
		try {

			String appId = DMIMEUtils.extractVoltAppUIDFromServiceDescriptionId(pServiceId);

			stream = NSFUtils.getSession(true).createStream();

			// Create the HTML content
			body = pDoc.createMIMEEntity(pFieldName);
			MIMEHeader header = body.createHeader("Content-Type");
			header.setHeaderVal("multipart/related");
			NSFUtils.safeRecycle(header);

			child = body.createChildEntity();

			MIMEHeader contentIdHeader = child.createHeader("Content-Type");
			contentIdHeader.setHeaderVal("text/html;charset=UTF-8");
			NSFUtils.safeRecycle(contentIdHeader);

			String fixedContent = updateHTMLContent(appId, body, pNewContent, null, pServiceId, pDoc.getUniversalID(), pFieldName, pDoc);
			stream.writeText(fixedContent);
			child.setContentFromText(stream, "text/html;charset=UTF-8", MIMEEntity.ENC_IDENTITY_8BIT);

			stream.close();
			pDoc.closeMIMEEntities(true, pFieldName);
		} 
		catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} 
		finally {
			NSFUtils.safeRecycle(stream);
			NSFUtils.safeRecycle(child);
			NSFUtils.safeRecycle(body);
		}
	}

	
	/**
	 * Copies an asset that a relative link takes from another document into this field, then
	 * points the link at it. The path is either "/<db path>.nsf/<view>/<doc>/<field>/<element>" or
	 * "/<16-char replica id>/<view>/<doc>/<field>/<element>". An asset imported earlier is found
	 * by its "unid.field.element" native reference and reused, so saving the same content again
	 * adds no duplicate child. Absolute, cid: and same-document links return false.
	 */
	@SuppressWarnings("unchecked")
	private static boolean updateRefsFromOtherDocuments(Element pLink, List<String> pUsedInlineContentIds, String pTargetDocUnid, String pRtFieldName, MIMEEntity pParentMime, Document pDoc) {

		boolean changed = false;
		boolean otherDbisDifferentTarget = false;
		Database otherDb = null;
		Document otherDoc = null;
		View view = null;
		
		try {
			
			String refAttrName = DMIMEUtils.getHtmlElementRefAttributeName(pLink);
			String linkURIString = pLink.attr(refAttrName);
			URI linkURI = new URI(linkURIString);
			
			if (linkURI == null) 
				return changed;
		
			if (linkURI.isAbsolute()) 
				return false;
			
			if(linkURIString.startsWith("cid:"))
				return false;
				
			Session session = NSFUtils.getSession(true);
			String URIPath = linkURI.getPath();
			String pathAfterDb = null;

			if ((StringUtils.isNotEmpty(URIPath)) && (URIPath.toLowerCase().contains(".nsf"))) {
				int n = URIPath.toLowerCase().indexOf(".nsf") + 4;
				// Example: "/apps/sales.nsf/0/ABC/Body/M2" gives indexOf(".nsf") 11 and n 15.
				// dbFilePath is "apps/sales.nsf" and pathAfterDb is "0/ABC/Body/M2".
				String dbFilePath = URIPath.substring(1, n); // must start at character 1 as there is an open Slash for the first entry in a URI path
				try {
					// Errors opening the database are swallowed. otherDb stays null and the method
					// returns false below, so an unreachable link is left unchanged.
					otherDb = session.getDatabase("", dbFilePath);  // gets the DB by relative path.
					pathAfterDb = URIPath.substring(n + 1);
				}
				catch (Exception ex) {

				}
				if (otherDb != null && !otherDb.isOpen()) {
					otherDb.open();
				}
			}
			else {
				// The only other possibility is a reference by replicaId
				int n = URIPath.indexOf("/", 2); // starts searching at starting slash, so we use character number 2

				// indexOf("/", 2) is 17 only when the first path segment is exactly 16 characters
				// long, covering positions 1 to 16. That segment is then used as a replica id.
				if (n == 17) {  //we have a valid Replica ID
					String repPath = URIPath.substring(1, n);  // strips starting and ending forward slashes from path to get ReplicaId
					try {
						otherDb = session.getDbDirectory("").openDatabaseByReplicaID(repPath);
						pathAfterDb = URIPath.substring(n + 1);
					}
					catch (Exception ex) {
						//eat it!
					}
					if (otherDb != null && !otherDb.isOpen()) {
						otherDb.open();
					}
				}
			}
			
			if (otherDb == null || !otherDb.isOpen()) 
				return changed;
			
			
			// If we get here, we know (or think) we are dealing with a valid replicaID or Domino URL
			// at this point pathAfterDB should have a viewId/docId/fieldNamedId
			
			if (!(otherDb.getReplicaID().equalsIgnoreCase(pDoc.getParentDatabase().getReplicaID()))) {
				otherDbisDifferentTarget = true;
			}
			
			String fieldName = null;
			String elementId = null;

			String[] insideParts = pathAfterDb == null ? null : pathAfterDb.split("/");
			
			// Four parts are required: view, document, field, element. Any extra parts are
			// ignored.
			if (insideParts == null || insideParts.length < 4) 
				return changed;

			String viewId = insideParts[0];
			String docId = insideParts[1];
			fieldName = insideParts[2];
			elementId = insideParts[3];
			
			if(docId.equalsIgnoreCase(pTargetDocUnid))
				return changed;

			otherDoc = NSFUtils.safeGetDocByUnid(otherDb, docId);
			
			// The document is looked up by UNID first. A view key lookup follows only when that
			// fails and the view part is not "0".
			if (otherDoc == null && !(viewId.contentEquals("0"))) {
				view = otherDb.getView(viewId);
				if (view != null) {
					otherDoc = view.getDocumentByKey(docId);	
				}
			}
			
			if ((otherDoc == null) ||(otherDoc.getUniversalID().equalsIgnoreCase(pTargetDocUnid))) {
				return changed;
			}
			
			String newContentId = null;

			// "$file" links name a file attachment, with the file name in the element position.
			if (fieldName.equalsIgnoreCase("$file")) {
				if (insideParts.length >= 4) {
					// This is a Notes Attachment
					String attachmentFileName = insideParts [3];
					String prevRefId = otherDoc.getUniversalID() + "." + fieldName + "." + attachmentFileName;
					MIMEEntity refChild = DMIMEUtils.getMimeChildByOriginalNativeRefId (pParentMime, prevRefId, false);	
					if (refChild != null) {
						newContentId = DMIMEUtils.getHeaderValByName(refChild, "content-id");
						NSFUtils.safeRecycle(refChild);
					}
					else {
						// Native attachment import is tried first. For documents with $MIMETrack,
						// the MIME items are then scanned for an attachment of that name.
						newContentId = importExternalNativeRTAttachment(pParentMime, otherDoc, pRtFieldName , attachmentFileName);
						if (StringUtils.isEmpty(newContentId)) {
							if (otherDoc.hasItem("$MIMETrack")) {
								Item item;
								Iterator iItems = otherDoc.getItems().iterator();
								while (iItems.hasNext() && StringUtils.isEmpty(newContentId)) {
									item = (Item) iItems.next();
									if(item.getType() == Item.MIME_PART) {
										if (StringUtils.isEmpty(newContentId)) {
											MIMEEntity otherDocParentMime = item.getMIMEEntity();
											String otherMimePartContentId = DMIMEUtils.getMimeContentIdbyAttachmentName(otherDocParentMime, attachmentFileName, true);
											// elementId is replaced by the attachment's child
											// number in the other document.
											// importExternalMIMEChildPart expects that number.
											elementId = DMIMEUtils.getMimeChildNumByContentId(otherDocParentMime, otherMimePartContentId, true);

											if (StringUtils.isNotEmpty(elementId)) {
												newContentId = importExternalMIMEChildPart(pParentMime, otherDoc, item.getName(), elementId, pDoc);					
											}
											NSFUtils.safeRecycle(otherDocParentMime);
										}
									}
								}	
							}
						}
					}
				}
			}
			else if (elementId.toUpperCase().startsWith("M")) {
				// This is a MIME RT Asset
				String prevRefId = otherDoc.getUniversalID() + "." + fieldName + "." + elementId;
				MIMEEntity refChild = DMIMEUtils.getMimeChildByOriginalNativeRefId (pParentMime, prevRefId, false);					
				if (refChild != null) {
					newContentId = DMIMEUtils.getHeaderValByName(refChild, "content-id");
					NSFUtils.safeRecycle(refChild);
				}
				else {
					newContentId = importExternalMIMEChildPart(pParentMime, otherDoc, fieldName, elementId, pDoc);
				}
			}
			else {
				// This is a Native Rich Text Asset
				String prevRefId = otherDoc.getUniversalID() + "." + fieldName + "." + elementId;
				MIMEEntity refChild = DMIMEUtils.getMimeChildByOriginalNativeRefId (pParentMime, prevRefId, false);					
				if (refChild != null) {
					newContentId = DMIMEUtils.getHeaderValByName(refChild, "content-id");
					NSFUtils.safeRecycle(refChild);
				}
				else {
					newContentId = importExternalNativeRTInLineImage(pParentMime, otherDoc, fieldName, elementId);
					if (StringUtils.isEmpty(newContentId)) {
						// The fallback finds, in the other document's MIME items, the child whose
						// native reference header holds this element id, then imports it by its
						// child number.
						if (StringUtils.isNotEmpty(elementId) && (otherDoc.hasItem("$MIMETrack"))){
							Item item;
							Iterator iItems = otherDoc.getItems().iterator();
							while (iItems.hasNext() && (StringUtils.isEmpty(newContentId))) {
								item = (Item) iItems.next();

								if(item.getType() == Item.MIME_PART) {
									if (StringUtils.isEmpty(newContentId)) {
										MIMEEntity otherDocParentMime = item.getMIMEEntity();
										refChild = DMIMEUtils.getMimeChildByOriginalNativeRefId (otherDocParentMime, elementId, true);
										String refChildContentId =  DMIMEUtils.getHeaderValByName(refChild, "content-id");
										NSFUtils.safeRecycle(refChild);
										elementId = DMIMEUtils.getMimeChildNumByContentId(otherDocParentMime, refChildContentId, true);
										NSFUtils.safeRecycle(otherDocParentMime);
										if (StringUtils.isNotEmpty(elementId)) {
											newContentId = importExternalMIMEChildPart(pParentMime, otherDoc, item.getName(), elementId, pDoc);										
										}
									}
								}
							}	
						}
					}
				}			
			}
			
			// Whatever branch produced the id, the link becomes "cid:" plus the stripped id, and
			// the raw id is marked used.
			if (StringUtils.isNotEmpty(newContentId)) {							
				pUsedInlineContentIds.add(newContentId);
				pLink.attr(refAttrName, "cid:" + DMIMEUtils.getStrippedInnerContentId(newContentId));							
				changed = true;					
			}
			return changed;
		}
		catch (URISyntaxException | NotesException ex) {
			throw new ServicesPlatformException(ex);
		} 
		finally {
			NSFUtils.safeRecycle(otherDoc);
			NSFUtils.safeRecycle(view);
			if (otherDbisDifferentTarget) {
				NSFUtils.safeRecycle(otherDb);
			}
		}
	}
	
	
	/**
	 * Imports a rich text attachment object from another Domino document to the current MIME entity in a 'VANILLA' mime part.
	 * 
	 * @param pMe
	 * @param pSourceDoc
	 * @param pFieldName
	 * @param pAttachmentName
	 * @return
	 */
	private static String importExternalNativeRTAttachment(MIMEEntity pMe, Document pSourceDoc, String pFieldName, String pAttachmentName) {
		
		String contentId = null;
		Stream oStream = null;
		MIMEEntity child = null;
		Item sourceRtItem = null;
		EmbeddedObject eObject = null;
		
		try {
			sourceRtItem = pSourceDoc.getFirstItem(pFieldName);
			if (sourceRtItem == null || sourceRtItem.getType() != Item.RICHTEXT) {
				return null;
			}
			
			Vector eOv = ((RichTextItem)sourceRtItem).getEmbeddedObjects();
			Iterator i = eOv.iterator();
			
			while (i.hasNext()) {
				EmbeddedObject eO = (EmbeddedObject)i.next();
				if ((eO.getType() == EmbeddedObject.EMBED_ATTACHMENT) && (eO.getName().equalsIgnoreCase(pAttachmentName))) {
					eObject = eO;
					break;
				}
				// Objects that do not match are recycled as the loop passes them. The match is
				// kept for the copy and recycled in the finally block.
				if (eObject == null) {
					NSFUtils.safeRecycle(eO);	
				}
			}
			
			if (eObject != null) {
				InputStream iStream = eObject.getInputStream();
				oStream = NSFUtils.getSession(true).createStream();
		
				child = pMe.createChildEntity();
					
				String mtype = Activator.sMimeTypeRegistry.lookupMimeType(eObject.getName() != null ? eObject.getName().toLowerCase() : null);
	
				contentId = DMIMEUtils.generateMIMEcontentId();
				
				MIMEHeader contentIdHeader = child.createHeader("Content-ID");
				contentIdHeader.setHeaderVal(contentId);
				NSFUtils.safeRecycle(contentIdHeader);
				
				MIMEHeader disposition = child.createHeader("Content-Disposition");
				String mimeHeaderFileName = DMIMEUtils.convertTo_UTF8_MIMEHeader(eObject.getName());
				disposition.setHeaderValAndParams("attachment; filename=\"" + mimeHeaderFileName + "\"");
					
				NSFUtils.safeRecycle(disposition);
				
				MIMEHeader refIdHeader = child.createHeader(DominoServiceRichTextReadWrite.nativeRefHeaderName);
				refIdHeader.setHeaderVal(pSourceDoc.getUniversalID() + "." + pFieldName + "." + mimeHeaderFileName);
				NSFUtils.safeRecycle(refIdHeader);
				
				oStream.setContents(iStream);
				
				// Stored with ENC_NONE, unlike the identity binary encoding used for images.
				child.setContentFromBytes(oStream, mtype, MIMEEntity.ENC_NONE);
				
				oStream.close();
				iStream.close();
			}
			return contentId;
		}
					
		catch (NotesException | IOException ex) {
			throw new ServicesPlatformException(ex);
		} 
		finally {
			NSFUtils.safeRecycle(oStream);
			NSFUtils.safeRecycle(eObject);
			NSFUtils.safeRecycle(child);
			NSFUtils.safeRecycle(sourceRtItem);
		}
	}

	
	/**
	 * Imports a rich text image object from another Domino document to the current MIME entity
	 * 
	 * @param pMe
	 * @param pSourceDoc
	 * @param pFieldName
	 * @param pSourceElementId
	 * @return
	 */
	private static String importExternalNativeRTInLineImage(MIMEEntity pMe, Document pSourceDoc, String pFieldName, String pSourceElementId) {
		
		String contentId = null;
		Session elevatedSession = null;
		Stream stream = null;
		InputStream fIn = null;		
		RichTextItem sourceRtItem = null;
		String tempPathName = null;
		
		try {
			Item targetItem = pSourceDoc.getFirstItem(pFieldName);
			if (targetItem == null || targetItem.getType() != Item.RICHTEXT) {
				return null;
			}
			
			sourceRtItem = (RichTextItem)targetItem;
			
			HTMLReference htmlRef = null;
			String elemFormat = null;
			String elementId = null;
			URI refURI;
			String htmlRefURL;
			String htmlRefFileName = null;

			Vector<HTMLReference> contentHTMLReferences = new Vector<HTMLReference>();
			sourceRtItem.convertToHTML(contentHTMLReferences);
			contentHTMLReferences = sourceRtItem.getHTMLReferences();

			boolean found = false;
		
			Iterator<HTMLReference> i = contentHTMLReferences.iterator();
			while (i.hasNext()) {
				htmlRef = i.next();
				htmlRefURL =  htmlRef.getURL();
				// References containing "$file" are file attachments, not inline images, and are
				// skipped.
				if (htmlRefURL.toLowerCase().contains("$file")) {
					continue;
				}
				refURI = new URI(htmlRefURL);
				elementId = DMIMEUtils.extractElementIdFromNativeRichTextURI(refURI, sourceRtItem.getName());
				if (elementId.equalsIgnoreCase(pSourceElementId)) {
					htmlRefFileName = htmlRef.getFileName();					
					elemFormat = DMIMEUtils.getURIQueryParamValue(refURI, "fieldElemFormat");
					found = true;
					break;					
				}
				// References that do not match are recycled. The matching one stays live for
				// extractFile below.
				NSFUtils.safeRecycle(htmlRef);
			}
			if (!found) {
				return null;
			}
					
			// At this point we have a valid, case matched key to pull the in-line image via the API
			
			elevatedSession = NSFUtils.getElevatedSession();
			String mtype = null;
			// Same MIME type precedence as importNotesRichTextInlineImageEntities: file name, then
			// element format, then octet-stream.
			if (StringUtils.isNotEmpty(htmlRefFileName)) {
				mtype = Activator.sMimeTypeRegistry.lookupMimeType(htmlRefFileName != null ? htmlRefFileName.toLowerCase() : null);
			}
			else if (StringUtils.isNotEmpty(elemFormat)) {
				mtype = Activator.sMimeTypeRegistry.lookupMimeType("XXX." + elemFormat);
			}
			else {
				mtype = "application/octet-stream";
			}
			
			String extension = "";
			if (StringUtils.isNotEmpty(htmlRefFileName) && htmlRefFileName.contains(".")) {
				extension = htmlRefFileName.substring(htmlRefFileName.lastIndexOf(".") + 1);
			}
			
			tempPathName = DMIMEUtils.getUnusedTempFileName(extension);
			htmlRef.extractFile(tempPathName);
			NSFUtils.safeRecycle(htmlRef);
	
			File file = new File(tempPathName);
			fIn = new FileInputStream(file);
		
			MIMEEntity newChildEntity = pMe.createChildEntity();
		
			contentId = DMIMEUtils.generateMIMEcontentId();
			MIMEHeader contentIdHeader = newChildEntity.createHeader("Content-ID");
			contentIdHeader.setHeaderVal(contentId);
			NSFUtils.safeRecycle(contentIdHeader);
					
			MIMEHeader refIdHeader = newChildEntity.createHeader(nativeRefHeaderName);
			refIdHeader.setHeaderVal(pSourceDoc.getUniversalID() + "." + pFieldName + "." + pSourceElementId);
			NSFUtils.safeRecycle(refIdHeader);
					
			stream = elevatedSession.createStream();
			stream.setContents(fIn);
			newChildEntity.setContentFromBytes(stream, mtype, MIMEEntity.ENC_IDENTITY_BINARY);
			stream.close();
			fIn.close();
			file.delete(); 
			NSFUtils.safeRecycle(newChildEntity);

			return contentId;
		}
					
		catch (NotesException | IOException | URISyntaxException ex) {
			throw new ServicesPlatformException(ex);
		} 
		finally {
			NSFUtils.safeRecycle(sourceRtItem);
			NSFUtils.safeRecycle(stream);
			NSFUtils.safeRecycle(elevatedSession);
			if (StringUtils.isNotEmpty(tempPathName)) {
				File file = new File(tempPathName);
				if	(file.exists()) {
					file.delete(); 
				}
			}
		}
	}	
	
	/**
	 * Copies one MIME child of another document's item, found by child number, into a new child of
	 * pMe. Every header except Content-Id and the native reference header is copied, and those two
	 * are then written fresh. The content is copied as identity binary bytes. Returns the new
	 * Content-ID, or null when the item or child is missing.
	 */
	private static String importExternalMIMEChildPart(MIMEEntity pMe, Document pSourceDoc, String pFieldName, String pSourceElementId, Document pDoc) {
		
		String contentId = null;
		Stream oStream = null;
		MIMEEntity sourceParentEntity = null;
		MIMEEntity sourceChildEntity = null;
		
		try {
			sourceParentEntity = pSourceDoc.getMIMEEntity(pFieldName);
			if (sourceParentEntity == null)  {
				return null;
			}			
			
			sourceChildEntity =  DMIMEUtils.getMimeChildByRefNumber(sourceParentEntity, pSourceElementId, null, true);
			if (sourceChildEntity == null) {
				return null;
			}
			
			MIMEEntity newChildEntity = pMe.createChildEntity();
			contentId = DMIMEUtils.generateMIMEcontentId();

			Vector<MIMEHeader> headers = sourceChildEntity.getHeaderObjects();
			if (headers != null) {
			
				Iterator<MIMEHeader> i = headers.iterator();
				while (i.hasNext()) {
					MIMEHeader h = i.next();
					String hn = h.getHeaderName();
					String hv = h.getHeaderValAndParams(false, false);
					NSFUtils.safeRecycle(h);
					// The source's own Content-Id and native reference are skipped, so the copy
					// never carries two ids.
					if (!(hn.equalsIgnoreCase("Content-Id") || hn.equalsIgnoreCase(nativeRefHeaderName))) {
						MIMEHeader copiedHeader = newChildEntity.createHeader(hn);
						copiedHeader.setHeaderVal(hv);
						NSFUtils.safeRecycle(copiedHeader);						
					}
				}
			}

			MIMEHeader contentIdHeader = newChildEntity.createHeader("Content-ID");
			contentIdHeader.setHeaderVal(contentId);
			NSFUtils.safeRecycle(contentIdHeader);
				
			MIMEHeader refIdHeader = newChildEntity.createHeader(nativeRefHeaderName);
			refIdHeader.setHeaderVal(pSourceDoc.getUniversalID() + "." + pFieldName + "." + pSourceElementId);
			NSFUtils.safeRecycle(refIdHeader);
			
			// The source is re-encoded as identity binary in memory first, so the bytes read below
			// match the encoding given to the new child.
			if ((sourceChildEntity.getEncoding() != MIMEEntity.ENC_IDENTITY_BINARY)) {
				sourceChildEntity.decodeContent();
				sourceChildEntity.encodeContent(MIMEEntity.ENC_IDENTITY_BINARY);
			}
			
			String fullContentType = sourceChildEntity.getContentType();
			String cst = sourceChildEntity.getContentSubType();
			// getContentType gives only the major type, so the subtype is appended: "image" and
			// "png" give "image/png".
			if (StringUtils.isNotEmpty(fullContentType) && StringUtils.isNotEmpty(cst)) {
				fullContentType = fullContentType + "/" + cst;
			} 
			
			oStream = NSFUtils.getSession(true).createStream();
			sourceChildEntity.getContentAsBytes(oStream);
			newChildEntity.setContentFromBytes(oStream, fullContentType, MIMEEntity.ENC_IDENTITY_BINARY);
			oStream.close();
			NSFUtils.safeRecycle(newChildEntity);
		}
					
		catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		} 
		finally {
			NSFUtils.safeRecycle(oStream);
			NSFUtils.safeRecycle(sourceChildEntity);
			NSFUtils.safeRecycle(sourceParentEntity);
		}
		return contentId;
	}		
	
	/**
	 * Builds one attachment element: a div with data-nitro-dynamicAttachments='1' around a link
	 * showing the file name. updateHTMLContent later selects that attribute to add an icon. The
	 * file name is HTML-escaped for output.
	 */
	private static String createAttachmentElementHMTL(String pLinkRef, String pFileName) {
		
		String content = "";
		String attachmentAttr = "";
		String cleanFileName = WebEncoding.escapeHtmlAttributeRetainVariables(pFileName);
		String cleanLinkRef = WebEncoding.noop(pLinkRef);
		
        // The extension keeps its dot: "report.pdf" gives n 6 and ext ".pdf". A name with no dot,
        // or whose only dot is the first character, gets no file type attribute.
        int n = pFileName.lastIndexOf(".");
        
        // Only recognized file extensions get a file type data attribute.
        
		if (n > 0) {
			String ext = pFileName.substring(n);
			String fileTypeName = DFileIconSelector.getFileTypeNameByExtension (ext);			
			if (StringUtils.isNotEmpty(fileTypeName)) {
				// The attribute is added only when DFileIconSelector knows a type name for the
				// extension.
				attachmentAttr = " data-nitro-attachments-" + fileTypeName + "='1' ";
			}
		}
		
		String attr = " data-nitro-dynamicAttachments='1' ";
		
        // add the Domino anchor tag without an icon image.
        
		String ahref = "<a href=\"" + cleanLinkRef + "\">";

		content = "<div " + attr + attachmentAttr + " >" + ahref;
        content += cleanFileName + "</a></div>";

		return content;
	}	
}
