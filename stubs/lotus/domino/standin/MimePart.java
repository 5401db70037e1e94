// Stand-in for the host server's Java API (not its real code): a stored MIME entity.
package lotus.domino.standin;

import java.util.ArrayList;
import java.util.List;

public final class MimePart {
	public List<String[]> headers = new ArrayList<>();
	public String contentType = "text", subType = "plain", charset;
	public int encoding = 1725;
	public byte[] content = new byte[0];
	public List<MimePart> children = new ArrayList<>();
	public MimePart parent;

	public String[] header(String pName) {
		for (String[] h : headers) {
			if (h[0].equalsIgnoreCase(pName)) {
				return h;
			}
		}
		return null;
	}

	public MimePart copy(MimePart pParent) {
		MimePart c = new MimePart();
		for (String[] h : headers) {
			c.headers.add(h.clone());
		}
		c.contentType = contentType;
		c.subType = subType;
		c.charset = charset;
		c.encoding = encoding;
		c.content = content.clone();
		c.parent = pParent;
		for (MimePart ch : children) {
			c.children.add(ch.copy(c));
		}
		return c;
	}
}
