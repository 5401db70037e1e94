/*
 * Tests mail sending, both through the sendEmail service over HTTP and through SendMailStep
 * directly, by reading back the memo written to mail.box and its MIME parts. memo finds a memo by
 * subject, so each test gives its memos unique subjects with fresh. send runs the step in Bob's
 * session and checks that the session's MIME conversion flag is on afterward.
 */
package obmerix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.ibm.domino.osgi.core.context.ContextInfo;
import com.ibm.freedom.servlet.services.SendMailStep;

import lotus.domino.standin.Db;
import lotus.domino.standin.MimePart;
import lotus.domino.standin.Note;
import lotus.domino.standin.NoteItem;
import lotus.domino.standin.Server;
import obmerix.impl.datastore.DAttachment;

/** Sending mail. */
public class MailTest {

	private static String fresh(String pPrefix) {
		// A space and the base-36 nano time follow the prefix, so each subject can be found alone
		// in mail.box.
		return pPrefix + " " + Long.toString(System.nanoTime(), 36);
	}

	/** The memo of that subject in the stand-in's mail.box, or null. */
	private static Note memo(String pSubject) {
		Db mailBox = Server.get().getDb("mail.box");
		// mail.box may not exist before the first memo, and then there is no memo.
		if (mailBox != null) {
			// The first memo whose Subject equals the given text is returned.
			for (Note doc : mailBox.getNotes()) {
				if (doc.getText("Subject").equals(pSubject)) {
					return doc;
				}
			}
		}
		return null;
	}

	private static MimePart body(Note pMemo) {
		NoteItem body = pMemo.getItem("Body");
		// Fails unless Body is a MIME item, then returns its top part.
		assertEquals(NoteItem.MIME_PART, body.type);
		return body.mime;
	}

	private static String text(MimePart pPart) {
		// Part content is raw bytes, read back here as UTF-8.
		return new String(pPart.content, StandardCharsets.UTF_8);
	}

	/** Sends as Bob through the send-mail service that the Activator's init() hands to the platform. */
	private static void send(String pTo, String pCc, String pSubject, List<?> pAttachments, Map<String, Object> pContent) throws Exception {
		// Starts the host if needed, since the step relies on the program's initialization.
		Host.get();
		lotus.domino.Session session = Server.get().openSession("buser", false);
		ContextInfo.setUserSession(session);
		try {
			// Only to, cc, subject, attachments and content are given; the other arguments are
			// null.
			SendMailStep.sINSTANCE.sendMail(null, pTo, pCc, null, pSubject, pAttachments, pContent, null);
			assertTrue("MIME conversion restored", session.isConvertMIME());
		} finally {
			ContextInfo.setUserSession(null);
		}
	}

	@Test
	public void emailServiceDeliversAMimeMemoToTheMailBox() throws Exception {
		String subject = fresh("Report");
		// The to field holds two addresses separated by "; ", which become two SendTo entries.
		String[] answer = Host.http("POST", "/secure/org/services/invoke/sendEmail", "buser", "{\"to\":\"ann@x.example; ben@x.example\",\"cc\":\"carol.reader@org.example\","
				+ "\"bcc\":\"audit@x.example\",\"replyTo\":\"desk@x.example\",\"subject\":\"" + subject + "\",\"body\":\"Plain text\",\"html\":\"<b>Bold</b>\"}");
		assertEquals(answer[1], "200", answer[0]);
		Note memo = memo(subject);
		assertNotNull(memo);
		assertEquals("memo", memo.getText("Form"));
		assertEquals(List.of("ann@x.example", "ben@x.example"), memo.getValues("SendTo"));
		assertEquals(List.of("carol.reader@org.example"), memo.getValues("CopyTo"));
		assertEquals(List.of("audit@x.example"), memo.getValues("BlindCopyTo"));
		// The single replyTo address fills ReplyTo, Principal and INetFrom alike.
		for (String item : new String[] { "ReplyTo", "Principal", "INetFrom" }) {
			assertEquals(item, List.of("desk@x.example"), memo.getValues(item));
		}
		MimePart body = body(memo);
		// header returns the header's parts, with its value at index 1.
		assertEquals("1.0", body.header("MIME-Version")[1]);
		assertEquals("multipart/alternative", body.contentType + "/" + body.subType);
		// Plain text first, then HTML, as the two alternatives.
		assertEquals(2, body.children.size());
		assertEquals("text/plain;charset=\"UTF-8\"", body.children.get(0).header("Content-Type")[1]);
		assertEquals("Plain text", text(body.children.get(0)));
		assertEquals("text/html", body.children.get(1).contentType + "/" + body.children.get(1).subType);
		// The HTML is wrapped in html, head and body tags with CRLF line ends.
		assertEquals("<html>\r\n<head />\r\n<body>\r\n<b>Bold</b></body>\r\n</html>\r\n", text(body.children.get(1)));
	}

