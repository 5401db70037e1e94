// Stand-in for the host server's Java API (not its real code): a column of a view's design.
package lotus.domino;

public interface ViewColumn extends Base {
	String getItemName() throws NotesException;
	String getTitle() throws NotesException;
	int getPosition() throws NotesException;
	int getColumnValuesIndex() throws NotesException;
	boolean isResortAscending() throws NotesException;
	boolean isResortDescending() throws NotesException;
	int getTimeDateFmt() throws NotesException;
	int getNumberFormat() throws NotesException;
	int getDateFmt() throws NotesException;
	int getTimeFmt() throws NotesException;
	void setTitle(String pTitle) throws NotesException;
	void setFormula(String pFormula) throws NotesException;
	void setHidden(boolean pHidden) throws NotesException;
	void setResortAscending(boolean pFlag) throws NotesException;
	void setResortDescending(boolean pFlag) throws NotesException;
	void setSorted(boolean pFlag) throws NotesException;
	void setSortDescending(boolean pFlag) throws NotesException;
	void setPosition(int pPosition) throws NotesException;
	void setWidth(int pWidth) throws NotesException;
	void setTimeZoneFmt(int pFormat) throws NotesException;
	void setTimeDateFmt(int pFormat) throws NotesException;
	void setTimeFmt(int pFormat) throws NotesException;
	void setDateFmt(int pFormat) throws NotesException;
	void setNumberFormat(int pFormat) throws NotesException;
	void setNumberDigits(int pDigits) throws NotesException;
}
