/*
 * Sends one email by building a Domino memo document in the builder database and calling its send.
 * init registers this instance as the shared SendMailStep service, and sendMail does the real
 * work. sendMail stops early when no recipient is given, cleans the address lists, and picks the
 * plain and HTML bodies from the content map. It then writes either a rich-text Body, when there
 * is only plain text, or a MIME Body tree that also carries any attachments. The session's
 * MIME-conversion flag is saved before the Body is built and restored afterwards, and the Domino
 * objects are recycled in a finally block.
 */
package obmerix.impl.service;

import com.ibm.form.nitro.datastore.model.IAttachment;
import com.ibm.form.nitro.service.common.EmailUtils;
import com.ibm.form.nitro.service.email.SendMailService;
import com.ibm.form.nitro.service.exception.NitroException;
import com.ibm.form.nitro.service.web.IHttpHelper;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;
import com.ibm.freedom.servlet.services.SendMailStep;

import obmerix.impl.datastore.DAppUtils;
import obmerix.impl.nl.Messages;
import obmerix.util.NSFUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeUtility;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.MIMEEntity;
import lotus.domino.MIMEHeader;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;
import lotus.domino.Session;
import lotus.domino.Stream;

import org.apache.commons.lang.StringUtils;

/**
 * Implementation of the email service.
 */
public class DSendMailService extends SendMailService {
	/**
	 * Shared by all instances; the trace output also needs mNitroConfig's email trace switch to be
	 * on.
	 */
	private static Log sLog = LogFactory.getLog(DSendMailService.class);

	@Override
	public void init() {
		// Static registration, so the most recently initialised instance is the one SendMailStep
		// reaches.
		SendMailStep.sINSTANCE = this;
	}

	/**
	 * Appended after "text/plain;" or "text/html;" to form the full content type of each body
	 * part.
	 */
	public static final String MAIL_CHARSET = "charset=\"UTF-8\"";
	protected static final String HTML = "html";
	protected static final String PLAIN = "plain";

