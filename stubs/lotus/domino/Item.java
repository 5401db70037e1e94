// Stand-in for the host server's Java API (not its real code): an item of a document.
package lotus.domino;

import java.util.Vector;

public interface Item extends Base {
	int TEXT = 1280;
	int RICHTEXT = 1;
	int NUMBERS = 768;
	int DATETIMES = 1024;
	int NAMES = 1074;
	int READERS = 1075;
	int MIME_PART = 25;
	int getType() throws NotesException;
	String getName() throws NotesException;
	String getText() throws NotesException;
	Vector getValues() throws NotesException;
	String getValueString() throws NotesException;
	int getValueInteger() throws NotesException;
	double getValueDouble() throws NotesException;
	Vector getValueDateTimeArray() throws NotesException;
	DateTime getDateTimeValue() throws NotesException;
	MIMEEntity getMIMEEntity() throws NotesException;
	boolean isNames() throws NotesException;
	boolean isReaders() throws NotesException;
	boolean isAuthors() throws NotesException;
	boolean containsValue(Object pValue) throws NotesException;
	void setNames(boolean pFlag) throws NotesException;
	void setReaders(boolean pFlag) throws NotesException;
	void setAuthors(boolean pFlag) throws NotesException;
	void setSummary(boolean pFlag) throws NotesException;
	void setEncrypted(boolean pFlag) throws NotesException;
	void appendToTextList(String pValue) throws NotesException;
	Item copyItemToDocument(Document pDoc) throws NotesException;
	Item copyItemToDocument(Document pDoc, String pNewName) throws NotesException;
	void remove() throws NotesException;
}
