// Stand-in for the host server's Java API (not its real code): a rich text item.
package lotus.domino;

import java.util.Vector;

public interface RichTextItem extends Item {
	String getUnformattedText() throws NotesException;
	String getFormattedText(boolean pTabStrip, int pLineLen, int pMaxLen) throws NotesException;
	void appendText(String pText) throws NotesException;
	String convertToHTML(Vector pOutRefs) throws NotesException;
	Vector getHTMLReferences() throws NotesException;
	Vector getEmbeddedObjects() throws NotesException;
}
