/*
 * Static helpers that read Domino MIME entities and the URIs that point into them. They parse
 * rich-text reference paths and query strings, find child MIME parts by dotted number, Content-ID,
 * a native ref header or attachment name, build OpenElement URLs, and encode or decode
 * "=?charset?B|Q?text?=" header words. The finders start at getFirstChildEntity and step through
 * siblings or entities. With doRecycle set, they recycle every skipped child through
 * NSFUtils.safeRecycle, so the entity they return belongs to the caller. NotesExceptions are
 * rethrown wrapped in ServicesPlatformException.
 */
package obmerix.impl.services.dominoservice;

import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;
import com.ibm.freedom.common.utils.UuidUtilities;

import obmerix.util.NSFUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Base64;
import java.util.Iterator;
import java.util.Vector;

import lotus.domino.Document;
import lotus.domino.MIMEEntity;
import lotus.domino.MIMEHeader;
import lotus.domino.NotesException;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class DMIMEUtils {
	
	/**
	 * Pieces of an encoded header word "=?charset?B?text?=" or "?Q?" form, as used by
	 * convertTo_UTF8_MIMEHeader and convertFrom_Encoded_MIMEHeader.
	 */
	public static final String MIME_HEADER_UTF8_PREFIX					= "=?UTF-8?B?";
    public static final String MIME_HEADER_GENERAL_CHARSET_PREFIX 		= "=?";
    public static final String MIME_HEADER_ENCODED_ENDMARK				= "?=";
    public static final String MIME_HEADER_B64_INDICATOR 				= "?B?";
    public static final String MIME_HEADER_QUOTEDTEXT_INDICATOR 		= "?Q?";

	/**
	 * Written to only by safeParseHtmlBodyFragment.
	 */
	private static Log sLog = LogFactory.getLog(DMIMEUtils.class);
	
	
	/**
	 * Returns whatever follows "/<field>/" in the path, e.g. "/db.nsf/0/UNID/Body/2.1" with field
	 * "Body" gives "2.1". It returns null when the segment is missing, starts at index 0 or 1, or
	 * has nothing after it.
	 */
	public static String extractElementIdFromNativeRichTextURI(URI pURI, String pRtFieldName) {
		String elementId = null;
	    String refPath = pURI.getPath();
	    String cfSegment = "/" + pRtFieldName + "/";
	    int n = refPath.indexOf(cfSegment);
	    if (n>1 && refPath.length() > (n+cfSegment.length()) ) {
	    	elementId = refPath.substring(n+cfSegment.length());
	    	// in case of OpenElement for MIME attachments the element id starts with "M"
	    	if (elementId.startsWith("M")) {
	    		elementId = null;
	    	}
	    }
		return elementId;
	}


	/**
	 * Needs "attachment" somewhere in the header, matched case-insensitively, while "filename=" is
	 * matched case-sensitively. For `attachment; filename="a.pdf"`, st is 12, the name starts at
	 * 22 and the closing quote is at 27, which gives "a.pdf".
	 */
	public static String extractFileNameFromContentDisposition(String pContentDistro) {
		String fn = null;
		if ( (StringUtils.isNotEmpty(pContentDistro)) && (pContentDistro.toLowerCase().contains("attachment")) ){
			String checkString = "filename=\"";
			int st = pContentDistro.indexOf(checkString);
			if ( st > 1) {
				int ed = pContentDistro.indexOf("\"", st + checkString.length() + 1 );
				if (ed > 1) {
					fn = pContentDistro.substring(st + checkString.length(), ed);
				}
			} else {
				// Unquoted form: the name runs to the next ";" or, when there is none, to the end
				// of the header.
				checkString = "filename=";
				st = pContentDistro.indexOf(checkString);
				if (st > 1) {
					int ed = pContentDistro.indexOf(";", st + checkString.length() + 1 );
					if (ed > 1) {
						fn = pContentDistro.substring(st + checkString.length(), ed);
					} else {
						fn = pContentDistro.substring(st + checkString.length());
					}
				}
			}
		}
		// The name is decoded as an encoded header word; a null name passes through as null.
		fn = convertFrom_Encoded_MIMEHeader(fn);
		return fn;
	}


	/**
	 * Returns the text between "domino:" and the next ":", e.g. "x:domino:APP1:svc" gives "APP1".
	 * Expects that trailing colon, since substring throws without it.
	 */
	public static String extractVoltAppUIDFromServiceDescriptionId(String pServiceId) {
		String appId;
		String identifier = "domino:";
		int st = pServiceId.indexOf(identifier);
		st += identifier.length();
		int ed = pServiceId.indexOf(":", st + 1);
		appId = pServiceId.substring(st, ed);
		return appId;
	}

	
	/**
	 * Returns the path segment after "/attachment/". Needs a following "/"; otherwise substring
	 * throws.
	 */
	public static String extractVoltAttachmentUUID(URI pURI) {
		String attachmentUUID = null;
		String refPath = pURI.getPath();
		String identifier = "/attachment/";
		int st = refPath.indexOf(identifier) + identifier.length();
		int ed = refPath.indexOf("/", st + 1);
		attachmentUUID = refPath.substring(st, ed);
		return attachmentUUID;
	}


	/**
	 * Same as above for the segment after "/data/", e.g. "/data/APP1/doc" gives "APP1".
	 */
	public static String extractVoltAppId(URI pURI) {
		String appID = null;
		String refPath = pURI.getPath();
		String identifier = "/data/";
		int st = refPath.indexOf(identifier) + identifier.length();
		int ed = refPath.indexOf("/", st + 1);
		appID = refPath.substring(st, ed);
		return appID;
	}


	/**
	 * A hyphen-free UUID wrapped in angle brackets, in Content-ID form; getStrippedInnerContentId
	 * removes the brackets again.
	 */
	public static String generateMIMEcontentId() {
		String uid = UuidUtilities.getUuid().replaceAll("-", "");
		return "<_D0_"+uid+">";
	}


	/**
	 * Builds "/<db path>/0/<UNID>/<field>/M<num>?OpenElement" plus optional format and noCache
	 * parameters. Example: path "apps\x.nsf", field "Body", number "1.2" and subtype "png" give
	 * "/apps/x.nsf/0/UNID/Body/M1.2?OpenElement&fieldElemFormat=png". The URL is built even if no
	 * part matches the number.
	 */
	public static String generateMimeRefByChildNumURL(MIMEEntity pMe, Document pDoc, String pFieldName,
			String pMIMEChildNumber, Boolean pCachePrevention, boolean doRecycle) {
		String newRef = null;
		try {
			String subType = null;
			String fileName = null;
			String elemTypeString = "";
			MIMEEntity mPart = getMimeChildByRefNumber(pMe, pMIMEChildNumber, null, doRecycle);
			if (mPart != null) {
				// try to get a custom elemFormat for the URL by looking for subtype
				// of the MIME entity
				subType = mPart.getContentSubType();
				if (StringUtils.isNotEmpty(subType)) {
					elemTypeString = "&fieldElemFormat=" + subType;
				} else {
					// Some native rts may not give back a subtype,
					// so try to extract it from the content-disposition header
					final String cd = getHeaderValByName(mPart, "Content-Disposition");
					if (StringUtils.isNotEmpty(cd)) {
						// try to extract the fileformat from the fileName
						fileName = extractFileNameFromContentDisposition(cd);
						if ( StringUtils.isNotEmpty(fileName) ) {
							int n = fileName.lastIndexOf(".");
							// n>0 skips names that begin with a dot; "report.pdf" yields the
							// format "pdf".
							if ( (n>0) && (n< fileName.length()) ) {
								elemTypeString = "&fieldElemFormat=" + fileName.substring(n+1);
							}
						}
					}
				}
				if ( doRecycle ) {
					NSFUtils.safeRecycle( mPart );
				}
			}
			// Backslashes in a Windows-style database path become URL slashes.
			String dbPath = pDoc.getParentDatabase().getFilePath();
			newRef = "/" + dbPath.replace("\\", "/") + "/0/" + pDoc.getUniversalID() + "/" + pFieldName + "/M" +
					pMIMEChildNumber +"?OpenElement"+elemTypeString;
			// Cache prevention: append a random noCache parameter
			if (pCachePrevention) {
				// Math.random makes each URL distinct, so clients refetch instead of reusing a
				// cached copy.
				newRef += "&noCache="+Math.random();
			}
			
			return newRef;
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
	}


	/**
	 * Try to get the first text encoded child entity which is probably showing the content by default.
	 * 
	 * @param pMe
	 * @param doRecycle
	 * @return
	 */
	public static MIMEEntity getFirstTextChildEntity(MIMEEntity pMe, boolean doRecycle) {
		// pMe itself is returned when its own type starts with "text". Otherwise the first text
		// child not marked as an attachment is returned, or null.
		try {
			MIMEEntity child;
			MIMEEntity nextChild;
			String entityContentType = pMe.getContentType();
			if (entityContentType.startsWith("text")) {
				return pMe;
			}

			child = pMe.getFirstChildEntity();
			while (child !=null) {
				entityContentType = child.getContentType();
				if (entityContentType.startsWith("text")) {
					final String cdn = getHeaderValByName( child, "Content-Disposition");
					if (StringUtils.isEmpty(cdn) ||
							(!cdn.toLowerCase().contains("attachment"))) {
						// if the first found text mime part is not marked as attachment,
						// then we use it as content for the document
						return child;
					}
				}
				// The next entity is read before the current child is recycled, because a recycled
				// handle can no longer be navigated.
				nextChild = child.getNextEntity();
				if (doRecycle) {
					NSFUtils.safeRecycle(child);
				}
				child = nextChild;
			}
			return null;
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
	}


	/**
	 * Header names are matched case-insensitively. Every header is checked and a later match
	 * overwrites an earlier one, so the last matching header wins. Each header object is recycled
	 * whether or not it matched.
	 */
	public static String getHeaderValByName(MIMEEntity pEntity, String pHeaderName) {
		String headerVal = null;
		Vector<MIMEHeader> headers = null;
		try {
			headers = pEntity.getHeaderObjects();
			if (headers != null) {
				Iterator i = headers.iterator();
				while (i.hasNext()) {
					MIMEHeader h = (MIMEHeader)i.next();
					String hn = h.getHeaderName();
					if (hn.equalsIgnoreCase(pHeaderName)) {
						headerVal = h.getHeaderValAndParams(false,true);
					}
					// recycle the header
					NSFUtils.safeRecycle(h);
				}
			}
			return headerVal;
		} catch (Exception ex) {
			throw new ServicesPlatformException(ex);
		}
	}


	/**
	 * img maps to src and a maps to href. Any other tag falls back to src.
	 */
	public static String getHtmlElementRefAttributeName (Element pElement) {
		String refAttrName = null;
		switch (pElement.tagName()) {
			case "img" :
				refAttrName = "src";
				break;
			case "a" :
				refAttrName = "href";
				break;
			default :
				refAttrName = "src";
		}
		return refAttrName;
	}


	/**
	 * Returns null when the numbered child is missing or has no attachment filename.
	 */
	public static String getMimeAttachmentNamebyChildNum(MIMEEntity pMe, String pChildReference, boolean doRecycle) {
		String fileName = null;
		String cdn;
		MIMEEntity child = getMimeChildByRefNumber(pMe, pChildReference, "", doRecycle);
		if ( child != null) {
			cdn = getHeaderValByName(child, "CONTENT-DISPOSITION");
			fileName = extractFileNameFromContentDisposition(cdn);
			if (doRecycle) {
				NSFUtils.safeRecycle( child );
			}
		}
		return fileName;
	}


	/**
	 * Content-ID values are compared exactly and case-sensitively, so any angle brackets in the
	 * header must also be in pContentId. Unlike its siblings, this method always recycles skipped
	 * children.
	 */
	public static MIMEEntity getMimeChildByContentId(MIMEEntity pMe, String pContentId) {
		try {
			MIMEEntity child;
			MIMEEntity nextChild;
			String cid;

			child = pMe.getFirstChildEntity();
			while ( child !=null) {
				cid = getHeaderValByName(child, "CONTENT-ID");
				if ((StringUtils.isNotEmpty(cid)) && (cid.contentEquals(pContentId))) {
					return child;
				}
				nextChild = child.getNextEntity();
				NSFUtils.safeRecycle( child );
				child = nextChild;
			}
			return null;
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
	}


	/**
	 * Matches the exact value of the "nitro-nativeRefId" header across the entities reached from
	 * the first child.
	 */
	public static MIMEEntity getMimeChildByOriginalNativeRefId(MIMEEntity pMe, String pRefId, boolean doRecycle) {
		try {
			MIMEEntity child;
			MIMEEntity nextChild;
			String ref;

			child = pMe.getFirstChildEntity();
			while ( child !=null) {
				ref = getHeaderValByName(child, "nitro-nativeRefId");
				if ((StringUtils.isNotEmpty(ref)) && (ref.contentEquals(pRefId))) {
					return child;
				}
				nextChild = child.getNextEntity();
				if (doRecycle) {
					NSFUtils.safeRecycle( child );
				}
				child = nextChild;
			}
			return null;
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}

	}


	/**
	 * Returns the dotted position of the part carrying the Content-ID, counting from 1. For
	 * example, a match in the second child of the third top-level child gives "3.2".
	 */
	public static String getMimeChildNumByContentId(MIMEEntity pMe, String pContentId, boolean doRecycle) {
		try {
			MIMEEntity child;
			String cid;
			int counter = 1;
			MIMEEntity nextChild;
			child = pMe.getFirstChildEntity();
			while ( child !=null) {
				cid = getHeaderValByName(child, "CONTENT-ID");
				if ((StringUtils.isNotEmpty(cid)) && (cid.contentEquals(pContentId))) {
					return String.valueOf(counter);
				} else {
					// Descends into any child that has children, so the search is depth first and
					// a nested match comes back with this level's number as its prefix.
					MIMEEntity gChild = child.getFirstChildEntity();
					if (gChild != null) {
						final String childPart = getMimeChildNumByContentId(child, pContentId, doRecycle);
						if (childPart != null) {
							return (String.valueOf(counter)+ "."+childPart);
						}
					}
				}
				counter++;
				nextChild = child.getNextSibling();
				if (doRecycle) {
					NSFUtils.safeRecycle( child );
				}
				child = nextChild;
			}
			return null;
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
	}


	/**
	 * Searches for a reference key into the nested mime entity parts of the current document.
	 *
	 * 1. Search is depth first
	 * 2. An M prefix is ignored
	 * @param pMe
	 * @param pTargetRefNumber	the reference defined by postfixes like 1.2.4
	 * @param pCurrentRefStr holds the reference in the nested entity structure.
	 * @param doRecycle
	 * @return
	 */
	public static MIMEEntity getMimeChildByRefNumber(MIMEEntity pMe, String pTargetRefNumber, String pCurrentRefStr, boolean doRecycle) {
		// Numbers children 1, 2, … at each level and joins the levels with dots, comparing each
		// candidate before descending into it. For target "M2.1" the prefix is stripped, then the
		// method checks "1", searches inside 1, checks "2", and finds "2.1" in the recursion with
		// prefix "2".
		MIMEEntity child = null;
		try {
			if (StringUtils.isEmpty(pTargetRefNumber)) {
				return null;
			}
			// Removes the first character when it is "M" or "m", but only if something follows, so
			// "M" alone stays "M".
			if ( (pTargetRefNumber.toUpperCase().startsWith("M")) && (pTargetRefNumber.length() > 1)) {
				pTargetRefNumber = pTargetRefNumber.substring(1);
			}
			// A non-empty prefix gains a trailing dot; null and "" both start a top-level count.
			if (StringUtils.isNotEmpty(pCurrentRefStr)) {
				pCurrentRefStr +=".";
			} else {
				pCurrentRefStr = "";
			}
			int counter = 1;
			MIMEEntity nextChild;
			child = pMe.getFirstChildEntity();
			while ( child !=null) {
				// check the current reference
				String refStr = pCurrentRefStr + counter;
				if ( refStr.contentEquals(pTargetRefNumber) ) {
					// found target reference
					return child;
				} else {
					MIMEEntity gChild = child.getFirstChildEntity();
					if (gChild != null) {
						final MIMEEntity subChild = getMimeChildByRefNumber(child, pTargetRefNumber, refStr, doRecycle);
						if (subChild != null) {
							return subChild;
						}
					}
				}
				counter++;
				nextChild = child.getNextSibling();
				if (doRecycle) {
					NSFUtils.safeRecycle( child );
				}
				child = nextChild;
			}
			// Reached only after the loop ends, so child is null here.
			return child;
		} catch (NotesException ex) {
			throw new ServicesPlatformException(ex);
		}
	}


	/**
	 * Returns the raw Content-ID header, angle brackets included if present.
	 */
	public static String getMimeCIDbyChildRefernce(MIMEEntity pMe, String pChildReference, boolean doRecycle) {
		String cid = null;
		MIMEEntity child = getMimeChildByRefNumber(pMe, pChildReference, "", doRecycle);
		if ( child != null) {
			cid = getHeaderValByName(child, "CONTENT-ID");
			if (doRecycle) {
				NSFUtils.safeRecycle( child );
			}
		}
		return cid;
	}


	/**
	 * Returns the Content-ID of the first child whose decoded filename equals pAttachmentName
	 * ignoring case. Because extractFileNameFromContentDisposition requires "attachment", inline
	 * parts never match.
	 */
	public static String getMimeContentIdbyAttachmentName (MIMEEntity pMe, String pAttachmentName, boolean doRecycle) {
		String cid = null;
		try {
			MIMEEntity child;
			MIMEEntity nextChild;
			String currentCID;
			String dispo;

			child = pMe.getFirstChildEntity();
			while ( child !=null) {
				currentCID = getHeaderValByName(child, "CONTENT-ID");
				dispo = getHeaderValByName(child, "Content-Disposition");
				if ( (StringUtils.isNotEmpty(currentCID)) && (StringUtils.isNotEmpty(dispo)) ) {
					final String fileName = extractFileNameFromContentDisposition(dispo);
					if (StringUtils.isNotEmpty(fileName) && (fileName.equalsIgnoreCase(pAttachmentName))) {
						cid = currentCID;
						break;
					}
				}
				nextChild = child.getNextEntity();
				if (doRecycle) {
					NSFUtils.safeRecycle( child );
				}
				child = nextChild;
			}
			return cid;
		} catch (Exception ex) {
			throw new ServicesPlatformException(ex);
		}
	}


	/**
	 * Removes leading < and the trailing >
	 * 
	 * @param pContentId
	 * @return
	 */
	public static String getStrippedInnerContentId (String pContentId) {
		// Each end is checked on the original string. "<abc>" becomes "abc" and "<>" becomes "".
		// pContentId must not be null.
		String correctedContentId;
		correctedContentId = pContentId;
		if (pContentId.startsWith("<")) {
			correctedContentId = correctedContentId.substring(1);
		}
		if (pContentId.endsWith(">")) {
			correctedContentId = correctedContentId.substring(0,correctedContentId.length()-1);
		}
		return correctedContentId;
	}


	/**
	 * Creates a temporary filename for the system temp folder incl. the path.
	 * Appends the extension with prefixed dot.
	 * Do not use leading dot for the pExtension parameter. !!!
	 * The returned name does not denote an existing file at the time of the check.
	 * 
	 * @param pExtension
	 * @return	String containing full path and fileName
	 */
	public static String getUnusedTempFileName(String pExtension) {
		String resultSuffix;
		String tempFieldName = null;
		if (StringUtils.isNotEmpty(pExtension)) {
			resultSuffix = "." + pExtension;
		} else {
			// An empty extension yields just ".temp".
			resultSuffix = pExtension + ".temp";
		}
		final String path = System.getProperty("java.io.tmpdir") + File.separator;
		// The digits of Math.random after its first three characters form the name, e.g. 0.8421337
		// gives "21337".
		double r = Math.random();
		tempFieldName = path + String.valueOf(r).substring(3) + resultSuffix;
		File file = new File(tempFieldName);
		// Draws again until the path does not exist yet.
		while (file.exists()) {
			r = Math.random();
	        tempFieldName = path + String.valueOf(r).substring(3) + resultSuffix;
	        file = new File(tempFieldName);
		}
		return tempFieldName;
	}


	/**
	 * Splits the decoded query on "&" and "=" and returns the first value whose name matches
	 * ignoring case, e.g. "a=1&B=2" with "b" gives "2". Pairs without a value are skipped, and a
	 * value containing "=" is cut at that sign.
	 */
	public static String getURIQueryParamValue(URI pURI, String pParamName) {
		String refQuery = pURI.getQuery();
		if (StringUtils.isNotEmpty(refQuery)) {
			String[] queryParts = null;
			String[] pair;
			queryParts = refQuery.split("&");
			for (String qPair : queryParts) {
				pair = qPair.split("=");
				if (pair.length > 1) {
					if (pair[0].equalsIgnoreCase(pParamName)) {
						return pair[1];
					}
				}
			}
		}
		return null;
	}


	public static boolean isLinkOnMatchingDocUnid(URI pURI, String pDocUnid) {
		String refPath = pURI.getPath();
		// Case-insensitive substring test of the UNID against the path; a URI with no path gives
		// false.
		return refPath != null && refPath.toLowerCase().contains(pDocUnid.toLowerCase());
	}


	/**
	 * True only when a non-empty element id follows the field segment; ids that start with "M"
	 * give null and thus false.
	 */
	public static boolean isMimeRefByNumber(URI pURI, String pRtFieldName) {
		boolean result = false;
	    String c1 = DMIMEUtils.extractElementIdFromNativeRichTextURI(pURI, pRtFieldName);
	    result = StringUtils.isNotEmpty(c1);
		return result;
	}


	/**
	 * Returns null instead of throwing when jsoup fails, logging the failure at debug level.
	 */
	public static org.jsoup.nodes.Document safeParseHtmlBodyFragment (String pContent) {
		org.jsoup.nodes.Document htmlDoc = null;
		try {
			// try to parse the body
			htmlDoc = Jsoup.parseBodyFragment(pContent);
		} catch (Exception jEx) {
			sLog.debug("Unable to parse HTML body fragment");
		}
		return htmlDoc;
	}


	/**
	 * Any parse failure, including null input, gives null instead of an exception.
	 */
	public static Integer safeParseInteger(String pIntString) {
		Integer returnval = null;
		try {
			returnval = Integer.parseInt(pIntString);
		} catch (Exception ex) {
			return returnval;
		}
		return returnval;
	}


	/**
	 * Base64-encodes the UTF-8 bytes, e.g. "abc" becomes "=?UTF-8?B?YWJj?=". Empty, null or
	 * already-prefixed values are returned unchanged.
	 */
	public static String convertTo_UTF8_MIMEHeader (String pSourceString) {
		String result = pSourceString;
		// = encoded UTF-8 values will start with
		// =?UTF-8?B?
		if ( (StringUtils.isNotEmpty(pSourceString)) &&
				(!pSourceString.startsWith(MIME_HEADER_UTF8_PREFIX)) ) {
			try {
				result = Base64.getEncoder().encodeToString(pSourceString.getBytes("UTF-8"));
				result = MIME_HEADER_UTF8_PREFIX + result + MIME_HEADER_ENCODED_ENDMARK;
			} catch (UnsupportedEncodingException ex) {
				throw(new ServicesPlatformException( ex));
			}
		}
		return result;
	}


	/**
	 * Decodes every encoded word left to right and keeps the text between words. For "x
	 * =?UTF-8?B?YWJj?= y", chunk is "UTF-8?B?YWJj", charset is "UTF-8" and the result is "x abc
	 * y". An unknown form or charset returns the whole input unchanged.
	 */
	public static String convertFrom_Encoded_MIMEHeader (String pSourceString) {
		String result = pSourceString;
		if ( (StringUtils.isNotEmpty(pSourceString)) &&
				(pSourceString.contains(MIME_HEADER_GENERAL_CHARSET_PREFIX)) &&
				(pSourceString.contains(MIME_HEADER_ENCODED_ENDMARK)) ) {
			int st;
			int ed;
			int tp;
			int indLen;
			boolean isBase64;
			String charset;
			String encContent;
			String chunk;
			result = "";
			String workingCopy = new String(pSourceString);
			st = workingCopy.indexOf(MIME_HEADER_GENERAL_CHARSET_PREFIX);
			while (st>=0) {
				ed = 0;
				tp = 0;
				indLen = 0;
				isBase64 = false;
				if (st >= 1) {
					result += workingCopy.substring(0, st);
				}
				// The end mark is searched in the remaining copy, so a word must close before the
				// next one opens.
				ed = workingCopy.indexOf(MIME_HEADER_ENCODED_ENDMARK);
				chunk = workingCopy.substring(st+MIME_HEADER_GENERAL_CHARSET_PREFIX.length(), ed);
				workingCopy = workingCopy.substring(ed+MIME_HEADER_ENCODED_ENDMARK.length(),workingCopy.length());
				if (chunk.contains(MIME_HEADER_B64_INDICATOR)) {
					tp = chunk.indexOf(MIME_HEADER_B64_INDICATOR);
					indLen = MIME_HEADER_B64_INDICATOR.length();
					isBase64 = true;
				} else if (chunk.contains(MIME_HEADER_QUOTEDTEXT_INDICATOR)) {
					tp = chunk.indexOf(MIME_HEADER_QUOTEDTEXT_INDICATOR);
					indLen = MIME_HEADER_QUOTEDTEXT_INDICATOR.length();
				} else {
					// no supported format so we exit unchanged.
					return pSourceString;
				}
				charset = chunk.substring(0, tp);
				encContent = chunk.substring(tp+indLen, chunk.length());
				if (isBase64) {
					try {
						result += new String( Base64.getDecoder().decode(encContent), charset);
					} catch (UnsupportedEncodingException ex) {
						return pSourceString;
					}
				} else {
					// Q-form text is appended as it is, without decoding.
					result += encContent;
				}
				st = workingCopy.indexOf(MIME_HEADER_GENERAL_CHARSET_PREFIX);
			}
			// Appends whatever follows the last encoded word.
			result +=  workingCopy;
		}
		return result;
	}

}
