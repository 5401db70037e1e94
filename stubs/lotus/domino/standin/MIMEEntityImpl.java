// Stand-in for the host server's Java API (not its real code): a MIME entity of a MIME item (content kept decoded).
package lotus.domino.standin;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;

import lotus.domino.MIMEEntity;
import lotus.domino.MIMEHeader;
import lotus.domino.NotesException;
import lotus.domino.Stream;

public class MIMEEntityImpl implements MIMEEntity {
	private final DocumentImpl mDoc;
	private final NoteItem mItem;
	private final MimePart mPart;

	MIMEEntityImpl(DocumentImpl pDoc, NoteItem pItem, MimePart pPart) {
		mDoc = pDoc;
		mItem = pItem;
		mPart = pPart;
	}

	private MIMEEntityImpl wrap(MimePart pPart) {
		return pPart == null ? null : new MIMEEntityImpl(mDoc, mItem, pPart);
	}

	// sets type, subtype and charset from a Content-Type value
	static void setType(MimePart pPart, String pValue) {
		String[] p = pValue.split(";");
		String[] t = p[0].trim().split("/", 2);
		pPart.contentType = t[0].trim().toLowerCase();
		pPart.subType = t.length > 1 ? t[1].trim().toLowerCase() : "";
		pPart.charset = null;
		for (int i = 1; i < p.length; i++) {
			String[] kv = p[i].split("=", 2);
			if (kv.length == 2 && kv[0].trim().equalsIgnoreCase("charset")) {
				pPart.charset = kv[1].trim().replace("\"", "");
			}
		}
	}

	private void setContent(Stream pStream, String pContentType, int pEncoding) {
		mPart.content = ((StreamImpl) pStream).bytes();
		mPart.encoding = pEncoding;
		String[] h = mPart.header("Content-Type");
		if (h == null) {
			mPart.headers.add(new String[] { "Content-Type", pContentType });
		} else {
			h[1] = pContentType;
		}
		setType(mPart, pContentType);
	}

	@Override
	public synchronized MIMEEntity createChildEntity() throws NotesException {
		MimePart c = new MimePart();
		c.parent = mPart;
		mPart.children.add(c);
		if (mPart.header("Content-Type") == null) {
			mPart.contentType = "multipart";
			mPart.subType = "mixed";
		}
		return wrap(c);
	}

	@Override
	public MIMEHeader createHeader(String pName) throws NotesException {
		String[] h = { pName, "" };
		mPart.headers.add(h);
		return new MIMEHeaderImpl(mPart, h);
	}

	@Override
	public MIMEEntity getFirstChildEntity() throws NotesException {
		return mPart.children.isEmpty() ? null : wrap(mPart.children.get(0));
	}

	private static MimePart nextSibling(MimePart pPart) {
		if (pPart.parent == null) {
			return null;
		}
		List<MimePart> s = pPart.parent.children;
		int i = s.indexOf(pPart);
		return i >= 0 && i + 1 < s.size() ? s.get(i + 1) : null;
	}

	@Override
	public MIMEEntity getNextSibling() throws NotesException {
		return wrap(nextSibling(mPart));
	}

	@Override
	public MIMEEntity getNextEntity() throws NotesException {
		if (!mPart.children.isEmpty()) {
			return wrap(mPart.children.get(0));
		}
		for (MimePart p = mPart; p != null; p = p.parent) {
			MimePart n = nextSibling(p);
			if (n != null) {
				return wrap(n);
			}
		}
		return null;
	}

	@Override
	public Vector getHeaderObjects() throws NotesException {
		Vector<MIMEHeader> r = new Vector<>();
		for (String[] h : mPart.headers) {
			r.add(new MIMEHeaderImpl(mPart, h));
		}
		return r;
	}

	@Override
	public String getHeaders() throws NotesException {
		StringBuilder b = new StringBuilder();
		for (String[] h : mPart.headers) {
			b.append(h[0]).append(": ").append(h[1]).append("\r\n");
		}
		if (mPart.header("Content-Type") == null) {
			b.append("Content-Type: ").append(getContentType()).append('/').append(getContentSubType());
			b.append(mPart.charset == null ? "" : "; charset=" + mPart.charset).append("\r\n");
		}
		String enc = mPart.encoding == ENC_BASE64 ? "base64" : mPart.encoding == ENC_IDENTITY_8BIT ? "8bit" : mPart.encoding == ENC_IDENTITY_BINARY ? "binary" : null;
		if (enc != null && mPart.header("Content-Transfer-Encoding") == null) {
			b.append("Content-Transfer-Encoding: ").append(enc).append("\r\n");
		}
		return b.toString();
	}

	@Override
	public String getContentType() throws NotesException {
		return mPart.contentType;
	}

	@Override
	public String getContentSubType() throws NotesException {
		return mPart.subType;
	}

	@Override
	public String getCharset() throws NotesException {
		return mPart.charset == null ? "" : mPart.charset;
	}

	@Override
	public int getEncoding() throws NotesException {
		return mPart.encoding;
	}

	@Override
	public String getContentAsText() throws NotesException {
		Charset c = StandardCharsets.UTF_8;
		try {
			if (mPart.charset != null && !mPart.charset.isEmpty()) {
				c = Charset.forName(mPart.charset);
			}
		} catch (RuntimeException e) {
			c = StandardCharsets.UTF_8;
		}
		return new String(mPart.content, c);
	}

	@Override
	public void getContentAsBytes(Stream pStream) throws NotesException {
		((StreamImpl) pStream).append(mPart.content);
	}

	/**
	 * pDecoded is ignored here: the stored bytes are streamed as they are, whereas the
	 * lotus.domino API decodes the content first when the flag is true.
	 */
	@Override
	public void getContentAsBytes(Stream pStream, boolean pDecoded) throws NotesException {
		getContentAsBytes(pStream);
	}

	@Override
	public void setContentFromText(Stream pStream, String pContentType, int pEncoding) throws NotesException {
		setContent(pStream, pContentType, pEncoding);
	}

	@Override
	public void setContentFromBytes(Stream pStream, String pContentType, int pEncoding) throws NotesException {
		setContent(pStream, pContentType, pEncoding);
	}

	/**
	 * Only the encoding number is recorded; the content bytes are left as they are, while the
	 * lotus.domino API re-encodes the content itself.
	 */
	@Override
	public void encodeContent(int pEncoding) throws NotesException {
		mPart.encoding = pEncoding;
	}

	/**
	 * As with encodeContent, only the encoding number changes and the bytes are not decoded,
	 * unlike the lotus.domino API.
	 */
	@Override
	public void decodeContent() throws NotesException {
		mPart.encoding = ENC_NONE;
	}

	@Override
	public void remove() throws NotesException {
		if (mPart.parent != null) {
			mPart.parent.children.remove(mPart);
		} else {
			mDoc.edit().removeItem(mItem);
		}
	}

	/**
	 * An empty recycle: no native handle is released, unlike the lotus.domino API.
	 */
	@Override
	public void recycle() throws NotesException {
	}
}
