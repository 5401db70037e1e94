// Stand-in for the host server's Java API (not its real code): a session of one user on the server.
package lotus.domino;

import java.util.Vector;

public interface Session extends Base {
	Database getDatabase(String pServer, String pPath) throws NotesException;
	Database getDatabase(String pServer, String pPath, boolean pCreateOnFail) throws NotesException;
	DbDirectory getDbDirectory(String pServer) throws NotesException;
	Directory getDirectory(String pServer) throws NotesException;
	Name createName(String pName) throws NotesException;
	DateTime createDateTime(java.util.Date pDate) throws NotesException;
	DateTime createDateTime(java.util.Calendar pCalendar) throws NotesException;
	Stream createStream() throws NotesException;
	DxlExporter createDxlExporter() throws NotesException;
	DxlImporter createDxlImporter() throws NotesException;
	Vector evaluate(String pFormula) throws NotesException;
	Vector evaluate(String pFormula, Document pDoc) throws NotesException;
	String getEffectiveUserName() throws NotesException;
	String getServerName() throws NotesException;
	String getNotesVersion() throws NotesException;
	Vector getUserGroupNameList() throws NotesException;
	String getEnvironmentString(String pName) throws NotesException;
	String getEnvironmentString(String pName, boolean pSystem) throws NotesException;
	String sendConsoleCommand(String pServer, String pCommand) throws NotesException;
	boolean isConvertMime() throws NotesException;
	boolean isConvertMIME() throws NotesException;
	void setConvertMime(boolean pConvert) throws NotesException;
	void setConvertMIME(boolean pConvert) throws NotesException;
}