	/**
	 * Either body may be absent, and pSubject and pReplyTo may be null; NotesException is passed
	 * to processException, and the method returns normally when that yields null.
	 */
	@Override
	public void sendMail(final IHttpHelper pHttpHelper, final String pEmailTarget, final String pCCTarget, final String pBCCTarget, String pSubject, final List pAttachments, final Map<String, Object> pContent, String pReplyTo) {
		sLog.debug("Enter sendMail.");
		try {
			// Check if there is any reason to continue
			if (StringUtils.isEmpty(pEmailTarget) && StringUtils.isEmpty(pCCTarget) && StringUtils.isEmpty(pBCCTarget)) {
				if (sLog.isTraceEnabled() && mNitroConfig.isEmailTraceEnabled()) {
					sLog.debug("Not sending email becuase there was no target (to, cc, bcc).");
				}
				return;
			}
			// Each list is cleaned before use because it is later split on commas into a
			// multi-value item.
			String sendTo = EmailUtils.cleanupEmailAddressesString(pEmailTarget);
			String copyTo = EmailUtils.cleanupEmailAddressesString(pCCTarget);
			String blindCopyTo = EmailUtils.cleanupEmailAddressesString(pBCCTarget);
			String replyToValue = EmailUtils.cleanupEmailAddressesString(pReplyTo);

			// Ensure the subject isn't null anymore.
			if (pSubject == null) {
				// Keeps the replaceAll and trim on the subject from failing.
				pSubject = "";
			}

			if (sLog.isTraceEnabled() && mNitroConfig.isEmailTraceEnabled()) {
				sLog.debug("INITIAL SUBJECT: " + pSubject);
				sLog.debug("INITIAL SENDTO: " + sendTo);
				sLog.debug("INITIAL COPYTO: " + copyTo);
				sLog.debug("INITIAL BLINDCOPYTO: " + blindCopyTo);
				sLog.debug("INITIAL REPLYTO: " + replyToValue);
			}

			// Empty defaults let the isBlank tests below choose the body format without null
			// checks.
			String plainContent = "";
			String mimeContent = "";

			// Get the content (keyed either by media type or by short name, support both)
			if (pContent.size() > 0) {
				// Media-type keys win over short names, so a map holding both "text/plain" and
				// "plain" uses the first.
				if (pContent.containsKey("text/plain")) {
					plainContent = pContent.get("text/plain").toString();
				}
				else if (pContent.containsKey(PLAIN)) {
					plainContent = pContent.get(PLAIN).toString();
				}

				if (pContent.containsKey("text/html")) {
					mimeContent = pContent.get("text/html").toString();
				}
				else if (pContent.containsKey(HTML)) {
					mimeContent = pContent.get(HTML).toString();
				}
			}

			// Turns the raw attachment list into IAttachment objects, whose file name, content
			// type and bytes are read further down.
			List<IAttachment> attachments = getAttachments(pHttpHelper, pAttachments);

			Session sessionNot = null;

			sessionNot = NSFUtils.getSession(true);
			Document memoDoc = null;
			MIMEEntity parentMimePart = null;
			MIMEEntity mixedMimePart = null;
			MIMEEntity mimePart = null;
			MIMEHeader mimeHeader = null;
			Stream plaintextStream = null;
			Stream mimeStream = null;
			RichTextItem richTextItem = null;
			// Save the setting now and restore it in the finally block
			boolean isSessionConvertingMIME = sessionNot.isConvertMIME();
			try {
				
				// The memo is created in the database cached for this thread, so that cache must
				// already hold one.
				Database db = DAppUtils.getBuilderDatabaseFromThreadCache();
				memoDoc = db.createDocument();
				memoDoc.replaceItemValue("form", "memo");
				// Newlines are removed so a multi-line subject becomes one header line, for
				// example "Order\n42" becomes "Order42".
				memoDoc.replaceItemValue("subject", pSubject.replaceAll("\n", "").trim());
				memoDoc.replaceItemValue("sendto", NSFUtils.stringArrayToVector(sendTo.split(",")));
				memoDoc.replaceItemValue("copyto", NSFUtils.stringArrayToVector(copyTo.split(",")));
				memoDoc.replaceItemValue("blindcopyto", NSFUtils.stringArrayToVector(blindCopyTo.split(",")));
				memoDoc.replaceItemValue("replyto", NSFUtils.stringArrayToVector(replyToValue.split(",")));
				// The reply-to list is also written as principal and inetfrom, so one value fills
				// all three items.
				memoDoc.replaceItemValue("principal", NSFUtils.stringArrayToVector(replyToValue.split(",")));
				memoDoc.replaceItemValue("inetfrom", NSFUtils.stringArrayToVector(replyToValue.split(",")));

				if (sLog.isTraceEnabled() && mNitroConfig.isEmailTraceEnabled()) {
					sLog.debug("MEMO SUBJECT: " + memoDoc.getItemValueString("subject"));
					sLog.debug("MEMO SENDTO: " + memoDoc.getItemValueString("sendto"));
					sLog.debug("MEMO COPYTO: " + memoDoc.getItemValueString("copyto"));
					sLog.debug("MEMO BLINDCOPYTO: " + memoDoc.getItemValueString("blindcopyto"));
					sLog.debug("MEMO REPLYTO: " + memoDoc.getItemValueString("replyto"));
				}

				if (sLog.isTraceEnabled() && mNitroConfig.isEmailTraceEnabled()) {
					sLog.debug("MEMO BODY... " + (StringUtils.isBlank(mimeContent) ? "PLAIN: " +  plainContent : "HTML: " + mimeContent));
				}

				// Rich text is used only for plain text with no HTML; when both are blank the MIME
				// branch still runs and sends an empty HTML page.
				if (StringUtils.isBlank(mimeContent) && StringUtils.isNotBlank(plainContent)) {
					richTextItem = memoDoc.createRichTextItem("Body");
					richTextItem.appendText(plainContent);
				}
				else {
					// Decides whether an outer multipart/mixed layer is needed to carry files next
					// to the body.
					boolean hasAttachment = false;
					if (attachments != null && attachments.size() > 0) {
						hasAttachment = true;
					}
					// Don't let a MIME document convert itself
					sessionNot.setConvertMIME(false);
					// With conversion off, the MIME entities are kept as MIME instead of being
					// turned into rich text while they are built.
					parentMimePart = memoDoc.createMIMEEntity("Body");
					mimeHeader = parentMimePart.createHeader("MIME-Version");
					mimeHeader.setHeaderVal("1.0");
					// With attachments the tree is mixed → (alternative → plain, html) plus one
					// child per file; without them the parent itself is the alternative part.
					if (hasAttachment) {
						mimeHeader = parentMimePart.createHeader("Content-Type");
						mimeHeader.setHeaderValAndParams("multipart/mixed;boundary=\"=NextMixedPart_=\"");
						mixedMimePart = parentMimePart.createChildEntity();
					}
					else {
						mixedMimePart = parentMimePart;
					}

					if (sLog.isTraceEnabled() && mNitroConfig.isEmailTraceEnabled()) {
						sLog.debug("MIME-PART (Parent) Content-Type: " + parentMimePart.getContentType());
						sLog.debug("MIME-PART (Parent) Encoding: " + parentMimePart.getEncoding());
					}
					mimeHeader = mixedMimePart.createHeader("Content-Type");
					mimeHeader.setHeaderValAndParams("multipart/alternative;boundary=\"=NextAlternativePart_=\"");
					// The plain part is added before the HTML part, since mail readers tend to
					// prefer the last alternative they can show.
					if (StringUtils.isNotBlank(plainContent)) {
						plaintextStream = sessionNot.createStream();
						plaintextStream.writeText(plainContent);
						mimePart = mixedMimePart.createChildEntity();
						mimePart.setContentFromText(plaintextStream, "text/plain;" + MAIL_CHARSET, MIMEEntity.ENC_NONE);
					}

					// Stream containing our HTML content
					mimeStream = sessionNot.createStream();
					// Write the <html> and <body> tags around the mimeContent used in the body
					mimeStream.writeText("<html>", 0);
					// Only the fixed tags use the 0 flag; the caller's HTML is written between
					// them unchanged.
					mimeStream.writeText("<head />", 0);
					mimeStream.writeText("<body>", 0);
					mimeStream.writeText(mimeContent);
					mimeStream.writeText("</body>", 0);
					mimeStream.writeText("</html>", 0);
					// Child MIME part contains our HTML
					mimePart = mixedMimePart.createChildEntity();
					// Both body parts use ENC_NONE, so the text is stored without transfer
					// encoding.
					mimePart.setContentFromText(mimeStream, "text/html;" + MAIL_CHARSET, MIMEEntity.ENC_NONE);
					if (hasAttachment) {
						// Loop through and add each file as an attachment
						for (IAttachment currAttachment : attachments) {
							if (sLog.isTraceEnabled() && mNitroConfig.isEmailTraceEnabled()) {
								sLog.debug("ADDING ATTACHMENT FILENAME: " + currAttachment.getFileName());
								sLog.debug("ADDING ATTACHMENT CONTENT-TYPE: " + currAttachment.getContentType());
							}
							// Attachments hang off the parent rather than the alternative part,
							// making each file a sibling of the body.
							mimePart = parentMimePart.createChildEntity();
							MIMEHeader disposition = mimePart.createHeader("Content-Disposition");
							String encodedFileName = currAttachment.getFileName();
							try {
								// Base64 encoded-word form is applied only to names with non-ASCII
								// characters, so quotes and spaces in names still reach the
								// header.
								encodedFileName = MimeUtility.encodeText(currAttachment.getFileName(), "UTF-8", "B");
							} catch (UnsupportedEncodingException e) {
								throw new ServicesPlatformException(Messages.DSendMailService_CLFNI3051E_FailedToEncodeAttachmentFileName, new Object[]{currAttachment.getFileName()});
							}
							disposition.setHeaderValAndParams("attachment; filename=\"" + encodedFileName + "\"");
							Stream tempStream = sessionNot.createStream();
							// The whole attachment is held in memory as a byte array before it is
							// copied into the Domino stream.
							InputStream is = new ByteArrayInputStream(currAttachment.getContent());
							tempStream.setContents(is);
							// ENC_IDENTITY_BINARY stores the bytes as they are, and the per-file
							// stream is recycled at once so a long loop does not keep native
							// handles alive.
							mimePart.setContentFromBytes(tempStream, currAttachment.getContentType(), MIMEEntity.ENC_IDENTITY_BINARY);
							NSFUtils.safeRecycle(tempStream);
						}
					}
					// Writes the built MIME tree back to the Body item, which has to happen before
					// send.
					memoDoc.closeMIMEEntities(true);
				}
				memoDoc.send();
				if(sLog.isDebugEnabled()){
					sLog.debug("sendMail. Sent mail memo: " + memoDoc.getUniversalID());
				}
			}
			finally {
				// Runs whether sending worked or threw; safeRecycle is given objects that may
				// still be null when the plain-text branch ran.
				NSFUtils.safeRecycle(richTextItem);
				NSFUtils.safeRecycle(plaintextStream);
				NSFUtils.safeRecycle(mimeStream);
				NSFUtils.safeRecycle(mimeHeader);
				NSFUtils.safeRecycle(parentMimePart);
				NSFUtils.safeRecycle(memoDoc);
				// Restore MIME conversion setting
				sessionNot.setConvertMime(isSessionConvertingMIME);
			}
		}
		catch (NotesException e) {
			// A null result from processException means the Notes error is dropped and the caller
			// sees no failure.
			NitroException se = processException(e);
			if (se != null) {
				throw se;
			}
		}
		finally {
			sLog.debug("Exit sendMail.");
		}
	}
}
