// Stand-in for the host server's Java API (not its real code): a document (note).
package lotus.domino;

import java.util.Vector;

/**
 * The public lotus.domino.Document declares many more methods than this stub (getItemValueInteger,
 * makeResponse and isResponse, for example), so only the methods listed here can be called against
 * it.
 */
public interface Document extends Base {
	String getUniversalID() throws NotesException;
	String getNoteID() throws NotesException;
	Database getParentDatabase() throws NotesException;
	String getParentDocumentUNID() throws NotesException;
	boolean isValid() throws NotesException;
	boolean isDeleted() throws NotesException;
	boolean isNewNote() throws NotesException;
	DateTime getCreated() throws NotesException;
	DateTime getLastModified() throws NotesException;
	int getSize() throws NotesException;
	String getNotesURL() throws NotesException;
	int getFTSearchScore() throws NotesException;
	Vector getAuthors() throws NotesException;
	Vector getColumnValues() throws NotesException;
	boolean hasItem(String pName) throws NotesException;
	Item getFirstItem(String pName) throws NotesException;
	Vector getItems() throws NotesException;
	Vector getItemValue(String pName) throws NotesException;
	String getItemValueString(String pName) throws NotesException;
	Item replaceItemValue(String pName, Object pValue) throws NotesException;
	Item appendItemValue(String pName, Object pValue) throws NotesException;
	void removeItem(String pName) throws NotesException;
	Item copyItem(Item pItem) throws NotesException;
	Item copyItem(Item pItem, String pNewName) throws NotesException;
	void copyAllItems(Document pTarget, boolean pReplace) throws NotesException;
	RichTextItem createRichTextItem(String pName) throws NotesException;
	MIMEEntity createMIMEEntity(String pItemName) throws NotesException;
	MIMEEntity getMIMEEntity() throws NotesException;
	MIMEEntity getMIMEEntity(String pItemName) throws NotesException;
	boolean closeMIMEEntities(boolean pSave) throws NotesException;
	boolean closeMIMEEntities(boolean pSave, String pItemName) throws NotesException;
	boolean save() throws NotesException;
	boolean save(boolean pForce) throws NotesException;
	boolean save(boolean pForce, boolean pMakeResponse) throws NotesException;
	boolean remove(boolean pForce) throws NotesException;
	boolean computeWithForm(boolean pDoDataTypes, boolean pRaiseError) throws NotesException;
	void encrypt() throws NotesException;
	void send() throws NotesException;
}