	@Test
	public void attachmentsMakeAMixedMemoWithOnePartEach() throws Exception {
		String subject = fresh("Files");
		byte[] pdf = { 37, 80, 68, 70, 0, -1 };
		Map<String, Object> content = new HashMap<String, Object>();
		content.put("html", "<p>See files</p>");
		// The list holds a DAttachment and a plain string. Only the attachment becomes a part, as
		// the two children show.
		send("bob.user@org.example", null, subject, List.of(new DAttachment(pdf, "résumé.pdf", "application/pdf"), "not an attachment"), content);

		MimePart body = body(memo(subject));
		// With attachments the top part is multipart/mixed: the text alternatives first, then one
		// part per file.
		assertEquals("multipart/mixed;boundary=\"=NextMixedPart_=\"", body.header("Content-Type")[1]);
		assertEquals(2, body.children.size());
		MimePart alternative = body.children.get(0);
		assertEquals("alternative", alternative.subType);
		assertEquals("no plain text given, only the html part", 1, alternative.children.size());
		assertEquals("<html>\r\n<head />\r\n<body>\r\n<p>See files</p></body>\r\n</html>\r\n", text(alternative.children.get(0)));
		MimePart file = body.children.get(1);
		// The non-ASCII file name is sent as a UTF-8 base64 encoded word.
		assertEquals("attachment; filename=\"=?UTF-8?B?csOpc3Vtw6kucGRm?=\"", file.header("Content-Disposition")[1]);
		assertEquals("application/pdf", file.header("Content-Type")[1]);
		assertEquals(1730, file.encoding);
		// The file bytes arrive unchanged.
		assertArrayEquals(pdf, file.content);
	}

	@Test
	public void plainTextGoesToRichTextAndNoTargetSendsNothing() throws Exception {
		String subject = fresh("Note");
		Map<String, Object> content = new HashMap<String, Object>();
		content.put("text/plain", "Line one");
		// Both keys hold text, and the assertions show that the text/plain value is used.
		content.put("plain", "ignored: the media type key wins");
		// The empty first address is dropped. The subject's surrounding newlines and spaces are
		// trimmed, since memo finds it by the bare subject.
		send(" ; creader@org.example", "", "\n" + subject + "\n ", List.of(), content);
		Note memo = memo(subject);
		assertEquals(List.of("creader@org.example"), memo.getValues("SendTo"));
		// An empty cc is stored as one empty entry, not as an empty list.
		assertEquals("no cc gives one empty entry", List.of(""), memo.getValues("CopyTo"));
		// Plain text only, with no HTML, gives a rich text Body instead of MIME.
		assertEquals(NoteItem.RICHTEXT, memo.getItem("Body").type);
		assertTrue(NoteItem.text(memo.getItem("Body").values.get(0)).contains("Line one"));

		String none = fresh("Nobody");
		// With no recipient, no memo is written to mail.box.
		send(null, "", none, List.of(), content);
		assertNull(memo(none));
	}
}
