// Stand-in for the host server's Java API (not its real code): a column of a view, read from and written to the view's design.
package lotus.domino.standin;

import lotus.domino.NotesException;
import lotus.domino.ViewColumn;

public class ViewColumnImpl implements ViewColumn {
	private final ViewImpl mView;
	private final ColumnDesign mCol;

	ViewColumnImpl(ViewImpl pView, ColumnDesign pCol) {
		mView = pView;
		mCol = pCol;
	}

	ColumnDesign design() {
		return mCol;
	}

	private void changed() {
		mView.saveDesign();
	}

	@Override
	public String getItemName() throws NotesException {
		String i = ViewImpl.itemOf(mCol);
		return i == null ? "" : i;
	}

	@Override
	public String getTitle() throws NotesException {
		return mCol.title == null ? "" : mCol.title;
	}

	@Override
	public int getPosition() throws NotesException {
		return mView.design().columns.indexOf(mCol) + 1;
	}

	@Override
	public int getColumnValuesIndex() throws NotesException {
		if (ViewImpl.isConstant(mCol)) {
			return 65535;
		}
		int k = 0;
		for (ColumnDesign c : mView.design().columns) {
			if (c == mCol) {
				return k;
			}
			if (!ViewImpl.isConstant(c)) {
				k++;
			}
		}
		return 65535;
	}

	@Override
	public boolean isResortAscending() throws NotesException {
		return mCol.resortAscending;
	}

	@Override
	public boolean isResortDescending() throws NotesException {
		return mCol.resortDescending;
	}

	@Override
	public int getTimeDateFmt() throws NotesException {
		return mCol.timeDateFmt;
	}

	@Override
	public int getNumberFormat() throws NotesException {
		return mCol.numberFormat;
	}

	@Override
	public int getDateFmt() throws NotesException {
		return mCol.dateFmt;
	}

	@Override
	public int getTimeFmt() throws NotesException {
		return mCol.timeFmt;
	}

	@Override
	public void setTitle(String pTitle) throws NotesException {
		mCol.title = pTitle;
		changed();
	}

	@Override
	public void setFormula(String pFormula) throws NotesException {
		if (Formula.isFieldName(pFormula)) {
			mCol.itemName = pFormula.trim();
			mCol.formula = null;
		} else {
			if (mCol.itemName == null || !mCol.itemName.startsWith("$")) {
				mCol.itemName = mView.newItemName();
			}
			mCol.formula = pFormula;
		}
		changed();
	}

	@Override
	public void setHidden(boolean pHidden) throws NotesException {
		mCol.hidden = pHidden;
		changed();
	}

	@Override
	public void setResortAscending(boolean pFlag) throws NotesException {
		mCol.resortAscending = pFlag;
		changed();
	}

	@Override
	public void setResortDescending(boolean pFlag) throws NotesException {
		mCol.resortDescending = pFlag;
		changed();
	}

	@Override
	public void setSorted(boolean pFlag) throws NotesException {
		mCol.sorted = pFlag;
		changed();
	}

	@Override
	public void setSortDescending(boolean pFlag) throws NotesException {
		mCol.descending = pFlag;
		changed();
	}

	/**
	 * The position is ignored here, whereas Domino moves the column to that position in the view.
	 */
	@Override
	public void setPosition(int pPosition) throws NotesException {
	}

	/**
	 * The width is ignored here, while Domino sets the column's display width.
	 */
	@Override
	public void setWidth(int pWidth) throws NotesException {
	}

	/**
	 * The format is ignored and not stored in the design, unlike Domino, which sets the column's
	 * time zone format.
	 */
	@Override
	public void setTimeZoneFmt(int pFormat) throws NotesException {
	}

	@Override
	public void setTimeDateFmt(int pFormat) throws NotesException {
		mCol.timeDateFmt = pFormat;
		changed();
	}

	@Override
	public void setTimeFmt(int pFormat) throws NotesException {
		mCol.timeFmt = pFormat;
		changed();
	}

	@Override
	public void setDateFmt(int pFormat) throws NotesException {
		mCol.dateFmt = pFormat;
		changed();
	}

	@Override
	public void setNumberFormat(int pFormat) throws NotesException {
		mCol.numberFormat = pFormat;
		changed();
	}

	@Override
	public void setNumberDigits(int pDigits) throws NotesException {
		mCol.numberDigits = pDigits;
		changed();
	}

	/**
	 * This does nothing here; Domino's recycle frees the native column object.
	 */
	@Override
	public void recycle() throws NotesException {
	}

	@Override
	public String toString() {
		return "ViewColumn " + mCol.title;
	}
}
