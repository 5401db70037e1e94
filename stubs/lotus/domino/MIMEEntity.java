// Stand-in for the host server's Java API (not its real code): a MIME entity of a MIME item.
package lotus.domino;

import java.util.Vector;

public interface MIMEEntity extends Base {
	int ENC_NONE = 1725;
	int ENC_BASE64 = 1727;
	int ENC_IDENTITY_8BIT = 1729;
	int ENC_IDENTITY_BINARY = 1730;
	MIMEEntity createChildEntity() throws NotesException;
	MIMEHeader createHeader(String pName) throws NotesException;
	MIMEEntity getFirstChildEntity() throws NotesException;
	MIMEEntity getNextSibling() throws NotesException;
	MIMEEntity getNextEntity() throws NotesException;
	Vector getHeaderObjects() throws NotesException;
	String getHeaders() throws NotesException;
	String getContentType() throws NotesException;
	String getContentSubType() throws NotesException;
	String getCharset() throws NotesException;
	int getEncoding() throws NotesException;
	String getContentAsText() throws NotesException;
	void getContentAsBytes(Stream pStream) throws NotesException;
	void getContentAsBytes(Stream pStream, boolean pDecoded) throws NotesException;
	void setContentFromText(Stream pStream, String pContentType, int pEncoding) throws NotesException;
	void setContentFromBytes(Stream pStream, String pContentType, int pEncoding) throws NotesException;
	void encodeContent(int pEncoding) throws NotesException;
	void decodeContent() throws NotesException;
	void remove() throws NotesException;
}
