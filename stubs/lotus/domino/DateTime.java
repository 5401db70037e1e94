// Stand-in for the host server's Java API (not its real code): a date/time value.
package lotus.domino;

public interface DateTime extends Base {
	java.util.Date toJavaDate() throws NotesException;
	void setAnyTime() throws NotesException;
	void setAnyDate() throws NotesException;
	void adjustHour(int pHours) throws NotesException;
	void adjustDay(int pDays) throws NotesException;
	void convertToZone(int pZone, boolean pDst) throws NotesException;
	int timeDifference(DateTime pOther) throws NotesException;
	String getLocalTime() throws NotesException;
}
