// Stand-in for the host server's Java API (not its real code): a rich text item (plain text plus attached files).
package lotus.domino.standin;

import java.util.ArrayList;
import java.util.Vector;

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
		return getText();
	}

	@Override
	public String getFormattedText(boolean pTabStrip, int pLineLen, int pMaxLen) throws NotesException {
		return getText();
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
		String t = getText().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r\n", "\n").replace("\n", "<br>");
		StringBuilder b = new StringBuilder("<html><body>").append(t);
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
