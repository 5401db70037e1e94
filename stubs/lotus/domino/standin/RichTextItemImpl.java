// Stand-in for the host server's Java API (not its real code): a rich text item (plain text plus attached files).
package lotus.domino.standin;

import java.util.ArrayList;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import lotus.domino.NotesException;
import lotus.domino.RichTextItem;

public class RichTextItemImpl extends ItemImpl implements RichTextItem {
	RichTextItemImpl(DocumentImpl pDoc, NoteItem pItem) {
		super(pDoc, pItem);
		if (pItem.attachments == null) {
			pItem.attachments = new ArrayList<>();
		}
	}

	@Override
	public String getUnformattedText() throws NotesException {
		return render(false);
	}

	/**
	 * All three arguments are ignored and the plain unformatted text is returned; the lotus.domino
	 * API strips tabs and wraps lines to pLineLen and cuts the text to pMaxLen.
	 */
	@Override
	public String getFormattedText(boolean pTabStrip, int pLineLen, int pMaxLen) throws NotesException {
		return render(false);
	}

	// the text (paragraphs on lines), or HTML with a $FILE link for each attachment reference; rich text read from DXL is kept as its XML
	private String render(boolean pHtml) throws NotesException {
		String v = getText();
		if (!v.trim().startsWith("<richtext")) {
			return pHtml ? esc(v).replace("\r\n", "\n").replace("\n", "<br>") : v;
		}
		StringBuilder b = new StringBuilder();
		try {
			render(Dxl.parse(new InputSource(new java.io.StringReader(v))).getDocumentElement(), pHtml, b);
		} catch (Exception ex) {
			throw new NotesException(4000, "Invalid rich text: " + ex.getMessage());
		}
		return b.toString().trim();
	}

	private void render(Node pNode, boolean pHtml, StringBuilder pOut) throws NotesException {
		for (Node c = pNode.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeType() == Node.TEXT_NODE) {
				pOut.append(pHtml ? esc(c.getNodeValue()) : c.getNodeValue());
			} else if (c instanceof Element && Dxl.local(c).equalsIgnoreCase("attachmentref")) {
				String name = ((Element) c).getAttribute("name");
				pOut.append(pHtml ? "<a href=\"/__" + mDoc.getParentDatabase().getReplicaID() + ".nsf/0/" + mDoc.getUniversalID() + "/$FILE/" + name + "?OpenElement\">" + esc(name) + "</a>" : name);
			} else if (c instanceof Element) {
				render(c, pHtml, pOut);
				if (Dxl.local(c).equalsIgnoreCase("par")) {
					pOut.append(pHtml ? "<br>" : "\n");
				}
			}
		}
	}

	private static String esc(String pText) {
		return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public void appendText(String pText) throws NotesException {
		synchronized (mDoc.getNote()) {
			String t = mItem.values.isEmpty() ? "" : NoteItem.text(mItem.values.get(0));
			mItem.values.clear();
			mItem.values.add(t + pText);
		}
	}

	@Override
	public String convertToHTML(Vector pOutRefs) throws NotesException {
		StringBuilder b = new StringBuilder("<html><body>").append(render(true));
		if (pOutRefs != null) {
			pOutRefs.addAll(getHTMLReferences());
		}
		return b.append("</body></html>").toString();
	}

	@Override
	public Vector getHTMLReferences() throws NotesException {
		return new Vector<>();
	}

	@Override
	public Vector getEmbeddedObjects() throws NotesException {
		Vector<Object> r = new Vector<>();
		for (Object[] a : new ArrayList<>(mItem.attachments)) {
			r.add(new EmbeddedObjectImpl(mItem, a));
		}
		return r;
	}
}
