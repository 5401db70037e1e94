// Stand-in for the host server's Java API (not its real code): parses raw MIME header lines with mime4j.
package com.ibm.domino.commons.mime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.james.mime4j.MimeIOException;
import org.apache.james.mime4j.message.Header;
import org.apache.james.mime4j.message.Message;

public final class MimeMessageParser {

	private MimeMessageParser() {
	}

	public static Header parseHeaders(String pRawHeaders) throws MimeIOException, IOException {
		String raw = pRawHeaders == null ? "" : pRawHeaders;
		// the header block ends at an empty line
		if (!raw.endsWith("\r\n\r\n") && !raw.endsWith("\n\n")) {
			raw = raw.endsWith("\n") ? raw + "\r\n" : raw + "\r\n\r\n";
		}
		// mime4j's message parser turns each raw header line into its typed field (Content-Disposition, ...)
		return new Message(new ByteArrayInputStream(raw.getBytes(StandardCharsets.UTF_8))).getHeader();
	}
}
